/*
 * Shows one support case in a fragment whose CaseDetailViewModel is shared with the host activity.
 * onViewCreated builds four list adapters and then observes the view model's LiveData streams.
 * Each case-details emission rebinds the description, customer info, call schedule, rating and the
 * image, comment, SMS and activity lists, while other streams handle a new comment list, errors
 * and fetched documents. onResume and pull-to-refresh both start the shared spinner and ask the
 * view model to reload, and each observer hides the spinner when its result arrives. Rx
 * subscriptions share one CompositeDisposable that is cleared with the view.
 */
package selveno.raldalix.presentation.ui.casedetails

import app.list.FlaggedItemAdapter
import app.list.IndexedItemAdapter
import app.list.ItemAdapter
import app.list.SubjectItemAdapter
import analytics.Analytics
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.es.CEdev.framework.BaseFragment
import com.jakewharton.rxbinding4.widget.textChanges
import app.binding.FragmentFeedBinding
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import app.services.EntitlementPopUp
import model.ActivityItem
import model.CaseDetail
import model.FeedItem
import model.FlaggedItem
import model.FullDocumentModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import util.FileSaver
import app.util.GlideImageLoader
import validation.showCharactersLeftMessageIfNeeded
import viewer.PopupImageBinding
import app.casedetail.CaseDetailViewModel
import selveno.raldalix.presentation.ui.addimages.UploadImagesActivity
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportActivity
import com.selveno.presentation.R

class RaldalixCaseDetailsPageFragment : BaseFragment() {
    /**
     * Set in onCreateView and nulled in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private var _binding: FragmentFeedBinding? = null
    /**
     * Replaced by a fresh inflation each time an image is zoomed, and nulled in onDestroyView.
     */
    private var _popBinding: PopupImageBinding? = null

    /**
     * The `!!` throws if this is read before onCreateView or after onDestroyView, for example from
     * a callback that outlives the view.
     */
    private val binding get() = _binding!!

    private val popBinding get() = _popBinding!!

    /**
     * Shown in the rating bar when the case has no rating.
     */
    private val defaultRating = 0f

    /**
     * Activity-scoped through Koin, so sibling fragments see the same instance, and values such as
     * additionalCommentText outlive a recreated view.
     */
    private val viewModel by sharedViewModel<CaseDetailViewModel>()

    private val loader: EntitlementPopUp by inject()
    private val imageLoader: GlideImageLoader by inject()

    /**
     * Holds the comment text-change subscription and the document-tap subscription. clear() rather
     * than dispose() keeps the container usable for the next view.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance() = RaldalixCaseDetailsPageFragment()
    }

    /**
     * Only dismisses itself and is used for comment and image failures. A details-load failure
     * instead closes the activity below.
     */
    private fun showErrorDialog(activity: FragmentActivity) {
        MaterialDialog(activity)
            .message(R.string.generic_error)
            .positiveButton { it.dismiss() }
            .cornerRadius(res = R.dimen.dialog_style)
            .show()
    }

