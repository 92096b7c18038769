/*
 * Turns each model's rowType into a view type code: 1 for an order, 3 for a notification, 2 for
 * anything else. onCreateViewHolder builds the matching holder and gives it the adapter's fonts
 * and subjects. onBindViewHolder casts the holder back and feeds it data from the same model list.
 * The screen can watch the public subjects (loadingState, paymentProcessing, orderSelected) for
 * events from the rows. onViewRecycled clears each holder's disposables before reuse, so
 * subscriptions to the shared subjects do not pile up as rows are rebound.
 */
package ui.dalratro

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dalratro.pickup.DalratroPickupOrderViewHolder
import app.dalratro.pickup.DalratroPickupViewHolder
import res.LayoutIds
import app.util.FontLoader
import com.es.CEdev.adapters.cards.NotificationViewHolder
import com.selveno.domain.models.orders.ExpressOrder
import alnerix.DalratroPickupModel
import alnerix.DalratroRowType
import app.rx.RelaySubject

/**
 * Adapter for dalratro pickup rows with three view types. The subjects are created once per
 * adapter and handed to every view holder, so all rows share the same streams.
 */
class DalratroPickupAdapter(
    private val activity: Activity,
    private val dalratroPickupModels: List<DalratroPickupModel>,
    private val branchName: String,
    private val branchPhoneNumber: String,
    private val branchDay: String?,
    private val branchHours: String?,
    private val showAdditionalOrders: Boolean,
    private val createQrPaymentCallback: (ExpressOrder) -> Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both fonts are loaded once per adapter and shared by every holder, instead of being loaded
     * for each row.
     */
    private val regularFont = FontLoader.getRegularFont(activity)
    private val boldFont = FontLoader.getBoldFont(activity)
    // createDefault(...) seeds the subject with an initial value, create() creates an empty one
    val loadingState = RelaySubject.createDefault(false)
    /**
     * This same instance goes to both pickup and notification holders, so a phone number one kind
     * of row emits can reach the other.
     */
    private val additionalOrderPhoneNumber: RelaySubject<String> = RelaySubject.create()
    private val notificationPhoneNumber: RelaySubject<String> = RelaySubject.create()
    /**
     * Starts as false and is given only to order holders, together with orderSelected.
     */
    val paymentProcessing = RelaySubject.createDefault(false)
    /**
     * Order rows emit the chosen ExpressOrder here, and the screen subscribes because it is
     * public.
     */
    val orderSelected: RelaySubject<ExpressOrder> = RelaySubject.create()

    override fun getItemCount(): Int {
        return dalratroPickupModels.size
    }

    /**
     * These codes must match the ones onCreateViewHolder and onBindViewHolder switch on. Any row
     * type other than the two named here falls to 2, the plain pickup row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(dalratroPickupModels[position].rowType) {
            DalratroRowType.DALRATRO_PICKUP_ORDER -> 1
            DalratroRowType.DALRATRO_NOTIFICATION_TYPE -> 3
            else -> 2
        }
    }

    /**
     * Reads the model at holder.adapterPosition, not at the position parameter. Each cast holds
     * because the code returned for a position picks the same holder class that onCreateViewHolder
     * built for it.
     */
    override fun onBindViewHolder(parentHolder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            1 -> {
                val holder = parentHolder as DalratroPickupOrderViewHolder
                // Only the model's ExpressOrder and the row index reach the order holder.
                val order = dalratroPickupModels[holder.adapterPosition].expressOrder
                holder.bind(activity, order, holder.adapterPosition)
            }
            2 -> {
                val holder = parentHolder as DalratroPickupViewHolder
                val dockPickupModel = dalratroPickupModels[holder.adapterPosition]
                // Every pickup row gets the same branch name and phone number from the adapter.
                holder.bind(activity, dockPickupModel, branchName, branchPhoneNumber)
            }
            3 -> {
                val holder = parentHolder as NotificationViewHolder
                // A notification row is bound from its notification type alone.
                val notificationType = dalratroPickupModels[holder.adapterPosition].notificationType
                holder.bind(notificationType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> {
                // The view is inflated with attachToRoot false because RecyclerView attaches row
                // views itself.
                val view = LayoutInflater.from(parent.context).inflate(LayoutIds.dalratroPickupOrderItem, parent, false)
                DalratroPickupOrderViewHolder(
                    view,
                    paymentProcessing,
                    orderSelected,
                    regularFont,
                    boldFont,
                    createQrPaymentCallback
                )
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutIds.notificationCardItem, parent, false)
                // Notification rows receive both phone-number subjects, the same instances that
                // pickup rows receive.
                NotificationViewHolder(activity, view, regularFont, false, additionalOrderPhoneNumber, notificationPhoneNumber)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(LayoutIds.dalratroPickupItem, parent, false)
                DalratroPickupViewHolder(
                    view,
                    loadingState,
                    additionalOrderPhoneNumber,
                    notificationPhoneNumber,
                    regularFont,
                    boldFont,
                    branchDay,
                    branchHours,
                    showAdditionalOrders
                )
            }
        }
    }

    /**
     * Clears the disposables of the three known holder classes when a row leaves the screen,
     * ending subscriptions made during bind before the holder is bound again. Holders of any other
     * class are left alone.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is DalratroPickupOrderViewHolder) {
            holder.disposables.clear()
        }
        if (holder is DalratroPickupViewHolder) {
            holder.disposables.clear()
        }
        if (holder is NotificationViewHolder) {
            holder.disposables.clear()
        }
    }
}
