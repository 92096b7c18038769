/*
 * Shows and edits a warranty claim's unit and homeowner details, reading from and writing back to
 * a SalesOrderWarrantyViewModel shared with the host activity. When unitInfoLiveData emits, the
 * fragment fills the unit section and its installation date picker, then fills the owner fields
 * and subscribes to their text changes so each edit is copied into viewModel.owner. Both sections
 * collapse and expand by animating their container height between one pixel and a remembered
 * height. The submit button either saves and offers a dialog to move on, or asks the view model to
 * refresh, depending on a view model flag. The binding and the Rx subscriptions exist only between
 * onCreateView and onDestroyView.
 */
package com.dallaria.presentation.coreFragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.es.CEdev.customViews.InputText
import com.es.CEdev.framework.BaseFragment
import com.jakewharton.rxbinding2.widget.RxTextView.textChanges
import com.dallaria.presentation.activity.ListOfOrdersActivity
import com.dallaria.presentation.activity.SelectPartsForClaimActivity
import app.ui.binding.InputFormBinding
import app.warranty.createDatePickerDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.selveno.presentation.R
import app.util.AppUtils
import app.util.FontLoader
import app.util.TextHintHelper
import app.warranty2.SalesOrderWarrantyViewModel

class WarrantyGeneralFragment : BaseFragment() {

    /**
     * Resolved through Koin's sharedViewModel, so the instance is scoped to the host activity, and
     * other fragments of that activity see the same owner and unit data.
     */
    private val viewModel: SalesOrderWarrantyViewModel by sharedViewModel()

    /**
     * Pixel height a section is animated to when collapsed; the title click listeners treat a
     * container at or below this height as collapsed.
     */
    private val collapsedHeight = 1
    /**
     * Expanded height of the unit section, captured just before it collapses so the next expand
     * can animate back to it; it stays 0 until the first collapse.
     */
    private var unitInformationHeight: Int = 0
    /**
     * Same role as unitInformationHeight, but for the owner section toggled in
     * setupOwnerListeners.
     */
    private var ownerInformationHeight: Int = 0