    /**
     * Dims the page through its foreground alpha (0–255, 120 is about half) and inflates a new
     * popup binding on each call. It shows the bitmap in a full-screen PopupWindow and restores
     * alpha 0 when the popup is dismissed by any route.
     */
    private fun showZoomedImage(activity: FragmentActivity, inflater: LayoutInflater, bitmap: Bitmap) {
        val view = binding.raldalixDetailsPage
        // Dim the page while the image popup is shown
        view.foreground.alpha = 120

        _popBinding = PopupImageBinding.inflate(inflater, null, false)

        val popupWindow = PopupWindow(
            popBinding.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        popupWindow.setOnDismissListener {
            view.foreground.alpha = 0
        }

        popBinding.ivCloseContainer.setOnClickListener {
            popupWindow.dismiss()
        }

        val expandedImage = popBinding.ivExpandedImage
        imageLoader.loadBitmapSafely(activity, bitmap, expandedImage)

        // Focusable lets the popup take key events such as back. With outside touches off, the
        // close container and back are the ways out.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        Analytics.trackEvent("Raldalix Image Viewed")
    }

    /**
     * Reads the whole content stream into memory and appends ".pdf" to the bare name, so "invoice"
     * becomes "invoice.pdf". Both names are passed to FileSaver.
     */
    private fun downloadDocument(document: FullDocumentModel) {
        val bytes = document.content.readBytes()
        val fileName = document.fileName + ".pdf"

        FileSaver.save(context, bytes, document.fileName, fileName, false)
    }

    private fun setupActivityHistoryList(): ItemAdapter {
        return binding.raldalixDetailsPageActivityHistoryRecyclerView.let { recyclerView ->
            val adapter = ItemAdapter()

            recyclerView.layoutManager = LinearLayoutManager(
                getHostActivity(), RecyclerView.VERTICAL, false
            )
            recyclerView.adapter = adapter

            adapter
        }
    }

    private fun setupCommentHistoryList(activity: FragmentActivity): IndexedItemAdapter {
        return binding.raldalixDetailsPageCommentHistoryRecyclerView.let { recyclerView ->
            val adapter = IndexedItemAdapter()

            recyclerView.layoutManager = LinearLayoutManager(
                activity, RecyclerView.VERTICAL, false
            )
            recyclerView.adapter = adapter

            adapter
        }
    }

    /**
     * A GridLayoutManager with span count 1 and horizontal orientation lays the documents out as a
     * single sideways-scrolling row.
     */
    private fun setupImageList(activity: FragmentActivity): SubjectItemAdapter {
        return binding.raldalixDetailsPageImageRecyclerView.let { recyclerView ->
            val adapter = SubjectItemAdapter()

            recyclerView.layoutManager = GridLayoutManager(
                activity, 1, RecyclerView.HORIZONTAL, false
            )
            recyclerView.adapter = adapter

            adapter
        }
    }

    private fun setupSmsHistoryList(activity: FragmentActivity): FlaggedItemAdapter {
        return binding.raldalixDetailsPageSmsHistoryRecyclerView.let { recyclerView ->
            val adapter = FlaggedItemAdapter()

            recyclerView.layoutManager = LinearLayoutManager(
                activity, RecyclerView.VERTICAL, false
            )
            recyclerView.adapter = adapter

            adapter
        }
    }

    /**
     * Tapping the header flips the content between VISIBLE and GONE and swaps the chevron to
     * match. setOnClickListener replaces any earlier listener, so rebinding on every emission does
     * not stack toggles. Callers hide the content first, so the first tap expands it.
     */
    private fun bindExpandToggle(view: View, viewToShowContent: View, collapseImage: AppCompatImageView) {
        view.setOnClickListener {
            if (viewToShowContent.visibility == View.VISIBLE) {
                collapseImage.setImageResource(R.drawable.expand_icon)
                viewToShowContent.visibility = View.GONE
            }
            else {
                collapseImage.setImageResource(R.drawable.collapse_icon)
                viewToShowContent.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Collapses the section and hides its count on every bind, so a refresh always starts closed.
     * For a null or empty list, submitList is skipped and the count stays hidden. With 4
     * activities, titleText reads "4" and the header becomes tappable.
     */
    private fun bindActivityHistory(activities: List<ActivityItem>?, adapter: ItemAdapter) {
        binding.raldalixDetailsPageActivityHistoryContainer.visibility = View.GONE
        binding.titleText.visibility = View.GONE

        activities?.let {
            if (it.isNotEmpty()) {
                adapter.submitList(it)
                binding.titleText.text = it.size.toString()

                binding.titleText.visibility = View.VISIBLE

                bindExpandToggle(
                    binding.raldalixDetailsPageActivityHistoryTitle,
                    binding.raldalixDetailsPageActivityHistoryContainer,
                    binding.raldalixDetailsPageActivityTitleChevron
                )
            }
        }
    }

    /**
     * Picks the two-argument format when viewModel.callScheduleDate is non-blank, and otherwise a
     * one-argument format with only details.scheduleDate.
     */
    private fun bindCallSchedule(activity: FragmentActivity, details: CaseDetail) {
        if (viewModel.callScheduleDate.isNotBlank()) {
            binding.viewsText.text = String.format(
                activity.getString(R.string.raldalix_details_page_call_schedule_date_string),
                viewModel.callScheduleDate,
                details.scheduleDate
            )
        } else {
            binding.viewsText.text = String.format(
                activity.getString(R.string.raldalix_details_page_call_schedule_date_string_no_name),
                details.scheduleDate
            )
        }

        // likesText is only made visible here when the note is non-blank. A blank or null note
        // leaves its visibility as it was.
        details.callNote?.let { note ->
            if (note.isNotBlank()) {
                binding.likesText.text = details.callNote
                binding.likesText.visibility = View.VISIBLE
            }
        }

        binding.menuIcon.visibility = View.VISIBLE
        binding.viewsText.visibility = View.VISIBLE
    }

    /**
     * Called both for each details emission and after a comment is added, through
     * caseCommentsLiveData. Either way the section is collapsed and the count is reset.
     */
    private fun bindComments(comments: List<FeedItem>?, adapter: IndexedItemAdapter) {
        binding.raldalixDetailsPageCommentHistoryContainer.visibility = View.GONE
        binding.countText.visibility = View.GONE

        comments?.let {
            if (it.isNotEmpty()) {
                adapter.submitList(it)
                binding.countText.text = it.size.toString()

                binding.countText.visibility = View.VISIBLE

                bindExpandToggle(
                    binding.raldalixDetailsPageCommentHistoryTitle,
                    binding.raldalixDetailsPageCommentHistoryContainer,
                    binding.raldalixDetailsPageCommentHistoryChevron
                )
            }
        }
    }

    private fun bindImages(details: CaseDetail, adapter: SubjectItemAdapter) {
        if (!details.documents.isNullOrEmpty()) {
            adapter.submitList(details.documents)

            binding.raldalixDetailsPageImageRecyclerView.visibility = View.VISIBLE
        }
        else {
            binding.raldalixDetailsPageImageRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Each value view is toggled together with its paired view. A null or blank name hides
     * dateText and authorText, and a null or blank phone hides ratingLabel and ratingCount.
     */
    private fun bindCustomerInfo(details: CaseDetail) {
        if (details.customerName.isNullOrBlank()) {
            binding.dateText.visibility = View.GONE
            binding.authorText.visibility = View.GONE
        } else {
            binding.dateText.text = details.customerName
            binding.dateText.visibility = View.VISIBLE
            binding.authorText.visibility = View.VISIBLE
        }

        if (details.customerPhone.isNullOrBlank()) {
            binding.ratingCount.visibility = View.GONE
            binding.ratingLabel.visibility = View.GONE
        } else {
            binding.ratingLabel.text = details.customerPhone
            binding.ratingCount.visibility = View.VISIBLE
            binding.ratingLabel.visibility = View.VISIBLE
        }
    }

    private fun bindSms(messages: List<FlaggedItem>?, adapter: FlaggedItemAdapter) {
        binding.raldalixDetailsPageSmsHistoryContainer.visibility = View.GONE
        binding.tagText.visibility = View.GONE

        messages?.let {
            if (it.isNotEmpty()) {
                adapter.submitList(it)
                binding.tagText.text = it.size.toString()

                binding.tagText.visibility = View.VISIBLE

                bindExpandToggle(
                    binding.raldalixDetailsPageSmsHistoryTitle,
                    binding.raldalixDetailsPageSmsHistoryContainer,
                    binding.raldalixDetailsPageSmsTitleChevron
                )
            }
        }
    }

    /**
     * Runs on every details emission, so click listeners are reassigned each time with the latest
     * details and case id.
     */
    private fun bindCaseDetails(details: CaseDetail, activity: FragmentActivity) {
        binding.priceText.text = details.description

        // Toggles the description between three lines and its full length
        binding.detailLayout.setOnClickListener {
            // maxLines == 3 serves as the collapsed state. If the layout starts with another
            // value, the first tap collapses to three lines with an end ellipsis.
            if (binding.priceText.maxLines == 3) {
                binding.priceText.maxLines = Int.MAX_VALUE
                binding.priceText.ellipsize = null
            } else {
                binding.priceText.maxLines = 3
                binding.priceText.ellipsize = TextUtils.TruncateAt.END
            }
        }

        bindCustomerInfo(details)

        binding.timeText.text = details.notes ?: activity.getText(R.string.no_description)
        binding.ratingBar.rating = details.rating ?: defaultRating

        binding.actionLayout.setOnClickListener {
            startActivity(
                RateTechnicalSupportActivity.createIntent(
                    activity,
                    details.salesforceCaseId
                )
            )
        }

        // repliesText is only hidden here, and bindCallSchedule never shows it.
        if (details.hasCallSchedule) {
            bindCallSchedule(activity, details)
        } else {
            binding.menuIcon.visibility = View.GONE
            binding.viewsText.visibility = View.GONE
            binding.repliesText.visibility = View.GONE
            binding.likesText.visibility = View.GONE
        }

        // RxBinding's textChanges emits the current text on subscribe, so additionalCommentText is
        // immediately overwritten with the field's content. Non-blank text passes 10 and 500 to
        // the helper-message check, and blank text clears the helper.
        binding.raldalixDetailsPageCommentEditText.let { inputView ->
            inputView.textChanges()
                .map { it.toString() }
                .subscribe { textString ->
                    viewModel.additionalCommentText = textString

                    if (textString.isNotBlank()) {
                        showCharactersLeftMessageIfNeeded(
                            activity, binding.raldalixDetailsPageCommentTextInputLayout, 10, 500
                        )
                    } else {
                        binding.raldalixDetailsPageCommentTextInputLayout.helperText = ""
                    }
                }.addTo(disposables)
        }

        binding.actionButton.setOnClickListener {
            startActivity(
                UploadImagesActivity.createIntent(
                    activity, details.salesforceCaseId
                )
            )
        }

        binding.secondaryButton.setOnClickListener {
            // Counts raw characters, including spaces, so 9 characters opens the too-short dialog
            // and 10 passes. The result arrives on caseCommentsLiveData or
            // addCommentErrorLiveData, whose observers hide the spinner.
            if (viewModel.additionalCommentText.length < 10) {
                MaterialDialog(activity)
                    .message(R.string.comment_too_short)
                    .positiveButton { it.dismiss() }
                    .cornerRadius(res = R.dimen.dialog_style)
                    .show()
            } else {
                loader.startSpinner(activity)
                viewModel.addComment()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.raldalix_case_details_page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentFeedBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Nulls both bindings and clears subscriptions, while the fragment object itself may later get
     * a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _popBinding = null
        disposables.clear()
    }

    /**
     * Reloads on every resume, so returning from the rating or upload screens shows fresh data.
     */
    override fun onResume() {
        super.onResume()
        loader.startSpinner(getHostActivity())
        viewModel.loadCaseDetails()
        Analytics.trackEvent("Raldalix Details")
    }

    /**
     * Adapters are created before any observer is attached, so the first emission already has
     * lists to fill.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        val inflater = LayoutInflater.from(activity)
        val documentAdapter = setupImageList(activity)
        val commentAdapter = setupCommentHistoryList(activity)
        val smsAdapter = setupSmsHistoryList(activity)
        val activityHistoryAdapter = setupActivityHistoryList()

        // Starts undimmed. showZoomedImage raises this alpha and its dismiss listener returns it
        // to 0.
        binding.raldalixDetailsPage.foreground.alpha = 0
        binding.refreshLayout.setOnRefreshListener {
            // The swipe indicator is stopped at once, and the shared spinner shows progress
            // instead.
            binding.refreshLayout.isRefreshing = false

            loader.startSpinner(activity)
            viewModel.loadCaseDetails()
        }

        // Observing with viewLifecycleOwner stops delivery after onDestroyView. LiveData hands its
        // latest value to a new observer, so a recreated view rebinds the last details at once.
        viewModel.caseDetailsLiveData.observe(viewLifecycleOwner) { details ->
            loader.hide(activity)

            bindCaseDetails(details, activity)
            bindImages(details, documentAdapter)
            bindComments(details.comments, commentAdapter)
            bindSms(details.smsMessages, smsAdapter)
            bindActivityHistory(details.activities, activityHistoryAdapter)
        }

        viewModel.caseCommentsLiveData.observe(viewLifecycleOwner) { comments ->
            loader.hide(activity)

            // Clearing the field fires textChanges, which resets additionalCommentText to "" and
            // clears the helper text.
            binding.raldalixDetailsPageCommentEditText.setText("")
            bindComments(comments, commentAdapter)
        }

        // Both the positive button and cancelling the dialog finish the activity, so a failed load
        // never leaves an empty page.
        viewModel.detailsErrorLiveData.observe(viewLifecycleOwner) {
            loader.hide(activity)

            MaterialDialog(activity)
                .message(R.string.generic_error)
                .positiveButton { activity.finish() }
                .cornerRadius(res = R.dimen.dialog_style)
                .also {
                    it.onCancel {
                        activity.finish()
                    }
                }
                .show()
        }

        viewModel.addCommentErrorLiveData.observe(viewLifecycleOwner) {
            loader.hide(activity)

            showErrorDialog(activity)
        }

        viewModel.pdfLiveData.observe(viewLifecycleOwner) { document ->
            loader.hide(activity)

            downloadDocument(document)
        }

        viewModel.imageLiveData.observe(viewLifecycleOwner) { document ->
            loader.hide(activity)

            // Decodes the whole stream into one bitmap before the popup opens.
            val image = BitmapFactory.decodeStream(document.content)
            showZoomedImage(activity, inflater, image)
        }

        viewModel.imageErrorLiveData.observe(viewLifecycleOwner) {
            loader.hide()
            showErrorDialog(activity)
        }

        // The adapter's subject emits the tapped document. The fetched content is handled by the
        // pdfLiveData and imageLiveData observers above, which hide this spinner.
        documentAdapter.subject.subscribe { document ->
            loader.startSpinner(activity)
            viewModel.loadFullDocument(document)
        }.addTo(disposables)
    }
}
