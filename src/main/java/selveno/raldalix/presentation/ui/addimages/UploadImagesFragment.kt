/*
 * Lets the user fill up to three image slots for a case, from the camera or the gallery, and send
 * them with one upload button. A tap on an empty slot stores its index in selectedIndex and opens
 * a source dialog. That dialog asks for the camera or storage permission and starts the matching
 * picker. The picker result becomes a Bitmap that goes to the view model for compression along
 * with the index. Compressed images, errors and upload results come back through LiveData
 * observers, and a tap on a filled slot offers removal. The loading indicator is shown before
 * compression or upload and hidden by whichever result or error handler fires.
 */
package selveno.raldalix.presentation.ui.addimages

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import analytics.Analytics

import com.es.CEdev.framework.BaseFragment

import com.afollestad.materialdialogs.MaterialDialog

import app.binding.ImageSlotBinding
import app.binding.SummaryRowBinding

import com.afollestad.materialdialogs.callbacks.onShow

import java.io.IOException

import logging.Logger

import com.afollestad.materialdialogs.list.listItems

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import permissions.PermissionUtils

import app.services.EntitlementPopUp

import com.selveno.presentation.R

class UploadImagesFragment : BaseFragment() {

    /**
     * Request codes for the gallery picker, camera capture and the two permission prompts are all
     * distinct, so onActivityResult and onRequestPermissionsResult can tell them apart.
     */
    companion object {
        private const val IMAGE = 1234
        private const val CAMERA_REQUEST_CODE = 1235
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1233
        private const val STORAGE_PERMISSION_REQUEST_CODE = 1232
        private const val RALDALIX_SALESFORCE_CASE_ID = "raldalix_salesforce_case_id"
        /**
         * Slot indices 0 to 2 are matched against selectedIndex and passed to the view model. The
         * first two also serve as the list positions of the take-photo and choose-photo rows in
         * the source dialog.
         */
        private const val FIRST_IMAGE = 0
        private const val SECOND_IMAGE = 1
        private const val THIRD_IMAGE = 2
        private val TAG: String = UploadImagesFragment::class.java.simpleName

        /**
         * Stores the case id in the arguments bundle. onViewCreated throws
         * IllegalArgumentException when this key is absent, so the fragment must be built here or
         * with an equivalent bundle.
         */
        fun newInstance(salesforceCaseId: String): UploadImagesFragment {
            val fragment = UploadImagesFragment()
            val args = Bundle()
            args.putString(RALDALIX_SALESFORCE_CASE_ID, salesforceCaseId)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Names the slot the current pick, compression or removal applies to. Every slot tap sets it
     * before a dialog opens, and onImageLoaded reads it again when the compressed bitmap arrives;
     * it is not captured at pick time.
     */
    private var selectedIndex: Int = 0

    /**
     * Set in onCreateView. The slot getters below read it on every access, so calling them before
     * the view is inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SummaryRowBinding
    private lateinit var _view: View
    private lateinit var salesforceCaseId: String

    private val viewModel: UploadImagesViewModel by viewModel()
    private val loadingIndicator: EntitlementPopUp by inject()
    private val logger: Logger by inject()

    private val uploadButton: TextView
        get() = binding.btnSave

    private val slot1Group: ConstraintLayout
        get() = binding.ivImage1.clImageGroup

    private val slot2Group: ConstraintLayout
        get() = binding.ivImage2.clImageGroup

    private val slot3Group: ConstraintLayout
        get() = binding.ivImage3.clImageGroup

    private val slot1Placeholder: TextView
        get() = binding.ivImage1.tvImagePlaceholderText

    private val slot2Placeholder: TextView
        get() = binding.ivImage2.tvImagePlaceholderText

    private val slot3Placeholder: TextView
        get() = binding.ivImage3.tvImagePlaceholderText

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_images
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers the view model for this fragment's lifecycle events, which requires it to be a
        // lifecycle observer type.
        lifecycle.addObserver(viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing case id fails here, before any view or observer is set up.
        salesforceCaseId = arguments?.getString(RALDALIX_SALESFORCE_CASE_ID) ?: throw IllegalArgumentException(
            "$RALDALIX_SALESFORCE_CASE_ID not passed"
        )

        initViews()

        // These observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered again for each new view.
        viewModel.compressedBitmap.observe(viewLifecycleOwner) { onImageLoaded(it) }
        viewModel.compressionError.observe(viewLifecycleOwner) { onImageProcessingFailed(it) }
        viewModel.uploadSuccess.observe(viewLifecycleOwner, ::onUploadSucceeded)
        viewModel.uploadError.observe(viewLifecycleOwner) { onUploadFailed(it) }
        viewModel.noImagesError.observe(viewLifecycleOwner) { onNoImagesUploadFailed(it) }
    }

    // Views
    private fun initViews() {
        uploadButton.apply {
            setOnClickListener { onSaveClicked(it) }
        }

        bindSlotViews()
    }

    /**
     * Gives each empty slot its accessibility description and placeholder text, and points its tap
     * at the matching slot handler. renderSlots restores the same text and an equivalent tap after
     * a removal.
     */
    private fun bindSlotViews() {
        slot1Group.contentDescription = getString(R.string.raldalix_upload_images_content_description_image_1)
        slot2Group.contentDescription = getString(R.string.raldalix_upload_images_content_description_image_2)
        slot3Group.contentDescription = getString(R.string.raldalix_upload_images_content_description_image_3)

        slot1Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_1)
        slot2Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_2)
        slot3Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_3)