    // region FIELDS
    private var binding: InputFormBinding? = null
    /**
     * Holds every text-change subscription made in setupOwnerListeners; clear, unlike dispose,
     * leaves the container usable for the next view after onDestroyView empties it.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Returns a fragment with an empty arguments Bundle; nothing is put into it here.
        fun createInstance(): WarrantyGeneralFragment = WarrantyGeneralFragment().apply {
            arguments = Bundle()
        }
    }

    // endregion

    override fun getLayoutId(): Int = R.layout.fragment_generic_input_form


    /**
     * Inflates through the generated binding and keeps it in binding until onDestroyView. Both
     * FontLoader results are discarded, so those calls matter only for whatever FontLoader does
     * internally.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InputFormBinding.inflate(inflater, container, false)
        val view = getBinding().root
        FontLoader.getCustomRegularFontTypeFace(getBaseActivity())
        FontLoader.getCustomBoldFontTypeFace(getBaseActivity())
        return view
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not held, and cancels the subscriptions
     * attached to the old EditTexts.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Captured once so every listener and dialog below uses the same activity reference.
        val fragmentActivity = requireActivity()

        // OBSERVE VIEWMODEL LIVE DATA

        viewModel.unitInfoLiveData.observe(viewLifecycleOwner) { user ->
            bindUnitInformation(fragmentActivity)
            // Runs after the unit section is bound. It fills the owner fields before subscribing,
            // and skipInitialValue keeps that initial text from being written straight back; each
            // emission of unitInfoLiveData repeats the whole wiring.
            setupOwnerListeners(fragmentActivity)
        }

        // Refills the owner fields whenever the replacement parts change, but only while the
        // warranty-applied flag is set; the parts value itself is not read.
        viewModel.replacementPartsLiveData.observe(viewLifecycleOwner) { parts ->
            if (viewModel.rheemWarrantyApplied) {
                // Any text-change subscriptions already in place see these setText calls, so the
                // same values are also stored back onto viewModel.owner.
                populateOwnerFields(
                    getBinding().warrantyClaimsFirstNameInputText.input,
                    getBinding().warrantyClaimsLastNameInputText.input,
                    getBinding().warrantyClaimsAddressLine1InputText.input,
                    getBinding().warrantyClaimsAddressLine2InputText.input,
                    getBinding().warrantyClaimsCityInputText.input,
                    getBinding().warrantyClaimsStateInputText.input,
                    getBinding().warrantyClaimsZipCodeInputText.input,
                    getBinding().warrantyClaimsPhoneInputText.input
                )
            }
        }

        // Branches on the from-warranty flag: when it is set, the unit information is saved and a
        // dialog asks where to go next; otherwise the view model refreshes owner details and then
        // triggers a refresh.
        getBinding().warrantyClaimsSubmitButton.setOnClickListener { _ ->
            if (viewModel.fromRheemWarranty) {
                viewModel.saveUnitInformation()
                // The positive button opens the list of orders and the negative one opens part
                // selection for a claim; neither path finishes the current activity here.
                val dialog = MaterialDialog(fragmentActivity)
                    .title(R.string.new_order_claim_dialog_title)
                    .positiveButton(R.string.new_order_claim_dialog_primary_button_text) { materialDialog: MaterialDialog ->
                        fragmentActivity.startActivity(ListOfOrdersActivity.createIntent(fragmentActivity))
                    }
                    .negativeButton(R.string.new_order_claim_dialog_secondary_button_text) { materialDialog: MaterialDialog ->
                        fragmentActivity.startActivity(SelectPartsForClaimActivity.createIntent(fragmentActivity))
                    }
                    .cornerRadius(res = R.dimen.dialog_corner_radius)
                // Shrinks the neutral and negative button text to 12sp; the ?. calls make each
                // line do nothing when the layout or the button is absent.
                dialog.view.buttonsLayout?.findViewById<Button>(R.id.md_button_neutral)?.setTextSize(12f)
                dialog.view.buttonsLayout?.findViewById<Button>(R.id.md_button_negative)?.setTextSize(12f)
                // Binds the dialog to the view lifecycle so it is dismissed when the fragment's
                // view is destroyed.
                dialog.lifecycleOwner(viewLifecycleOwner)
                dialog.show()
            }
            else
            {
                viewModel.refreshOwnerDetailsIfPresent()
                viewModel.triggerRefresh()
            }
        }
    }

    // region NON LIFECYCLE
    private fun setupOwnerListeners(activity: FragmentActivity) {
        // A click on the owner title expands the container to ownerInformationHeight when it is at
        // most collapsedHeight; otherwise it first records the current height and then shrinks the
        // container to collapsedHeight.
        val ownerInformationTextView = getBinding().warrantyClaimsHomeownerInformationTitle
        val ownerInformationContainer = getBinding().warrantyClaimsHomeownerContainer
        val ownerInformationChevron = getBinding().warrantyClaimsHomeownerInformationTitleChevron

        ownerInformationTextView.setOnClickListener { view: View? ->
            var height = collapsedHeight
            // Example: a 420 px container is recorded as 420 and animated to 1, and the next click
            // sees 1 <= 1 and animates back to 420. Expanding before any collapse targets the
            // initial 0.
            if (ownerInformationContainer.getHeight() <= collapsedHeight) {
                height = ownerInformationHeight
                ownerInformationChevron.setImageResource(R.drawable.ic_chevron_expanded)
            } else {
                ownerInformationHeight = ownerInformationContainer.getHeight()
                ownerInformationChevron.setImageResource(R.drawable.ic_chevron_collapsed)
            }
            AppUtils.animateHeight(ownerInformationContainer, height)
        }

        val firstNameEditText = getBinding().warrantyClaimsFirstNameInputText.input
        val lastNameEditText = getBinding().warrantyClaimsLastNameInputText.input
        val address1EditText = getBinding().warrantyClaimsAddressLine1InputText.input
        val address2EditText = getBinding().warrantyClaimsAddressLine2InputText.input
        val cityEditText = getBinding().warrantyClaimsCityInputText.input
        val stateEditText = getBinding().warrantyClaimsStateInputText.input
        val zipCodeEditText = getBinding().warrantyClaimsZipCodeInputText.input
        val phoneNumberEditText = getBinding().warrantyClaimsPhoneInputText.input

        populateOwnerFields(
            firstNameEditText,
            lastNameEditText,
            address1EditText,
            address2EditText,
            cityEditText,
            stateEditText,
            zipCodeEditText,
            phoneNumberEditText
        )

        // Every field follows the same chain: skip the text already present, turn the CharSequence
        // into a String, and store it on viewModel.owner, with the disposable added to
        // disposables.
        textChanges(firstNameEditText)
            .skipInitialValue()
            .map { inputText -> toFirstNameText(inputText) }
            .subscribe { firstName -> setFirstName(firstName) }
            .addTo(disposables)

        textChanges(lastNameEditText)
            .skipInitialValue()
            .map { inputText -> toLastNameText(inputText) }
            .subscribe { lastName -> setLastName(lastName) }
            .addTo(disposables)

        textChanges(address1EditText)
            .skipInitialValue()
            .map { inputText -> toAddressLine1Text(inputText) }
            .subscribe { addressLine1 -> setAddressLine1(addressLine1) }
            .addTo(disposables)

        textChanges(address2EditText)
            .skipInitialValue()
            .map { inputText -> toAddressLine2Text(inputText) }
            .subscribe { addressLine2 -> setAddressLine2(addressLine2) }
            .addTo(disposables)

        textChanges(cityEditText)
            .skipInitialValue()
            .map { inputText -> toCityText(inputText) }
            .subscribe { city -> setCity(city) }
            .addTo(disposables)

        textChanges(stateEditText)
            .skipInitialValue()
            .map { inputText -> toRegionText(inputText) }
            .subscribe { region -> setRegion(region) }
            .addTo(disposables)

        textChanges(zipCodeEditText)
            .skipInitialValue()
            .map { inputText -> toPostcodeText(inputText) }
            .subscribe { postcode -> setPostcode(postcode) }
            .addTo(disposables)

        textChanges(phoneNumberEditText)
            .skipInitialValue()
            .map { inputText -> toPhoneNumberText(inputText) }
            .subscribe { phoneNumber -> setPhoneNumber(phoneNumber) }
            .addTo(disposables)

        setupAddressFields(activity)
        val textColor: Int
        // When the warranty-applied flag is off, the title and container get the disabled colour
        // and every owner input is disabled; when it is on, nothing here re-enables the inputs.
        if (!viewModel.rheemWarrantyApplied) {
            textColor = R.color.disabled_background
            ownerInformationTextView.setBackgroundColor(ContextCompat.getColor(activity, textColor))
            ownerInformationContainer.setBackgroundColor(ContextCompat.getColor(activity, textColor))
            disableOwnerFields()
        }
    }

    private fun setupAddressFields(activity: FragmentActivity) {
        val firstName = getBinding().warrantyClaimsFirstNameInputText
        applyInputTextStyle(firstName, activity, R.string.warranty_owner_information_first_name_hint, isCapitalizedWords = true, isEditable = viewModel.rheemWarrantyApplied)
        val lastNameInputText = getBinding().warrantyClaimsLastNameInputText
        applyInputTextStyle(lastNameInputText, activity, R.string.warranty_owner_information_last_name_hint, isCapitalizedWords = true, isEditable = viewModel.rheemWarrantyApplied)
        val address1 = getBinding().warrantyClaimsAddressLine1InputText
        applyInputTextStyle(address1, activity, R.string.warranty_owner_information_address_1_hint, isCapitalizedWords = true, isEditable = viewModel.rheemWarrantyApplied)
        val address2 = getBinding().warrantyClaimsAddressLine2InputText
        applyInputTextStyle(address2, activity, R.string.warranty_owner_information_address_2_hint, isCapitalizedWords = true, isEditable = viewModel.rheemWarrantyApplied, isRequired = false)
        val cityInputText = getBinding().warrantyClaimsCityInputText
        applyInputTextStyle(cityInputText, activity, R.string.warranty_owner_information_city_hint, isCapitalizedWords = true, isEditable = viewModel.rheemWarrantyApplied)
        val stateInputText = getBinding().warrantyClaimsStateInputText
        // State is typed in capitals, while zip and phone get the phone keyboard, which accepts
        // dialling symbols as well as digits.
        applyInputTextStyle(stateInputText, activity, R.string.warranty_owner_information_state_hint, isCapitalizedCharacters = true, isEditable = viewModel.rheemWarrantyApplied)
        val zipCodeInputText = getBinding().warrantyClaimsZipCodeInputText
        applyInputTextStyle(zipCodeInputText, activity, R.string.warranty_owner_information_zip_hint, usePhoneKeyboard = true, isEditable = viewModel.rheemWarrantyApplied)
        val phoneInputText = getBinding().warrantyClaimsPhoneInputText
        applyInputTextStyle(phoneInputText, activity, R.string.registration_phone_number_hint, usePhoneKeyboard = true, isEditable = viewModel.rheemWarrantyApplied, isRequired = false)
    }

    /**
     * Disables each of the eight inputs and hides its clear button, so the shown owner values can
     * be neither edited nor wiped.
     */
    private fun disableOwnerFields() {
        getBinding().warrantyClaimsFirstNameInputText.input.setEnabled(false)
        getBinding().warrantyClaimsLastNameInputText.input.setEnabled(false)
        getBinding().warrantyClaimsAddressLine1InputText.input.setEnabled(false)
        getBinding().warrantyClaimsAddressLine2InputText.input.setEnabled(false)
        getBinding().warrantyClaimsCityInputText.input.setEnabled(false)
        getBinding().warrantyClaimsStateInputText.input.setEnabled(false)
        getBinding().warrantyClaimsZipCodeInputText.input.setEnabled(false)
        getBinding().warrantyClaimsPhoneInputText.input.setEnabled(false)
        getBinding().warrantyClaimsFirstNameInputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsLastNameInputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsAddressLine1InputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsAddressLine2InputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsCityInputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsStateInputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsZipCodeInputText.clearButton.setVisibility(View.GONE)
        getBinding().warrantyClaimsPhoneInputText.clearButton.setVisibility(View.GONE)
    }


