/*
 * Collects a star rating and an optional comment for the support case passed in through the
 * arguments, and sends them through the view model. newInstance puts the case id and a boolean
 * flag into the arguments, and onCreate reads them back and registers the view model as a
 * lifecycle observer. onViewCreated wires the views and observes the view model's two outcomes. A
 * rating of exactly 1 or 5 reveals three tag buttons whose labels are appended to the comment as
 * hashtags. Submitting checks for a non-zero rating, shows the injected tracker and calls
 * submitRating; either outcome hides the tracker, then success opens a thanks dialog and failure
 * offers a retry.
 */
package selveno.raldalix.presentation.ui.rating

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.es.CEdev.framework.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import app.binding.RatingFormBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import resources.ColorRes
import resources.ColorResources
import app.res.ids.IdResources
import res.LayoutIds
import res.StringResources
import app.res.ids.StyleResources
import app.services.EntitlementPopUp
import app.util.showRetryDialog

class RateTechnicalSupportFragment : BaseFragment() {

    /**
     * Obtained through Koin's viewModel delegate, so it is scoped to this fragment.
     */
    private val viewModel: RateTechnicalSupportViewModel by viewModel()
    private val tracker: EntitlementPopUp by inject()
    private lateinit var binding: RatingFormBinding
    /**
     * Assigned in onCreate from the arguments; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var salesforceCaseId: String
    private lateinit var rootView: View

    companion object {
        private const val RALDALIX_SALESFORCE_CASEID = "raldalix_salesforce_case_id"
        private const val RALDALIX_FROM_VIDEO_CONFERENCE = "raldalix_from_video_conference"

        /**
         * With a minimum of 0 the below-minimum branch of updateCommentCounter can never run,
         * because a text length is never negative.
         */
        private const val MIN_CHARACTER = 0
        /**
         * Only feeds the remaining-count helper text, e.g. 12 typed characters show 288 remaining.
         */
        private const val MAX_CHARACTER = 300