        slot1Group.setOnClickListener { onFirstImageSlotSelected(it) }
        slot2Group.setOnClickListener { onSecondImageSlotSelected(it) }
        slot3Group.setOnClickListener { onThirdImageSlotSelected(it) }
    }

    /**
     * Each of these three handlers only records which slot was tapped before opening the shared
     * source dialog.
     */
    private fun onFirstImageSlotSelected(view: View) {
        selectedIndex = FIRST_IMAGE
        showImageSourceDialog()
    }

    private fun onSecondImageSlotSelected(view: View) {
        selectedIndex = SECOND_IMAGE
        showImageSourceDialog()
    }

    private fun onThirdImageSlotSelected(view: View) {
        selectedIndex = THIRD_IMAGE
        showImageSourceDialog()
    }

    /**
     * Offers camera or gallery as a list whose tap acts at once, because waitForPositiveButton is
     * false. Position 0 goes to the camera permission path and position 1 to storage; any other
     * position only dismisses the dialog.
     */
    private fun showImageSourceDialog() {
        var addImageDescription: TextView? = null

        val dialog = MaterialDialog(requireActivity())
            .negativeButton { it.dismiss() }
        dialog.listItems(
            null,
            listOf(
                getString(R.string.raldalix_upload_images_option_take_photo),
                getString(R.string.raldalix_upload_images_option_choose_photo)
            ),
            null,
            waitForPositiveButton = false
        ) { _, position, _ ->
            when (position) {
                FIRST_IMAGE -> requestCameraPermission()
                SECOND_IMAGE -> requestStoragePermission()
            }
            dialog.dismiss()
        }
        // Labels the cancel button for accessibility; the ?. chain leaves it unlabelled if the
        // buttons layout or the button is not found.
        addImageDescription = dialog.view.buttonsLayout?.findViewById(R.id.dialog_negative_button)

        addImageDescription?.contentDescription = getString(R.string.raldalix_upload_images_content_description_cancel)

        // The list rows only exist once the dialog is shown
        dialog.onShow { dialog1 ->
            dialog1.view.contentLayout.recyclerView?.apply {
                // findViewHolderForAdapterPosition returns null for a row that is not laid out
                // yet, and that row then gets no description.
                findViewHolderForAdapterPosition(0)?.itemView?.contentDescription =
                    getString(R.string.raldalix_upload_images_content_description_take_photo)
                findViewHolderForAdapterPosition(1)?.itemView?.contentDescription =
                    getString(R.string.raldalix_upload_images_content_description_choose_photo)
            }
        }
        dialog.show()
    }

    /**
     * Draws the compressed bitmap into the slot named by selectedIndex and turns that slot's tap
     * into a remove action. For an index outside 0 to 2 nothing is drawn, but the indicator is
     * still hidden.
     */
    private fun onImageLoaded(bitmap: Bitmap?) {
        when (selectedIndex) {
            FIRST_IMAGE -> renderSlotWithImage(
                binding.ivImage1,
                binding.ivImage1.icon,
                bitmap,
                onRemoveActionClicked = { onFirstSlotImageSelected(it) }
            )

            SECOND_IMAGE -> renderSlotWithImage(
                binding.ivImage2,
                binding.ivImage2.icon,
                bitmap,
                onRemoveActionClicked = { onSecondSlotImageSelected(it) }
            )

            THIRD_IMAGE -> renderSlotWithImage(
                binding.ivImage3,
                binding.ivImage3.icon,
                bitmap,
                onRemoveActionClicked = { onThirdSlotImageSelected(it) }
            )
        }
        loadingIndicator.hide(hostActivity())
    }

    /**
     * Reverses renderSlotWithImage for the slot in selectedIndex, and runs only from the confirm
     * button of the remove dialog. The view model drops that index first, then the image is
     * cleared to the background colour. The placeholder text and tinted add icon come back, and a
     * tap opens the source dialog again.
     */
    private fun renderSlots() {
        viewModel.removeImage(selectedIndex)
        when (selectedIndex) {
            FIRST_IMAGE -> {
                binding.ivImage1.image.apply {
                    setBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.image_slot_background,
                            context.theme
                        )
                    )
                    // A null bitmap clears the image so the background colour shows through.
                    setImageBitmap(null)
                }

                slot1Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_1)
                binding.ivImage1.icon.run {
                    setImageResource(R.drawable.ic_add_image)
                    // SRC_IN paints the add icon fully in the tint colour, unlike the MULTIPLY
                    // blend used for the close icon.
                    setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.add_icon_tint
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                // Replaces the remove listener set by renderSlotWithImage, so the next tap picks a
                // new image instead of offering removal.
                binding.ivImage1.clImageGroup.setOnClickListener {
                    onFirstPlaceholderSelected(it)
                }
            }

            SECOND_IMAGE -> {
                binding.ivImage2.image.apply {
                    setBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.image_slot_background,
                            context.theme
                        )
                    )
                    setImageBitmap(null)
                }

                slot2Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_2)
                binding.ivImage2.icon.run {
                    setImageResource(R.drawable.ic_add_image)
                    setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.add_icon_tint
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                binding.ivImage2.clImageGroup.setOnClickListener {
                    onSecondPlaceholderSelected(it)
                }
            }

            THIRD_IMAGE -> {
                binding.ivImage3.image.apply {
                    setBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.image_slot_background,
                            context.theme
                        )
                    )
                    setImageBitmap(null)
                }

                slot3Placeholder.text = getString(R.string.raldalix_upload_images_placeholder_image_3)
                binding.ivImage3.icon.run {
                    setImageResource(R.drawable.ic_add_image)
                    setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.add_icon_tint
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                binding.ivImage3.clImageGroup.setOnClickListener {
                    onThirdPlaceholderSelected(it)
                }
            }
        }
    }

    /**
     * These match the slot handlers above and are the tap targets once renderSlots has emptied a
     * slot.
     */
    private fun onFirstPlaceholderSelected(view: View) {
        selectedIndex = FIRST_IMAGE
        showImageSourceDialog()
    }

    private fun onSecondPlaceholderSelected(view: View) {
        selectedIndex = SECOND_IMAGE
        showImageSourceDialog()
    }

    private fun onThirdPlaceholderSelected(view: View) {
        selectedIndex = THIRD_IMAGE
        showImageSourceDialog()
    }

    /**
     * Switches one slot to its filled state: it shows the bitmap, blanks the placeholder text and
     * swaps the icon to a close mark. The slot's tap becomes the given remove action. Every caller
     * passes the slot's own icon view as icon.
     */
    private fun renderSlotWithImage(
        slot: ImageSlotBinding,
        icon: ImageView,
        bitmap: Bitmap?,
        onRemoveActionClicked: (View) -> Unit
    ) {
        val icClose = R.drawable.ic_close
        slot.image.setImageBitmap(bitmap)
        slot.tvImagePlaceholderText.text = ""
        slot.clImageGroup.setOnClickListener (onRemoveActionClicked)
        icon.apply {
            setImageResource(icClose)
            setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.remove_icon_tint
                ),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * These handlers are the tap targets of filled slots; they record the slot and ask before
     * removing anything.
     */
    private fun onFirstSlotImageSelected(view: View) {
        selectedIndex = FIRST_IMAGE
        showRemoveImageDialog()
    }

    private fun onSecondSlotImageSelected(view: View) {
        selectedIndex = SECOND_IMAGE
        showRemoveImageDialog()
    }

    private fun onThirdSlotImageSelected(view: View) {
        selectedIndex = THIRD_IMAGE
        showRemoveImageDialog()
    }

    /**
     * Removal happens only through the confirm button, and the negative button just closes the
     * dialog.
     */
    private fun showRemoveImageDialog() {
        MaterialDialog(requireActivity())
            .title(null, getString(R.string.raldalix_upload_images_remove_image_title))
            .negativeButton { }
            .positiveButton(
                null,
                getString(R.string.raldalix_upload_images_remove_image_confirm)
            ) { renderSlots() }
            .show()
    }

    /**
     * Whichever of uploadSuccess, uploadError or noImagesError fires hides the indicator shown
     * here.
     */
    private fun onSaveClicked(view: View) {
        loadingIndicator.show(hostActivity())
        viewModel.uploadImages(salesforceCaseId)
    }

    private fun onImageProcessingFailed(throwable: Throwable?) {
        loadingIndicator.hide(hostActivity())

        showErrorDialog(getString(R.string.raldalix_upload_images_error_message_image_not_processed))
    }

    /**
     * The Boolean value is not read, so any emission of uploadSuccess is handled as success.
     */
    private fun onUploadSucceeded(success: Boolean) {
        loadingIndicator.hide(hostActivity())

        showSuccessDialog()
    }

    private fun onUploadFailed(throwable: Throwable?) {
        loadingIndicator.hide(hostActivity())

        showErrorDialog(getString(R.string.raldalix_upload_images_error_message_image_not_uploaded))
    }

    private fun onNoImagesUploadFailed(throwable: Throwable?) {
        loadingIndicator.hide(hostActivity())

        showErrorDialog(getString(R.string.raldalix_upload_images_error_message_not_images_uploaded))
    }

    /**
     * A single-button message dialog shared by every failure path; its OK button is labelled for
     * accessibility the same way the cancel button of the source dialog is.
     */
    private fun showErrorDialog(message: String) {
        var messageAlert: TextView? = null

        val dialog = MaterialDialog(requireActivity())
            .message(null, message)
            .positiveButton()
            .cornerRadius(null, R.dimen.dialog_corner_radius)
        messageAlert = dialog.view.buttonsLayout?.findViewById(R.id.dialog_positive_button)

        messageAlert?.contentDescription = getString(R.string.raldalix_upload_images_content_description_ok)

        dialog.show()
    }

    /**
     * Cannot be cancelled, so only its button closes it, and that button finishes the host
     * activity; if hostActivity() returns null, the ?. call does nothing.
     */
    private fun showSuccessDialog() {
        var dialogSuccess: TextView? = null

        val dialog = MaterialDialog(requireActivity())
            .message(null, getString(R.string
                .raldalix_upload_images_success_message))
            .positiveButton { hostActivity()?.finish() }
            .cancelable(false)
            .cornerRadius(null, R.dimen
                .dialog_corner_radius)

        // Labels the message text and then the OK button for accessibility before the dialog is
        // shown.
        dialogSuccess = dialog.view.contentLayout.findViewById(R.id.dialog_message)
        dialogSuccess?.contentDescription =
            dialog.getContext().getString(R.string.raldalix_upload_images_content_description_success_message)

        dialog.view.buttonsLayout?.findViewById<TextView>(R.id.dialog_positive_button)?.contentDescription =
            getString(
                R.string.raldalix_upload_images_content_description_ok
            )

        dialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToParent because the fragment manager attaches the returned root
        // itself; _view holds that same root.
        binding = SummaryRowBinding.inflate(inflater, container, false)
        _view = binding.root
        return _view
    }

    /**
     * Launches the camera at once when the permission is held and asks for it otherwise. After a
     * grant, onRequestPermissionsResult calls this method again, which then reaches the else
     * branch.
     */
    private fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireActivity().applicationContext, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA
                ), CAMERA_PERMISSION_REQUEST_CODE
            )
        } else {
            launchCamera()
        }
    }

    /**
     * Follows the same pattern for the gallery, with READ_EXTERNAL_STORAGE and its own request
     * code.
     */
    private fun requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(
                requireActivity().applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), STORAGE_PERMISSION_REQUEST_CODE
            )
        } else {
            launchGalleryPicker()
        }
    }

    private fun launchGalleryPicker() {
        // Uses ACTION_PICK on the external images collection, narrowed to image MIME types; the
        // result comes back in onActivityResult under IMAGE.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        try {
            startActivityForResult(intent, IMAGE)
        } catch (e: ActivityNotFoundException) {
            logger.log(
                Logger.ERROR, TAG,
                "Error opening pick photo activity. " + e.message
            )
        }
    }

    private fun launchCamera() {
        // Uses ACTION_IMAGE_CAPTURE without an output Uri, so onActivityResult reads the returned
        // picture from the extras key data.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            logger.log(
                Logger.ERROR, TAG,
                "Error opening take photo activity. " + e.message
            )
        }
    }

    /**
     * Routes on the request code and the first grant result. A grant re-enters the matching
     * request method, which now finds the permission held and launches the picker. An empty array
     * or a denial shows the denied dialog, and other codes are ignored. For example,
     * CAMERA_PERMISSION_REQUEST_CODE with [PERMISSION_GRANTED] calls requestCameraPermission,
     * which then calls launchCamera.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (
            requestCode == CAMERA_PERMISSION_REQUEST_CODE &&
            grantResults.isNotEmpty() &&
            grantResults.first() == PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && (grantResults.isEmpty() || grantResults.first() == PackageManager.PERMISSION_DENIED)) {
            PermissionUtils.showPermissionDeniedDialog(context)
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() &&
            grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission()
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE &&
            (grantResults.isEmpty() || grantResults.first() == PackageManager.PERMISSION_DENIED)) {
            PermissionUtils.showPermissionDeniedDialog(context)
        }
    }

    override fun onResume() {
        super.onResume()
        // Records the screen view on every resume, including returns from the camera or the
        // gallery.
        Analytics.trackScreen("Raldalix Add Image")
    }

    /**
     * Handles the results of both pickers. An OK result that carries an extras bitmap or a data
     * Uri is dispatched by request code, and the method returns. Every other result falls through,
     * and only a cancel ends silently. For example, RESULT_OK with neither an extra nor a Uri
     * shows the image-from-intent error dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data?.extras?.get("data") != null || data?.data != null) {
                when (requestCode) {
                    CAMERA_REQUEST_CODE -> {
                        // The camera bitmap comes from the extras key data and goes to compression
                        // for the current slot; compressedBitmap or compressionError then hides
                        // the indicator.
                        loadingIndicator.show(hostActivity())
                        viewModel.compressImage(
                            data.extras?.get("data") as Bitmap,
                            selectedIndex
                        )
                    }

                    IMAGE -> {
                        loadingIndicator.show(hostActivity())

                        // The gallery Uri is decoded synchronously here. On failure
                        // loadBitmapFromUri has already shown an error, so only the indicator is
                        // hidden before returning.
                        val imageUri: Uri = data.data as Uri
                        val selectedImage: Bitmap? = loadBitmapFromUri(imageUri)
                        if (selectedImage == null) {
                            loadingIndicator.hide(hostActivity())
                            return
                        }

                        viewModel.compressImage(selectedImage, selectedIndex)
                    }

                    else -> logger.log(
                        Logger.ERROR, TAG,
                        "Unexpected error when getting image from intent data, request code not recognized"
                    )
                }
                // Returning here keeps the error dialog below from also appearing for a handled
                // result.
                return
            }
        }
        // An OK result without image data also ends up here
        if (resultCode != Activity.RESULT_CANCELED) {
            showErrorDialog(getString(R.string.raldalix_upload_images_error_message_error_getting_image_from_intent_data))
        }
    }

    /**
     * Decodes the picked Uri with ImageDecoder on API 28 and above, and with
     * MediaStore.Images.Media.getBitmap below that. An IOException shows the not-processed error,
     * is logged and leaves null, which makes the caller stop.
     */
    private fun loadBitmapFromUri(imageUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source: ImageDecoder.Source =
                    ImageDecoder.createSource(requireActivity().contentResolver, imageUri)
                bitmap = ImageDecoder.decodeBitmap(source)
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(
                    requireActivity().contentResolver, imageUri
                )
            }
        } catch (e: IOException) {
            showErrorDialog(getString(R.string.raldalix_upload_images_error_message_image_not_processed))
            logger.log(
                Logger.ERROR, TAG, "Error converting Uri to image Bitmap. " + e.message
            )
        }
        return bitmap
    }

}