    /**
     * First and last name are overwritten only when the view model value is non-blank, so typed
     * text survives a blank source. The address fields and phone are always set; when ownerAddress
     * is null, each ?. yields null and setText(null) leaves the field empty.
     */
    private fun populateOwnerFields(
        firstNameInput: EditText,
        lastNameInput: EditText,
        address1Input: EditText,
        address2Input: EditText,
        cityInput: EditText,
        stateInput: EditText,
        zipCodeInput: EditText,
        phoneInput: EditText
    ) {
        if (!viewModel.ownerFirstName.isBlank()) {
            firstNameInput.setText(viewModel.ownerFirstName)
        }

        if (!viewModel.ownerLastName.isBlank()) {
            lastNameInput.setText(viewModel.ownerLastName)
        }

        // The values are read from ownerAddress and owner.getPhoneNum(), while the setters further
        // down write to owner.address and owner.phoneNum.
        address1Input.setText(viewModel.ownerAddress?.address1)
        address2Input.setText(viewModel.ownerAddress?.address2)
        cityInput.setText(viewModel.ownerAddress?.city)
        stateInput.setText(viewModel.ownerAddress?.region)
        zipCodeInput.setText(viewModel.ownerAddress?.postcode)
        phoneInput.setText(viewModel.owner.getPhoneNum())

    }

