/*
 * Supplies the intents and view holders for a payments navigation card. The default intent opens
 * the QR scanner, createIntentFor opens a payment summary for one order id, and the fallback opens
 * the landing page. Every intent and string lookup uses the context passed to the constructor.
 * isEnabled returns false whatever state the object is in.
 */
package app.payments.navigation

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.GenericModuleApi
import app.genericmodule.NavigationCard
import app.navigation2.ModuleViewProvider
import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity
import com.es.CEdev.activities.landingPages.LandingPageActivity
import com.elvevo.presentation.qrscan.ScannerQrPaymentActivity
import payment.summary.NavigationCardViewHolder
import com.selveno.presentation.R

class QrPaymentNavigator(private val context: Context) : ModuleViewProvider {

    override fun getLayoutResId(): Int {
        return R.layout.payments_navigation_card
    }

    override fun createDefaultIntent(): Intent {
        return Intent(context, ScannerQrPaymentActivity::class.java)
    }

    override fun getViewType(): Int {
        // This is a string resource id, not a layout id; createClickableViewHolder resolves it as
        // the card title.
        return R.string.payments_navigation_card_title_text
    }

    override fun createIntentFor(orderId: String): Intent {
        val intent = PaymentSummaryActivity.createIntent(context, orderId, true)
        // NEW_TASK allows starting from a context that is not an Activity, and NO_HISTORY keeps
        // the summary screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        return intent
    }

    override fun createFallbackIntent(): Intent {
        return Intent(context, LandingPageActivity::class.java)
    }

    override fun createClickableViewHolder(
        view: View,
        onClickListener: View.OnClickListener
    ): RecyclerView.ViewHolder {
        // typeIcon receives the same layout resource id that getLayoutResId returns.
        return NavigationCardViewHolder(
            itemView = view,
            context = context,
            typeIcon = getLayoutResId(),
            title = context.getString(getViewType()),
            text = context.getString(R.string.payments_navigation_card_subtitle_text),
            onClickListener = onClickListener
        )
    }

    override fun createViewHolder(
        view: View,
        setUpDynamicNavigationCard: GenericModuleApi
    ): NavigationCard {
        return NavigationCard(
            9,
            view,
            context,
            setUpDynamicNavigationCard
        )
    }

    override fun isEnabled(): Boolean {
        return false
    }

}
