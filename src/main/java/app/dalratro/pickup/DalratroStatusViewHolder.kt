/*
 * Builds and refreshes the pickup-status card list inside one RecyclerView row. On construction
 * the holder finds the card container, adds the header card, subscribes to the status view model
 * and the branch locator, and registers the view model as an observer of the activity lifecycle.
 * Each status the view model emits clears the container and rebuilds it: an active status gets a
 * full status card with one section per queue-position group, and any other status gets only the
 * header. Button taps go to view model calls, often after showing the loading handler, and the
 * observers for error, navigation and vehicle-update results hide it again.
 */
package app.dalratro.pickup

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import app.account.usecase.OrderSearchFilter
import app.config.AppConfig
import app.velrotor.BranchLocatorViewModel
import app.navigation2.ModuleViewProvider
import app.services.EntitlementPopUp
import app.util.Compat
import app.util.FontLoader
import app.util.GlideImageLoader
import app.util.showTitledMessage

import com.dalratro.presentation.viewmodel.DalratroStatusViewModel
import com.es.CEdev.customViews.QuickResponseCodeView
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.genericLayout.GenericModuleData

import com.afollestad.materialdialogs.customview.customView

import com.afollestad.materialdialogs.MaterialDialog

import alnerix.DalratroCardOrder
import alnerix.DalratroStatus

import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

import koin.locator.ServiceLocator

import app.dashboard.Refreshable

import app.resources.ColorIds
import resources.DrawableIds
import res.LayoutIds
import res.ResourceIds
import app.resources.ViewIds

import androidx.core.widget.doAfterTextChanged

/**
 * The use case and loading handler default to instances from the service locator, so callers
 * usually pass only the view, lifecycle owner, activity and optional module data.
 */