    /**
     * Fills in the serial and model numbers and shows the installation date from
     * unitInformationModel, with the date view clickable only when the model allows changing it.
     */
    private fun bindUnitInformation(activity: FragmentActivity) {
        val serialNumberTextView = getBinding().warrantyClaimsGeneralSerialNumber
        serialNumberTextView.text = viewModel.serialNumber

        val modelNumberTextView: TextView = getBinding().warrantyClaimsModelNumber
        modelNumberTextView.text = viewModel.modelNumber

        val unitInformationTextView: TextView = getBinding().warrantyClaimsGeneralUnitInformationTitle
        val unitInformationContainer: ConstraintLayout = getBinding().warrantyGeneralUnitInformationContainer
        val unitInformationChevron: ImageView = getBinding().warrantyClaimsGeneralUnitInformationChevron

        val installationDateLabel: TextView = getBinding().warrantyClaimsModelInstallationDateTitle
        installationDateLabel.setText(TextHintHelper.appendRequiredField(activity, getString(R.string.installation_date_hint)))

        val installationDateTextView: TextView = getBinding().warrantyClaimsModelInstallationDate
        installationDateTextView.text = AppUtils.formatApiDate(activity, viewModel.unitInformationModel.installationDate)
        installationDateTextView.isEnabled = viewModel.unitInformationModel.isInstallationDateModifyAllowed

        // Opens a picker seeded with the stored date. A choice after
        // maximumDateInstallDateIsAllowed shows an error; any other choice is displayed and saved.
        // A choice equal to the maximum is accepted, because Calendar.after is a strict
        // comparison.
        installationDateTextView.setOnClickListener {
            val calendar: Calendar = AppUtils.parseApiCalendar(activity, viewModel.unitInformationModel.installationDate)
            createDatePickerDialog(calendar, activity) { selectedDate: Calendar ->
                if (selectedDate.after(AppUtils.parseApiCalendar(activity, viewModel.unitInformationModel.maximumDateInstallDateIsAllowed))) {
                    showDateErrorDialog(activity)
                    // Reformats the stored date so the view keeps showing the last accepted value
                    // rather than the rejected choice.
                    installationDateTextView.text = AppUtils.formatApiDate(activity, viewModel.unitInformationModel.installationDate)
                } else {
                    installationDateTextView.text = AppUtils.formatDateCalendar(selectedDate)
                    // Only this branch updates the model, so this picker never stores a date past
                    // the maximum; the value is saved in ISO form, while the view shows the
                    // calendar format.
                    viewModel.unitInformationModel.installationDate = AppUtils.formatIsoDate(activity, selectedDate)
                }
            }.show()
        }

        // Uses the same collapse rule as the owner section, but remembers its own height in
        // unitInformationHeight.
        unitInformationTextView.setOnClickListener { view: View? ->
            var height = collapsedHeight
            if (unitInformationContainer.getHeight() <= collapsedHeight) {
                height = unitInformationHeight
                unitInformationChevron.setImageResource(R.drawable.ic_chevron_expanded)
            } else {
                unitInformationHeight = unitInformationContainer.getHeight()
                unitInformationChevron.setImageResource(R.drawable.ic_chevron_collapsed)
            }
            AppUtils.animateHeight(unitInformationContainer, height)
        }
    }