        /**
         * Use this instead of the constructor so onCreate finds both keys in the arguments.
         */
        fun newInstance(salesforceCaseId: String, fromVideoConference: Boolean): RateTechnicalSupportFragment {
            val rateTechnicalSupportFragment = RateTechnicalSupportFragment()
            val bundle = Bundle()
            bundle.putString(RALDALIX_SALESFORCE_CASEID, salesforceCaseId)
            bundle.putBoolean(RALDALIX_FROM_VIDEO_CONFERENCE, fromVideoConference)
            rateTechnicalSupportFragment.arguments = bundle
            return rateTechnicalSupportFragment
        }
    }

    override fun getLayoutResId(): Int = LayoutIds.fragment_rate_technical_support

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing case id fails fast here rather than at submit time.
        salesforceCaseId = arguments?.getString(RALDALIX_SALESFORCE_CASEID) ?: throw IllegalArgumentException("raldalix_salesforce_case_id not passed")
        // The flag is only required to be present; its value is not used here.
        arguments?.getBoolean(RALDALIX_FROM_VIDEO_CONFERENCE) ?: throw IllegalArgumentException(RALDALIX_FROM_VIDEO_CONFERENCE + " not passed")

        // Registering here lets the view model receive this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding and rootView are only valid from this point, so setupViews in onViewCreated
        // depends on this running first.
        binding = RatingFormBinding.inflate(inflater, container, false)
        rootView = binding.root
        return rootView
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackActivity("Raldalix Rate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. Both
        // observers hide the tracker that submitRating showed.
        viewModel.onTechnicalSupportRated.observe(viewLifecycleOwner) {
            tracker.hide(getHostActivity())
            showThanksDialog()
        }
        viewModel.onTechnicalSupportNotRated.observe(viewLifecycleOwner) {
            tracker.hide(getHostActivity())
            showSubmitConfirmDialog()
        }
    }

    private fun setupViews() {
        setupRatingBar()
        // This button submits the rating; it does not only close the screen.
        binding.closeButton.setOnClickListener { submitRating() }
        setHowWasYourChatText()
        setupCommentField()
        setupTagButtons()
    }

    /**
     * Each button appends its own label and then hides itself, so the same tag cannot be added
     * twice until showButtons makes it visible again.
     */
    private fun setupTagButtons() {
        binding.tertiaryButton.apply {
            setOnClickListener {
                appendTag(text.toString())
                visibility = View.GONE
            }
        }
        binding.primaryButton.apply {
            setOnClickListener {
                appendTag(text.toString())
                visibility = View.GONE
            }
        }
        binding.secondaryButton.apply {
            setOnClickListener {
                appendTag(text.toString())
                visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun appendTag(tag: String) {
        // For example, the text "slow" and the tag "Rude" give "slow #Rude", and an empty field
        // gives " #Rude". If editText is null both lines do nothing. setText fires the
        // TextWatcher, so the counter updates.
        val notesText = binding.tilComment.editText?.let { editText -> "${editText.text} #$tag" }
        binding.tilComment.editText?.setText(notesText)
    }

    private fun submitRating() {
        if (validateRating()) {
            tracker.show(getHostActivity())
            // The float rating is truncated to an Int, and a blank or whitespace-only comment is
            // sent as null instead of an empty string.
            viewModel.submitRating(
                rating = binding.ratingBar.rating.toInt(),
                salesforceCaseId = salesforceCaseId,
                comment = binding.tilComment.editText?.text?.toString().takeUnless { it.isNullOrBlank() }
            )
        }
    }

    private fun validateRating(): Boolean {
        // A rating of 0 blocks submission and shows a dialog, so the view model and tracker are
        // never touched.
        return if (binding.ratingBar.rating.toInt() == 0) {
            showErrorToast(getString(StringResources.raldalix_rate_technical_support_no_rating_error))
            false
        } else {
            true
        }
    }

    private fun setHowWasYourChatText() {
        val fullText = getString(StringResources.raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name)
        val textToBold = getString(StringResources.raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name_bold_portion)
        val fullTextSpannableString: SpannableStringBuilder = fullText.boldSubstring(textToBold)
        binding.titleText.text = fullTextSpannableString
    }

    /**
     * Bolds only the first occurrence. The substring must occur in the string: otherwise indexOf
     * returns -1 and setSpan receives an invalid range.
     */
    private fun String.boldSubstring(substringToBold: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(this)
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            this.indexOf(substringToBold),
            this.indexOf(substringToBold) + substringToBold.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun setupCommentField() {
        updateCommentCounter(binding.tilComment, MIN_CHARACTER, MAX_CHARACTER)
        // Refreshes the helper text when the field loses focus, in addition to the per-keystroke
        // updates below.
        binding.tilComment.editText?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                updateCommentCounter(binding.tilComment, MIN_CHARACTER, MAX_CHARACTER)
            }
        }
        binding.tilComment.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every change, including programmatic ones from appendTag, so the remaining
            // count always matches the current length.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                updateCommentCounter(binding.tilComment, MIN_CHARACTER, MAX_CHARACTER)

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Called from showLowRatingState. It loads a separate drawable for each button and mutates it,
     * so each button gets its own drawable state rather than one shared with other users of the
     * resource.
     */
    private fun applyPositiveStyle() {
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_low_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.primaryButton.background = drawable
        }
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_low_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.tertiaryButton.background = drawable
        }
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_low_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.secondaryButton.background = drawable
        }
        val textColor = ResourcesCompat.getColor(resources, ColorResources.tag_text_low_rating, context?.theme)
        binding.primaryButton.setTextColor(textColor)
        binding.tertiaryButton.setTextColor(textColor)
        binding.secondaryButton.setTextColor(textColor)
    }

    /**
     * Called from showHighRatingState. It uses the same per-button mutate pattern as
     * applyPositiveStyle, with the high-rating background and text colour.
     */
    private fun applyNegativeStyle() {
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_high_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.primaryButton.background = drawable
        }
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_high_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.tertiaryButton.background = drawable
        }
        ResourcesCompat.getDrawable(resources, ColorRes.tag_background_high_rating, context?.theme)?.mutate()?.let { drawable ->
            binding.secondaryButton.background = drawable
        }
        val textColor = ResourcesCompat.getColor(resources, ColorResources.tag_text_high_rating, context?.theme)
        binding.primaryButton.setTextColor(textColor)
        binding.tertiaryButton.setTextColor(textColor)
        binding.secondaryButton.setTextColor(textColor)
    }

    /**
     * Shows either how many characters are still needed to reach minCharacter or how many remain
     * before maxCharacter. For example, a length of 310 against 300 gives -10 in the second
     * format.
     */
    private fun updateCommentCounter(textInputLayout: TextInputLayout, minCharacter: Int, maxCharacter: Int) {
        val marginLeftCharacters = minCharacter - (textInputLayout.editText?.length() ?: 0)
        if ((textInputLayout.editText?.length() ?: 0) < minCharacter) {
            textInputLayout.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorResources.helper_text_below_minimum)))
            textInputLayout.helperText = String.format(getString(StringResources.raldalix_videochat_form_error_minimum_chars_text), minCharacter, marginLeftCharacters)
        } else {
            textInputLayout.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ColorResources.helper_text_default)))
            textInputLayout.helperText = String.format(
                getString(StringResources.raldalix_videochat_form_error_maximum_chars_text),
                maxCharacter - (textInputLayout.editText?.length() ?: 0)
            )
        }
    }

    private fun setupRatingBar() {
        // Only whole values 1 and 5 show the tag area. Values 2 to 4, and 0, hide contentLayout;
        // because of toInt a fractional rating such as 1.5 counts as 1.
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val ratingValue = rating.toInt()
            when (ratingValue) {
                1 -> showLowRatingState()
                5 -> showHighRatingState()
                else -> binding.contentLayout.visibility = View.GONE
            }
        }
    }

    private fun showErrorToast(message: String) {
        // Despite the name, this shows a dismissable MaterialDialog, not an Android Toast.
        requireContext().let {
            MaterialDialog(it)
                .message(null, message)
                .positiveButton(null, null) { dialog ->
                    dialog.dismiss()
                }
                .cornerRadius(null, StyleResources.dialog_corner_radius)
                .show()
        }
    }

    private fun showSubmitConfirmDialog() {
        getHostActivity()?.let {
            // Passes ::submitRating as a callback, so a retry repeats the same validation and
            // submission with whatever the fields hold at that moment.
            showRetryDialog(
                it,
                StringResources.raldalix_rate_retry_title,
                StringResources.raldalix_rate_retry_message,
                StringResources.raldalix_rate_retry_button,
                ::submitRating,
                {}
            )
        }
    }

    private fun showLowRatingState() {
        binding.primaryButton.text = getString(StringResources.raldalix_rate_low_rating_tag_primary)
        binding.tertiaryButton.text = getString(StringResources.raldalix_rate_low_rating_tag_tertiary)
        binding.secondaryButton.text = getString(StringResources.raldalix_rate_low_rating_tag_secondary)
        applyPositiveStyle()
        showButtons()
        binding.contentLayout.visibility = View.VISIBLE
    }

    /**
     * Brings back any tag buttons hidden by earlier clicks whenever the rating switches to 1 or 5.
     */
    private fun showButtons() {
        binding.primaryButton.visibility = View.VISIBLE
        binding.tertiaryButton.visibility = View.VISIBLE
        binding.secondaryButton.visibility = View.VISIBLE
    }

    private fun showHighRatingState() {
        binding.primaryButton.text = getString(StringResources.raldalix_rate_high_rating_tag_primary)
        binding.tertiaryButton.text = getString(StringResources.raldalix_rate_high_rating_tag_tertiary)
        binding.secondaryButton.text = getString(StringResources.raldalix_rate_high_rating_tag_secondary)
        applyNegativeStyle()
        showButtons()
        binding.contentLayout.visibility = View.VISIBLE
    }

    /**
     * Because the dialog cannot be cancelled, its positive button is the only way out, and it
     * triggers the host activity's back navigation.
     */
    private fun showThanksDialog() {
        context?.let { context ->
            MaterialDialog(context)
                .message(null, getString(StringResources.raldalix_rate_thanks_message))
                .positiveButton(null, null) {
                    getHostActivity()?.onBackPressed()
                }
                .cancelOnTouchOutside(false)
                .cancelable(false)
                .cornerRadius(null, StyleResources.dialog_corner_radius)
                .apply {
                    // Sets accessibility content descriptions on the dialog's message text and
                    // positive button; either lookup is skipped if the view is not found.
                    view.contentLayout.findViewById<TextView>(IdResources.dialog_message_text)
                        ?.contentDescription =
                        this.context.getString(StringResources.raldalix_rate_thanks_message_description)
                    view.buttonsLayout?.findViewById<TextView>(IdResources.dialog_positive_button)?.contentDescription =
                        getString(StringResources.raldalix_rate_thanks_button_description)
                }
                .show()
        }
    }
}
