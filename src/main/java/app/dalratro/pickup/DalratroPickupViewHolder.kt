/*
 * A RecyclerView row for a pickup order that shows one of three layouts, chosen by the model's
 * header title resource: a no-active-order message, an editable vehicle form with an optional
 * additional-order phone section, or the branch name with optional day and hours. bind applies
 * fonts and input settings, writes field edits back into the mutable model, and sends checkbox and
 * phone events out through the relay subjects passed to the constructor. Every subscription bind
 * makes, including the call dialog's, is added to the public disposables container, which this
 * class never clears or disposes.
 */
package app.dalratro.pickup

import android.app.Activity
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences
import app.util.AppUtils
import app.util.FormFieldBinder
import app.util.PhoneNumberFormatter
import com.dalratro.presentation.dialogs.MakeCallDialogFragment
import com.es.CEdev.customViews.InputText
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.TextViewTextChangeEvent
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.textChangeEvents
import com.selveno.presentation.R
import alnerix.DalratroPickupModel
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import app.rx.RelaySubject
import orders.express.ExpressOrderUtil
import org.koin.java.KoinJavaComponent

/**
 * updatedNotificationPhoneNumber is read from, while isAddAdditionalOrderSelected and
 * updatedAdditionalOrderPhoneNumber are only written to. branchDay and branchHours are used only
 * by the branch layout, and showAdditionalOrders gates the additional-order section of the
 * instructions layout.
 */
