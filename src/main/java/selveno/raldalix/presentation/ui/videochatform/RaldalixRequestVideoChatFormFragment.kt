/*
 * Collects a video-chat request and passes it to the view model it shares with the host activity,
 * then reports the outcome. LiveData streams from the view model fill the form: profile, phone and
 * company go only into blank fields, and a serial number looked up on blur either sets the model
 * number or offers a list to choose from. submit() checks the required fields, shows the loader
 * and calls createCase; one of the two result observers then hides the loader and shows a dialog
 * or a message.
 */
package selveno.raldalix.presentation.ui.videochatform

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import analytics.Analytics
import app.services.EntitlementPopUp
import app.util.showFinishDialog
import app.util.showMessage
import app.util.showProductChoiceList
import com.es.CEdev.framework.BaseFragment
import com.selveno.presentation.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The request-a-video-chat form: the user's name, phone and company (filled from the profile when
 * known), the unit's serial and model numbers and the issue. Submitting creates a tech-support
 * case through the activity's view model.
 */
class RaldalixRequestVideoChatFormFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the same instance and its loaded data outlive this fragment's
     * view.
     */
    private val viewModel: RaldalixRequestVideoChatViewModel by sharedViewModel()
    /**
     * Progress pop-up shown in submit() and hidden by either result observer.
     */
    private val loader: EntitlementPopUp by inject()

    private lateinit var firstNameField: EditText
    private lateinit var lastNameField: EditText
    private lateinit var phoneField: EditText
    private lateinit var companyField: EditText
    private lateinit var serialField: EditText
    private lateinit var modelField: EditText
    private lateinit var descriptionField: EditText

    override fun getLayoutId(): Int = R.layout.fragment_raldalix_request_video_chat_form

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstNameField = view.findViewById(R.id.raldalixFormFirstName)
        lastNameField = view.findViewById(R.id.raldalixFormLastName)
        phoneField = view.findViewById(R.id.raldalixFormPhone)
        companyField = view.findViewById(R.id.raldalixFormCompany)
        serialField = view.findViewById(R.id.raldalixFormSerialNumber)
        modelField = view.findViewById(R.id.raldalixFormModelNumber)
        descriptionField = view.findViewById(R.id.raldalixFormDescription)

        // A serial number leaving the field looks its model number up.
        serialField.setOnFocusChangeListener { _, hasFocus ->
            val serial = serialField.text.toString().trim()
            // Runs only when focus leaves and the serial has text; the current model number goes
            // along with it, sent as null when blank.
            if (!hasFocus && serial.isNotEmpty()) {
                viewModel.searchModelNumber(serial, modelField.text.toString().trim().ifEmpty { null })
            }
        }
        view.findViewById<Button>(R.id.raldalixFormSubmit).setOnClickListener { submit() }

        // Observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and added again with the next view.
        observeViewModel()
        // The view model loads the profile, phone and company when this lifecycle is created.
        viewLifecycleOwner.lifecycle.addObserver(viewModel)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Raldalix Request Video Chat")
    }

    private fun observeViewModel() {
        // The profile's names go only into empty fields, so text the user typed before the profile
        // arrived is kept; a null profile leaves both fields unchanged.
        viewModel.onCustomerInfoLoaded.observe(viewLifecycleOwner) { profile ->
            fillIfEmpty(firstNameField, profile?.firstName)
            fillIfEmpty(lastNameField, profile?.lastName)
        }
        viewModel.onPhoneNumberLoaded.observe(viewLifecycleOwner) { fillIfEmpty(phoneField, it) }
        viewModel.onCompanyNameLoaded.observe(viewLifecycleOwner) { fillIfEmpty(companyField, it) }
        // A looked-up model number always replaces the model field's text, unlike the profile
        // fields.
        viewModel.onModelNumberLoaded.observe(viewLifecycleOwner) { modelField.setText(it) }
        // The user picks from the list, and the chosen index sets the field; nothing is shown
        // while the fragment has no activity.
        viewModel.onModelNumberListLoaded.observe(viewLifecycleOwner) { models ->
            activity?.let {
                showProductChoiceList(it, R.string.raldalix_form_choose_model, models) { index ->
                    modelField.setText(models[index])
                }
            }
        }
        // Success hides the loader that submit() showed and shows a finish dialog.
        viewModel.onFormSubmitted.observe(viewLifecycleOwner) {
            loader.hide(activity)
            activity?.let { showFinishDialog(it, R.string.raldalix_form_submitted, R.string.ok) }
        }
        // Failure hides the loader too and shows a short message instead.
        viewModel.onFormNotSubmitted.observe(viewLifecycleOwner) {
            loader.hide(activity)
            context?.let { showMessage(it, R.string.raldalix_form_not_submitted) }
        }
    }

    /**
     * Writes only when the field is blank (whitespace counts as blank) and value has visible text.
     * For example, a field holding "  " gets "Ann", and one holding "Bo" keeps "Bo".
     */
    private fun fillIfEmpty(field: EditText, value: String?) {
        if (field.text.isNullOrBlank() && !value.isNullOrBlank()) {
            field.setText(value)
        }
    }

    /**
     * Name, phone, company and issue are required; serial and model numbers are optional.
     */
    private fun submit() {
        // Checked in screen order: the first blank field gets the error and focus, and nothing is
        // sent. For example, with phone and issue both empty, only phone is flagged.
        val required = listOf(firstNameField, lastNameField, phoneField, companyField, descriptionField)
        val missing = required.firstOrNull { it.text.isNullOrBlank() }
        if (missing != null) {
            missing.error = getString(R.string.raldalix_form_required_field)
            missing.requestFocus()
            return
        }
        loader.show(activity)
        // Arguments are positional and trimmed: blank serial and model numbers become null, and
        // the company comes last, after the description.
        viewModel.createCase(
            firstNameField.text.toString().trim(),
            lastNameField.text.toString().trim(),
            phoneField.text.toString().trim(),
            serialField.text.toString().trim().ifEmpty { null },
            modelField.text.toString().trim().ifEmpty { null },
            descriptionField.text.toString().trim(),
            companyField.text.toString().trim()
        )
    }

    /**
     * Named FACTORY, so Java callers write
     * RaldalixRequestVideoChatFormFragment.FACTORY.newInstance(); the fragment takes no arguments.
     */
    companion object FACTORY {
        fun newInstance() = RaldalixRequestVideoChatFormFragment()
    }
}