class DalratroStatusViewHolder(
    private val view: android.view.View,
    private val lifecycleOwner: LifecycleOwner,
    private val context: Activity,
    private val moduleData: GenericModuleData?,
    private val canOrderBePaidUseCase: OrderSearchFilter = ServiceLocator.get(),
    private val loadingHandler: EntitlementPopUp = ServiceLocator.get()
) : RecyclerView.ViewHolder(view), Refreshable {

    /**
     * Set by bindViews; clearCardContainer and the header and status-card builders all write into
     * it, so it must be assigned before any of them run.
     */
    private lateinit var dalratroCardGroupContainer: LinearLayout
    /**
     * Created from the activity and registered with the activity lifecycle during init.
     */
    private val dalratroStatusViewModel: DalratroStatusViewModel =
        DalratroStatusViewModel.create(context)

    /**
     * The activity is passed for both constructor arguments; its branch information and error
     * LiveData feed applyBranchInformation and onBranchLoadError.
     */
    private val branchRepository: BranchLocatorViewModel =
        BranchLocatorViewModel(context, context)

    private val inflater = LayoutInflater.from(context)
    private val imageLoader = GlideImageLoader(context)

    init {
        applyModuleName()
        observeViewModel()
        // bindViews assigns the container and adds the first header card.
        bindViews()
        (context as AppCompatActivity).lifecycle.addObserver(dalratroStatusViewModel)
    }

    /**
     * Runs when the vehicle-update error LiveData emits; it hides the spinner shown by the vehicle
     * dialog's update button before the failure dialog opens.
     */
    private fun handleLoadFailed() {
        loadingHandler.hide(context)
        showLoadFailedDialog()
    }

    /**
     * Runs when the vehicle-updated LiveData emits; besides hiding the spinner, it asks the view
     * model to refresh, which can lead to a new status emission and a full re-render.
     */
    private fun handleNotAllowed() {
        loadingHandler.hide(context)
        dalratroStatusViewModel.refreshIfNeeded()
        showNotAllowedDialog()
    }

    /**
     * Shown instead of the vehicle-location row when the queue reports inactivity; its button
     * dials the branch phone number the view model holds.
     */
    private fun createInactivityRow(): android.view.View {
        val inactivityRow = inflater.inflate(LayoutIds.dalratro_status_inactivity_view, null, false)
        inactivityRow.findViewById<android.widget.Button>(ViewIds.dalratro_status_inactivity_button)
            .setOnClickListener {
                dalratroStatusViewModel.callPhone(dalratroStatusViewModel.getBranchPhoneNumber())
            }
        return inactivityRow
    }

    /**
     * The entry is passed only to find the group's last order.
     */
    private fun createOrderRow(
        order: DalratroCardOrder,
        entry: Map.Entry<Int, List<DalratroCardOrder>>
    ): android.view.View {
        val orderView = inflater.inflate(LayoutIds.dalratro_status_order_item, null, false)
        orderView.findViewById<TextView>(ViewIds.order_identifier_text_view).text = formatOrderLabel(order)
        // Kotlin == uses equals, so the ready message appears on the group's last order and on any
        // earlier order equal to it; a group of [A, B, C] shows it under C alone.
        orderView.findViewById<TextView>(ViewIds.dalratro_status_order_ready_message).visibility =
            if (order == entry.value.last()) View.VISIBLE else View.GONE
        return orderView
    }

    /**
     * Builds the section for a group whose first order is ready for loading: one row per order,
     * then a QR code for that first order.
     */
    private fun createOrderReadyView(
        entry: Map.Entry<Int, List<DalratroCardOrder>>,
        map: Map<Int, List<DalratroCardOrder>>
    ): android.view.View {
        val orderReadyView = inflater.inflate(LayoutIds.dalratro_status_order_ready_to_load_view, null, false)
        val orderLayout = orderReadyView.findViewById<LinearLayout>(ViewIds.dalratro_status_order_ready_items_container)
        val qrCodeView = orderReadyView.findViewById<QuickResponseCodeView>(ViewIds.dalratro_status_order_ready_qr_code)

        // The layout is freshly inflated, so this only guarantees the container starts empty
        // before rows are added.
        orderLayout.removeAllViews()
        entry.value.forEach { order ->
            orderLayout.addView(createOrderRow(order, entry))
        }

        // Assumes the group is non-empty; first() throws NoSuchElementException on an empty list.
        // The QR code and its click handler both use only this order.
        val firstOrder = entry.value.first()

        bindQrCode(qrCodeView, firstOrder)

        // Tapping the code asks the view model to show it larger, with the order id, PO number and
        // ticket number of the first order.
        qrCodeView.setOnClickListener {
            dalratroStatusViewModel.showQrCode(
                firstOrder.orderId,
                firstOrder.poNumber,
                firstOrder.dalratroDetails.ticketNumber
            )
        }

        // The divider is hidden only under the last key in the map's iteration order; with keys 1,
        // 2, 3 the sections for 1 and 2 keep it and 3 loses it.
        orderReadyView.findViewById<ImageView>(ViewIds.dalratro_status_order_ready_divider)
            .visibility = if (entry.key == map.keys.last()) View.GONE else View.VISIBLE

        return orderReadyView
    }

    /**
     * Builds one row for an order that is still in progress and shows either a pay button or a
     * payment-unavailable note.
     */
    private fun createProgressionOrderRow(dalratroCardOrder: DalratroCardOrder): android.view.View {
        val row = inflater.inflate(LayoutIds.dalratro_status_progression_order_item, null, false)
        row.findViewById<TextView>(ViewIds.order_identifier_text_view).text = formatOrderLabel(dalratroCardOrder)

        // Whether an order can be paid depends entirely on the injected filter; only the view
        // matching the result is made visible.
        if (canOrderBePaidUseCase.matches(dalratroCardOrder)) {
            row.findViewById<TextView>(ViewIds.dalratro_status_pay_button)
                .apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // The spinner is shown here and stays until an error or navigation
                        // observer hides it.
                        loadingHandler.show(this@DalratroStatusViewHolder.context)
                        dalratroStatusViewModel.createCardPayment(dalratroCardOrder)
                    }
                }
        } else {
            row.findViewById<TextView>(ViewIds.dalratro_status_payment_unavailable_text)
                .visibility = View.VISIBLE
        }

        return row
    }

    /**
     * Builds the two-step progress row for a group that is not yet ready: a depart step tinted by
     * whether the user is at the nearest branch, and a queue step tinted by whether the first
     * order is ready to load.
     */
    private fun createProgressionStatusRow(
        entry: Map.Entry<Int, List<DalratroCardOrder>>,
        set: Set<Int>
    ): android.view.View {
        val stageRow = inflater.inflate(LayoutIds.dalratro_status_progression_status_item, null, false)

        // Check-in time comes from the group's first order only, so a non-empty group is required
        // here as well.
        stageRow.findViewById<TextView>(ViewIds.dalratro_status_check_in_time).text =
            dalratroStatusViewModel.formatApiDate(entry.value.first().checkInTime)

        val departLeftImage = stageRow.findViewById<ImageView>(ViewIds.dalratro_status_depart_left_image)
        val departRightImage = stageRow.findViewById<ImageView>(ViewIds.dalratro_status_depart_right_image)
        val departText = stageRow.findViewById<TextView>(ViewIds.dalratro_status_depart_text)
        // The same flag chooses both the depart tint colour and the depart text, so the icons and
        // the message always agree.
        val isAtBranch = dalratroStatusViewModel.isUserAtNearestBranch()
        val departColor = if (isAtBranch)
            ColorIds.dalratro_status_active
        else
            ColorIds.dalratro_status_inactive

        departLeftImage.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(context, departColor)
            )
        departRightImage.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(context, departColor)
            )

        // The text varies with the distance string: at the branch it is the at-branch message;
        // otherwise "1" gives the singular away message, "3" gives the plural one with 3 filled
        // in, and an empty string leaves the text empty.
        departText.text = when {
            isAtBranch ->
                context.getString(ResourceIds.dalratro_status_at_branch)

            else -> {
                val distance = dalratroStatusViewModel.getDistanceString()
                when {
                    distance == "1" ->
                        String.format(
                            context.getString(
                                ResourceIds.dalratro_status_away_message_singular,
                                dalratroStatusViewModel.getDistanceString()
                            )
                        )

                    distance.isNotEmpty() ->
                        String.format(
                            context.getString(
                                ResourceIds.dalratro_status_away_message,
                                dalratroStatusViewModel.getDistanceString()
                            )
                        )

                    else -> distance
                }
            }
        }

        val queuePositionLeftImage = stageRow.findViewById<ImageView>(ViewIds.dalratro_status_queue_left_image)
        val queuePositionRightImage = stageRow.findViewById<ImageView>(ViewIds.dalratro_status_queue_right_image)
        val queuePositionText = stageRow.findViewById<TextView>(ViewIds.dalratro_status_queue_text)
        // Queue details come from the first order, so one position and readiness value stands for
        // the whole group.
        val dalratroDetails = entry.value.first().dalratroDetails
        // This uses isReadyToLoad(), whereas addStatusCard chooses this row type through the
        // readyForLoading property of the same details.
        val isOrderReady = dalratroDetails.isReadyToLoad()
        val queueColor = if (isOrderReady)
            ColorIds.dalratro_status_active
        else
            ColorIds.dalratro_status_inactive

        queuePositionLeftImage.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(context, queueColor)
            )
        queuePositionRightImage.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(context, queueColor)
            )

        // When the first order is not ready, the queue position is formatted by the view model and
        // placed into the queue template.
        queuePositionText.text = when {
            isOrderReady ->
                context.getString(ResourceIds.dalratro_status_ready_to_load)

            else ->
                String.format(
                    context.getString(ResourceIds.dalratro_status_queue),
                    dalratroStatusViewModel.formatQueuePosition(dalratroDetails.positionInQueue)
                )
        }

        // The set passed in is the group map's keys, so the divider rule matches
        // createOrderReadyView: it is hidden only on the last group.
        stageRow.findViewById<ImageView>(ViewIds.dalratro_status_progression_divider)
            .visibility = if (entry.key == set.last()) View.GONE else View.VISIBLE

        return stageRow
    }

    /**
     * The status is captured so the dialog can collect check-in ids from its orders when the
     * button is tapped.
     */
    private fun createVehicleLocationRow(dalratroStatus: DalratroStatus): android.view.View {
        val vehicleLocationRow = inflater.inflate(LayoutIds.dalratro_status_vehicle_location_row, null, false)
        vehicleLocationRow.findViewById<android.widget.Button>(ViewIds.dalratro_vehicle_location_button)
            .setOnClickListener { showVehicleLocationDialog(dalratroStatus) }
        return vehicleLocationRow
    }

    private fun clearCardContainer() {
        dalratroCardGroupContainer.removeAllViews()
    }

    /**
     * The header's module title falls back to nothing when moduleData is null. The header image
     * falls back to AppConfig.dalratroImageUrl in that case.
     */
    private fun addHeaderCard() {
        val headerView = inflater.inflate(LayoutIds.dalratro_status_header, null, false)

        dalratroCardGroupContainer.addView(headerView)

        val moduleTitle = headerView.findViewById<TextView>(ViewIds.dalratro_header_title)
        moduleTitle.typeface = FontLoader.loadTypeface(context)
        moduleData?.let { moduleTitle.text = it.title }

        headerView.findViewById<ImageView>(ViewIds.dalratro_header_image)
            .let {
                imageLoader.loadUrlSafely(
                    context,
                    moduleData?.getImageUrl(Compat.isDarkMode(context)) ?: AppConfig.dalratroImageUrl,
                    it
                )
            }

        headerView.findViewById<android.widget.Button>(ViewIds.dalratro_header_check_in_button)
            .setOnClickListener { dalratroStatusViewModel.showCheckIn() }
        headerView.findViewById<android.widget.Button>(ViewIds.dalratro_header_faq_button)
            .setOnClickListener { dalratroStatusViewModel.openFaq() }
    }

    /**
     * The two branches differ only in the colour resource, which depends on whether dark mode is
     * on; the order id is the encoded value in both.
     */
    private fun bindQrCode(view: QuickResponseCodeView, order: DalratroCardOrder) {
        if (Compat.isDarkMode(context)) {
            view.showQrCodeStyled(
                order.orderId,
                context,
                QuickResponseCodeView.bitmapSize,
                Color.WHITE,
                context.resources.getColor(ColorIds.qr_code_dark_mode)
            )
        } else {
            view.showQrCodeStyled(
                order.orderId,
                context,
                QuickResponseCodeView.bitmapSize,
                Color.WHITE,
                context.resources.getColor(ColorIds.qr_code_light_mode)
            )
        }
    }

    /**
     * Lays out the active-status card: a title, an options button, at most one inactivity or
     * vehicle-location row, then one section per queue-position group in map order.
     */
    private fun addStatusCard(dalratroStatus: DalratroStatus) {
        val dalratroCardView = inflater.inflate(LayoutIds.dalratro_status_card, null, false)

        dalratroCardGroupContainer.addView(dalratroCardView)

        val statusTitle = dalratroCardView.findViewById<TextView>(ViewIds.dalratro_status_card_title)
        val statusOptionsButton = dalratroCardView.findViewById<ImageButton>(ViewIds.dalratro_status_options_button)
        val statusContainer = dalratroCardView.findViewById<LinearLayout>(ViewIds.dalratro_status_items_container)

        // The card was just inflated, so this call only ensures the item container is empty before
        // sections are appended.
        statusContainer.removeAllViews()

        // A null module title falls back to the default string resource, so the status title
        // always receives a value.
        val moduleTextModuleTitle = moduleData?.title
            ?: context.resources.getString(ResourceIds.dalratro_status_default)

        statusTitle.text = String.format(
            context.getString(ResourceIds.dalratro_status),
            moduleTextModuleTitle
        )

        statusOptionsButton.setOnClickListener {
            // The orders are copied into a new ArrayList, so the view model gets its own list
            // instead of the queue's.
            dalratroStatusViewModel.showOptions(ArrayList(dalratroStatus.queue.orders))
        }

        // Whether the vehicle-location row appears is decided by the view model from the orders;
        // inactivity takes precedence, so an inactive queue never shows that row.
        val hasOrders = dalratroStatusViewModel.shouldShowPickup(dalratroStatus.queue.orders)

        if (dalratroStatus.queue.inactivity.inactive)
            statusContainer.addView(createInactivityRow())
        else if (hasOrders)
            statusContainer.addView(createVehicleLocationRow(dalratroStatus))

        // The view model groups the orders by queue position. The key order of the returned map
        // decides both the order of the sections and which one has no divider.
        val map = dalratroStatusViewModel.groupOrdersByPosition(dalratroStatus)

        // A group whose first order is ready for loading gets the QR-code section. Any other group
        // gets one progression row per order, followed by a single status row for the group.
        map.forEach { entry ->
            if (entry.value.first().dalratroDetails.readyForLoading) {
                statusContainer.addView(createOrderReadyView(entry, map))
            } else {
                entry.value.forEach { order ->
                    statusContainer.addView(createProgressionOrderRow(order))
                }

                statusContainer.addView(createProgressionStatusRow(entry, map.keys))
            }
        }
    }

    /**
     * Every subscription is bound to lifecycleOwner. Null status, branch and error values are
     * skipped; the navigation, error and vehicle-update observers run on every emission.
     */
    private fun observeViewModel() {
        dalratroStatusViewModel.statusLiveData.observe(lifecycleOwner) { status ->
            status?.let { renderStatus(it) }
        }
        branchRepository.getBranchInformation().observe(lifecycleOwner) { branch ->
            branch?.let { applyBranchInformation(it) }
        }
        branchRepository.getBranchError().observe(lifecycleOwner) { error ->
            error?.let { onBranchLoadError(it) }
        }
        // The emitted string is handed to the module view provider to build the intent that is
        // started.
        dalratroStatusViewModel.getBranchIdLiveData().observe(lifecycleOwner) { address ->
            openNavigation(address)
        }

        dalratroStatusViewModel.errorLiveData.observe(lifecycleOwner) {
            showErrorMessage()
        }
        dalratroStatusViewModel.vehicleUpdatedLiveDataPublic.observe(lifecycleOwner) {
            handleNotAllowed()
        }

        dalratroStatusViewModel.vehicleUpdateErrorLiveDataPublic.observe(lifecycleOwner) {
            handleLoadFailed()
        }
    }

    /**
     * The container has to be assigned here before any render, because the lateinit property
     * throws if it is read before assignment.
     */
    private fun bindViews() {
        dalratroCardGroupContainer = view
            .findViewById(ViewIds.dalratro_card_group_container)

        addHeaderCard()
    }

    /**
     * Opens a dialog where the user enters a vehicle location and type, then sends both with the
     * de-duplicated check-in ids of the status orders.
     */
    private fun showVehicleLocationDialog(status: DalratroStatus) {
        val vehicleLocationPopup = inflater.inflate(LayoutIds.dalratro_vehicle_location, null, false)
        val vehicleLocationEditText =
            vehicleLocationPopup.findViewById<EditText>(ViewIds.dalratro_vehicle_location_vehicle_location_edit_text)
        val vehicleTypeEditText =
            vehicleLocationPopup.findViewById<EditText>(ViewIds.dalratro_vehicle_location_vehicle_type_edit_text)
        val cancelButton =
            vehicleLocationPopup.findViewById<android.widget.Button>(ViewIds.dalratro_vehicle_location_cancel_button)
        val confirmButton =
            vehicleLocationPopup.findViewById<android.widget.Button>(ViewIds.dalratro_vehicle_location_update_button)

        // The text-change listeners update these captured variables. A field the user never edits
        // stays null and is sent as null.
        var vehicleLocation: String? = null
        var vehicleType: String? = null

        vehicleLocationEditText.doAfterTextChanged {
            vehicleLocation = it.toString()
            validateVehicleFields(confirmButton, vehicleLocation, vehicleType)
        }

        vehicleTypeEditText.doAfterTextChanged {
            vehicleType = it.toString()
            validateVehicleFields(confirmButton, vehicleLocation, vehicleType)
        }

        // The ids are gathered when the dialog opens, so they reflect the status that was rendered
        // then.
        val checkinIds = collectCheckinIds(status.queue.orders)

        val dialog = MaterialDialog(context)
            .background(null, DrawableIds.dialog_background)

        // Ties the dialog to the holder's lifecycle owner, so the dialog library can dismiss it
        // when that owner is destroyed.
        dialog.lifecycleOwner(lifecycleOwner)

        dialog.customView(null, vehicleLocationPopup, true)

        dialog.show()

        cancelButton.setOnClickListener { dialog.dismiss() }

        // The button starts disabled and is enabled only once a text change makes one of the
        // fields non-blank.
        confirmButton.isEnabled = false
        // The spinner is shown before the update and is hidden later by handleNotAllowed or
        // handleLoadFailed, whichever LiveData emits.
        confirmButton.setOnClickListener {
            loadingHandler.show(context)
            dalratroStatusViewModel.updateVehicleLocation(
                vehicleType,
                vehicleLocation,
                checkinIds
            )

            dialog.dismiss()
        }
    }

    /**
     * Reports a failed vehicle update with a single OK button that closes the dialog.
     */
    private fun showLoadFailedDialog() {
        MaterialDialog(context)
            .title(ResourceIds.dalratro_vehicle_location_update_failed)
            .positiveButton(ResourceIds.ok) { it.dismiss() }
            .background(null, DrawableIds.dialog_background)
            .show()
    }

    private fun showNotAllowedDialog() {
        MaterialDialog(context)
            .title(ResourceIds.dalratro_vehicle_location_not_allowed)
            .positiveButton(ResourceIds.ok) { it.dismiss() }
            .background(null, DrawableIds.dialog_background)
            .show()
    }

    /**
     * Sends the module title to openDirections, or null when no module data is present.
     */
    private fun applyModuleName() {
        dalratroStatusViewModel.openDirections(moduleData?.title)
    }

    /**
     * Each emission replaces all card content; an inactive status leaves only a fresh header card.
     */
    private fun renderStatus(status: DalratroStatus) {
        clearCardContainer()
        if (status.isActive) {
            addStatusCard(status)
        } else {
            addHeaderCard()
        }
        // Runs after every render, active or not.
        dalratroStatusViewModel.clear()
    }

    // The update button is enabled as soon as either field holds non-blank text.
    private fun validateVehicleFields(
        confirmButton: android.widget.Button,
        vehicleLocation: String?,
        vehicleType: String?
    ) {
        // For example, a location of "  " with a null type leaves the button disabled, while a
        // type of "Van" enables it.
        confirmButton.isEnabled =
            (!vehicleLocation.isNullOrBlank()) ||
                    (!vehicleType.isNullOrBlank())
    }

    /**
     * The label uses the first identifier present: a non-empty job number, then a non-empty PO
     * number, then the order id. A null job number with PO "4411" gives the PO label.
     */
    private fun formatOrderLabel(order: DalratroCardOrder): String {
        return when {
            !order.jobNumber.isNullOrEmpty() ->
                String.format(
                    context.getString(ResourceIds.dalratro_status_number_job_number),
                    order.jobNumber
                )

            order.poNumber.isNotEmpty() ->
                String.format(
                    context.getString(ResourceIds.dalratro_ticket_number_po_number),
                    order.poNumber
                )

            else ->
                String.format(
                    context.getString(ResourceIds.dalratro_status_number_order_number),
                    order.orderId
                )
        }
    }

    /**
     * Null check-in numbers are dropped, and mutableSetOf keeps the first occurrence of each
     * number in insertion order, so [5, null, 5, 7] becomes [5, 7].
     */
    private fun collectCheckinIds(orders: List<DalratroCardOrder>): List<Int> {
        return orders
            .mapNotNull { it.dalratroDetails.checkInNumber }
            .mapTo(mutableSetOf()) { it }
            .toList()
    }

    /**
     * The error value is ignored, and only the branch repository's state is cleared.
     */
    private fun onBranchLoadError(error: Throwable) {
        branchRepository.clear()
    }

    /**
     * Clears the locator and stores the branch and its id on the view model, then asks it to
     * refresh; that refresh can bring a new status emission and a re-render.
     */
    private fun applyBranchInformation(nearestBranch: DataBranchInformation) {
        branchRepository.clear()
        dalratroStatusViewModel.setBranchInformation(nearestBranch)
        dalratroStatusViewModel.setBranchId(nearestBranch.branchId)
        dalratroStatusViewModel.refreshIfNeeded()
    }

    private fun showErrorMessage() {
        loadingHandler.hide(context)
        showTitledMessage(
            context,
            ResourceIds.dalratro_status_error,
            ResourceIds.ok
        )
    }

    /**
     * Also used to hide the spinner, since this observer fires after the view model resolves a
     * navigation target.
     */
    private fun openNavigation(address: String) {
        loadingHandler.hide(context)
        context.startActivity(
            ServiceLocator.get<ModuleViewProvider>().createIntentFor(address)
        )
    }

    /**
     * In debug-module mode a branch reload starts the applyBranchInformation chain and the cards
     * stay as they are; otherwise the cards are reset to a single header without a status request.
     */
    override fun refresh() {
        if (dalratroStatusViewModel.isDebugModuleActive) {
            branchRepository.loadBranch()
            return
        }
        clearCardContainer()
        addHeaderCard()
    }

    /**
     * Gives the dialog window the drawable background; a colour, when given, is used instead.
     */
    private fun MaterialDialog.background(color: Int?, drawableRes: Int): MaterialDialog = apply {
        // A window is present only after the dialog has been created, and the safe call skips the
        // background when it is null.
        if (color != null) {
            window?.setBackgroundDrawable(ColorDrawable(color))
        } else {
            window?.setBackgroundDrawableResource(drawableRes)
        }
    }
}