class DalratroPickupViewHolder(
    private val view: View, private val isAddAdditionalOrderSelected: RelaySubject<Boolean>,
    private val updatedAdditionalOrderPhoneNumber: RelaySubject<String>, private val updatedNotificationPhoneNumber: RelaySubject<String>,
    private val font: Typeface, private val boldFont: Typeface, private val branchDay: String?, private val branchHours: String?,
    private val showAdditionalOrders: Boolean
) : RecyclerView.ViewHolder(view) {
    /**
     * Clickable and visible only in the instructions layout, where a tap opens the call dialog for
     * the branch phone number.
     */
    private val notifyMissingOrderButton: Button

    private val headerTitle: TextView
    /**
     * InputText wraps a label and an editText, and all text, hints and listeners here go through
     * those inner views.
     */
    private val vehicleTypeInput: InputText
    private val vehicleLocationInput: InputText
    private val branchDayView: TextView
    private val branchHoursView: TextView

    // Additional item views
    private val additionalItemsCheckbox: CheckBox
    private val additionalOrdersPhoneInput: InputText
    private val additionalOrdersPhoneMessage: TextView
    /**
     * Shows or hides the phone input and its message together, and it is visible only while the
     * additional items checkbox is checked.
     */
    private val additionalOrdersPhoneGroup: Group

    /**
     * Supplies the fallback vehicle type and the user's phone number when the model has none.
     */
    private val orderDefaults: AppPreferences

    /**
     * Collects the subscriptions from every bind, so subscriptions from an earlier bind stay
     * active until this container is cleared.
     */
    val disposables: CompositeDisposable

    init {
        headerTitle = view.findViewById<TextView>(R.id.dalratro_header_title)
        notifyMissingOrderButton = view.findViewById<Button>(R.id.dalratro_notify_missing_order_button)
        vehicleTypeInput = view.findViewById<InputText>(R.id.dalratro_vehicle_type)
        vehicleLocationInput = view.findViewById<InputText>(R.id.dalratro_vehicle_location)
        branchDayView = view.findViewById<TextView>(R.id.dalratro_branch_day)
        branchHoursView = view.findViewById<TextView>(R.id.dalratro_branch_hours)
        additionalItemsCheckbox = view.findViewById<CheckBox>(R.id.dalratro_add_additional_items_checkbox)
        additionalOrdersPhoneInput = view.findViewById<InputText>(R.id.dalratro_additional_orders_phone_number_input_text)
        additionalOrdersPhoneMessage = view.findViewById<TextView>(R.id.dalratro_additional_orders_phone_number_message)
        additionalOrdersPhoneGroup = view.findViewById<Group>(R.id.dalratro_additional_orders_phone_group)
        // Resolved from Koin's global container at construction, so an AppPreferences definition
        // must be registered before any holder is created.
        orderDefaults = KoinJavaComponent.get(AppPreferences::class.java)
        disposables = CompositeDisposable()
    }

    /**
     * Runs on every bind, and each call only reapplies the same fonts, hint and IME settings, so
     * repeating it gives the same result.
     */
    private fun applyStyling(activity: Activity) {
        headerTitle.setTypeface(font)
        notifyMissingOrderButton.setTypeface(font)
        additionalItemsCheckbox.setTypeface(font)
        additionalOrdersPhoneInput.editText.setTypeface(font)
        additionalOrdersPhoneMessage.setTypeface(boldFont)
        branchDayView.setTypeface(font)
        branchHoursView.setTypeface(font)

        // The same colored text serves as both the floating label and the empty-field hint.
        val phoneNumberHint = FormFieldBinder(activity).buildColoredLabel(activity.getString(R.string.full_phone_number))
        additionalOrdersPhoneInput.label.setText(phoneNumberHint)
        additionalOrdersPhoneInput.editText.setHint(phoneNumberHint)

        vehicleTypeInput.editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        vehicleLocationInput.editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        additionalOrdersPhoneInput.editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        // Phone input type brings up a numeric phone keypad.
        additionalOrdersPhoneInput.editText.setInputType(InputType.TYPE_CLASS_PHONE)

        vehicleTypeInput.editText.setTypeface(font)
        vehicleLocationInput.editText.setTypeface(font)
    }

    private fun showCallDialog(activity: Activity, phoneNumber: String) {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val fragmentActivity = activity as AppCompatActivity
        val fragmentManager: FragmentManager? = fragmentActivity.getSupportFragmentManager()
        fragmentManager?.let {
            MakeCallDialogFragment.show(
                phoneNumber,
                object : CompletableObserver {
                    // Registering the dialog's subscription means clearing disposables also
                    // detaches this observer.
                    override fun onSubscribe(disposableInstance: Disposable) {
                        disposables.add(disposableInstance)
                    }

                    // The dialer opens only when the dialog completes, and an error leaves the
                    // screen unchanged.
                    override fun onComplete() {
                        activity.startActivity(PhoneNumberFormatter.dialIntent(phoneNumber))
                    }

                    override fun onError(error: Throwable) {
                        // Errors are ignored
                    }
                },
                activity,
                fragmentManager
            )
        }
    }


    /**
     * Header title resource ids are compared as integers, and any id other than the two checked
     * falls through to the branch layout.
     */
    fun bind(context: Activity, dalratroPickupModel: DalratroPickupModel, branchName: String, branchPhoneNumber: String) {
        applyStyling(context)

        if (dalratroPickupModel.headerTitle == R.string.pickup_order_action_no_active_order) {
            // Only the header is shown
            headerTitle.setText(R.string.pickup_order_action_no_active_order)
            headerTitle.visibility = View.VISIBLE
            headerTitle.contentDescription =
                context.getString(R.string.xbutton_buy_updates_no_pickup_order_action_cont_desc)
            notifyMissingOrderButton.isClickable = false
            notifyMissingOrderButton.visibility = View.GONE

            additionalItemsCheckbox.visibility = View.GONE
            additionalOrdersPhoneGroup.visibility = View.GONE

            vehicleLocationInput.visibility = View.GONE
            vehicleTypeInput.visibility = View.GONE
            branchDayView.visibility = View.GONE
            branchHoursView.visibility = View.GONE
        } else if (dalratroPickupModel.headerTitle == R.string.dalratro_pickups_instructions) {
            // Vehicle details can be entered and the branch can be called
            headerTitle.setText(R.string.pickup_order_action_has_active_order_call_dock)
            headerTitle.visibility = View.VISIBLE
            headerTitle.contentDescription =
                context.getString(R.string.xbutton_buy_updates_has_active_order_call_dock_cont_desc)
            notifyMissingOrderButton.isClickable = true
            notifyMissingOrderButton.setOnClickListener { v: View? ->
                showCallDialog(
                    context,
                    branchPhoneNumber
                )
            }
            notifyMissingOrderButton.visibility = View.VISIBLE

            // The stored default is written back so the model holds a vehicle type even if the
            // user never edits the field.
            val vehicleType = dalratroPickupModel.vehicleType ?: orderDefaults.getVehicleType(context)
            dalratroPickupModel.vehicleType = vehicleType

            vehicleTypeInput.editText.setText(vehicleType)
            vehicleLocationInput.editText.setText(dalratroPickupModel.vehicleLocation)

            // textChangeEvents emits the current text on subscribe, and skipping it keeps that
            // emission from writing back. For example, a null vehicleLocation shown as an empty
            // field would otherwise become "" in the model.
            vehicleTypeInput.editText.textChangeEvents()
                .skipInitialValue()
                .subscribe { textViewTextChangeEvent: TextViewTextChangeEvent ->
                    dalratroPickupModel.vehicleType = textViewTextChangeEvent.text.toString()
                }
                .addTo(disposables)

            vehicleLocationInput.editText.textChangeEvents()
                .skipInitialValue()
                .subscribe { textViewTextChangeEvent: TextViewTextChangeEvent ->
                    dalratroPickupModel.vehicleLocation = textViewTextChangeEvent.text.toString()
                }
                .addTo(disposables)

            if (showAdditionalOrders) {
                additionalItemsCheckbox.visibility = View.VISIBLE
                val express = dalratroPickupModel.expressOrder
                ExpressOrderUtil.resetOrderFields(express, "place order", "")

                // When express is null, isNullOrBlank sees null and returns true, but the
                // safe-call assignment then does nothing.
                if (express?.contactId.isNullOrBlank()) { // Prepopulate with the current user's phone number
                    express?.contactId = orderDefaults.getUserPhoneNumber(context)
                }

                additionalOrdersPhoneInput.editText.setText(express?.contactId)

                // Valid numbers from notifications are copied into the input
                updatedNotificationPhoneNumber
                    .filter { newNumber: String? -> AppUtils.isTenDigitNumber(newNumber) }
                    .subscribe { number: String? ->
                        additionalOrdersPhoneInput.editText
                            .setText(AppUtils.formatPhoneNumber(number))
                    }
                    .addTo(disposables)

                // With no skipInitialValue, the text set above is processed at once, so
                // isPhoneNumberValid is computed at bind time. contactId keeps the
                // separator-stripped form, and a stripped result of ten digits marks it valid.
                additionalOrdersPhoneInput.editText.textChangeEvents()
                    .subscribe { userEvent: TextViewTextChangeEvent ->
                        val unformattedPhone =
                            PhoneNumberFormatter.stripPhoneSeparators(
                                userEvent.text.toString()
                            )
                        express?.isPhoneNumberValid = AppUtils.isTenDigitNumber(unformattedPhone)
                        express?.contactId = unformattedPhone
                    }
                    .addTo(disposables)

                // Detaches any listener left from an earlier bind before the checked state is
                // restored, so the restore does not trigger that old listener.
                additionalItemsCheckbox.setOnCheckedChangeListener(null)
                additionalItemsCheckbox.isChecked = express?.isSelected == true
                // checkedChanges emits the current state on subscribe, so the group visibility and
                // isAddAdditionalOrderSelected reflect the restored selection right away, not only
                // after a tap.
                additionalItemsCheckbox.checkedChanges()
                    .subscribe { isChecked: Boolean ->
                        express?.isSelected = isChecked
                        this.isAddAdditionalOrderSelected.onNext(isChecked)
                        if (isChecked) {
                            additionalOrdersPhoneGroup.visibility = View.VISIBLE
                        } else {
                            additionalOrdersPhoneGroup.visibility = View.GONE
                        }
                    }
                    .addTo(disposables)

                // focusChanges also emits the current focus on subscribe, so an unfocused field is
                // reformatted and, if valid, published once during bind.
                additionalOrdersPhoneInput.editText.focusChanges()
                    .subscribe { isFocused: Boolean? ->
                        if (isFocused == false) {
                            // Reformatting fires the text change subscriber again, which strips
                            // the separators back out of contactId.
                            additionalOrdersPhoneInput.editText
                                .setText(AppUtils.formatPhoneNumber(express?.contactId))
                            if (express?.isPhoneNumberValid == true) {
                                // Only numbers marked valid are published, so a partial entry
                                // never reaches updatedAdditionalOrderPhoneNumber.
                                updatedAdditionalOrderPhoneNumber.onNext(express.contactId)
                            }
                        }
                    }
                    .addTo(disposables)
            } else {
                additionalItemsCheckbox.visibility = View.GONE
                additionalOrdersPhoneGroup.visibility = View.GONE
            }
            // Branch hours are hidden here even when both values are known, because they belong
            // only to the branch layout.
            vehicleLocationInput.visibility = View.VISIBLE
            vehicleTypeInput.visibility = View.VISIBLE
            branchDayView.visibility = View.GONE
            branchHoursView.visibility = View.GONE
        } else {
            // Show the branch name and, when known, its hours
            val title = context.getString(R.string.dalratro_pickup_choose_order_header_title, branchName)
            headerTitle.text = title
            // Screen readers hear the closed-business message instead of the visible title.
            headerTitle.contentDescription = context.getString(R.string.business_is_currently_closed)

            headerTitle.visibility = View.VISIBLE

            notifyMissingOrderButton.isClickable = false
            additionalItemsCheckbox.visibility = View.GONE
            additionalOrdersPhoneGroup.visibility = View.GONE

            notifyMissingOrderButton.visibility = View.GONE
            vehicleLocationInput.visibility = View.GONE
            vehicleTypeInput.visibility = View.GONE

            // Day and hours are shown only as a pair, and if either is null both views are hidden.
            if (branchDay != null && branchHours != null) {
                branchDayView.text = branchDay
                branchHoursView.text = branchHours

                branchDayView.visibility = View.VISIBLE
                branchHoursView.visibility = View.VISIBLE
            } else {
                branchDayView.visibility = View.GONE
                branchHoursView.visibility = View.GONE
            }
        }
    }
}