    /**
     * Shows a one-button error dialog, bound to the view lifecycle like the submit dialog.
     */
    private fun showDateErrorDialog(activity: FragmentActivity) {
        val dialog = MaterialDialog(activity)
            .title(R.string.warranty_installation_date_error)
            .positiveButton()
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }

    /**
     * Throws a NullPointerException when called while binding is null, which is before
     * onCreateView or after onDestroyView.
     */
    private fun getBinding(): InputFormBinding {
        return binding!!
    }

    /**
     * Each to*Text helper turns the CharSequence from textChanges into a String, so the setters
     * store a snapshot rather than the live editable text.
     */
    private fun toPhoneNumberText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setPhoneNumber(string: String) {
        viewModel.owner.phoneNum = string
    }

    private fun toFirstNameText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setFirstName(string: String) {
        viewModel.owner.firstName = string
    }

    private fun toLastNameText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setLastName(string: String) {
        viewModel.owner.lastName = string
    }

    private fun toAddressLine1Text(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setAddressLine1(string: String) {
        // The address setters write through owner.address with ?., so edits to the four address
        // fields are dropped while that address is null.
        val warrantyOwnerAddress = viewModel.owner.address
        warrantyOwnerAddress?.address1 = string
    }

    private fun toAddressLine2Text(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setAddressLine2(string: String) {
        val warrantyOwnerAddress = viewModel.owner.address
        warrantyOwnerAddress?.address2 = string
    }

    private fun toCityText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setCity(string: String) {
        val warrantyOwnerAddress = viewModel.owner.address
        warrantyOwnerAddress?.city = string
    }

    private fun toRegionText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setRegion(string: String) {
        val warrantyOwnerAddress = viewModel.owner.address
        warrantyOwnerAddress?.region = string
    }

    private fun toPostcodeText(inputText: CharSequence): String {
        return inputText.toString()
    }

    private fun setPostcode(string: String) {
        val warrantyOwnerAddress = viewModel.owner.address
        warrantyOwnerAddress?.postcode = string
    }

    /**
     * Label and hint get the same text, with the required-field marker appended only when
     * isRequired. Padding is given in dp and scaled by the density: at density 2.0 the left
     * padding of 8 becomes 16 px and the bottom of 10 becomes 20 px. A null context skips all
     * text, colour and padding work, but the input types below are still applied.
     */
    private fun applyInputTextStyle(
        inputText: InputText,
        context: Context?,
        @StringRes stringInt: Int,
        usePhoneKeyboard: Boolean = false,
        isCapitalizedWords: Boolean = false,
        isCapitalizedCharacters: Boolean = false,
        isEditable: Boolean = false,
        isRequired: Boolean = true
    ) {
        if (context != null) {
            val string: CharSequence = context.getString(stringInt)
            val formattedHint = TextHintHelper.appendRequiredField(context, string.toString())
            val charSequence = if (isRequired) formattedHint else string
            inputText.label.setText(charSequence)
            inputText.input.setHint(charSequence)
            inputText.label.setTextColor(ContextCompat.getColor(context, R.color.input_label_text))
            val density = context.getResources().getDisplayMetrics().density
            inputText.label.setPadding((8f * density).toInt(), 0, 0, 0)
            inputText.input.setImeOptions(EditorInfo.IME_ACTION_DONE)
            inputText.input.setTextColor(ContextCompat.getColor(context, R.color.input_text))
            inputText.input.setPadding((8f * density).toInt(), (3f * density).toInt(), (10f * density).toInt(), (density * 10f).toInt())
            // A non-editable field only gets the disabled background here; its EditText stays
            // enabled.
            if (!isEditable) {
                inputText.container.setBackgroundResource(R.drawable.input_text_disabled_background)
            }
        }
        if (usePhoneKeyboard) {
            inputText.input.setInputType(InputType.TYPE_CLASS_PHONE)
        }
        if (isCapitalizedWords) {
            // 8193 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_CAP_WORDS. Because setInputType
            // overwrites rather than adds, it replaces any earlier phone type if both flags were passed.
            inputText.input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        }
        // Applied last, so it replaces both earlier input types whenever several flags are passed
        // together.
        if (isCapitalizedCharacters) {
            inputText.input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        }
    }

    // endregion


}
