package app.warranty

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.api.MapConsumer
import com.selveno.domain.models.branchInformation.DataBranchInformation
import data.models.Manufacturer
import app.domain.ProductSearchType
import adapters.SerialNumberAdapter
import app.util.AppPreferences
import app.util.SearchHelper


/**
 * All these helpers only hand their arguments on to SearchHelper.
 */
internal fun applyBrandManufacturer(brandName : String, manufacturer : Manufacturer) {
    SearchHelper.bindManufacturer(brandName, manufacturer)
}


/**
 * This returns the sent last name from the bundle; a null bundle is passed straight on.
 */
internal fun readSentLastName(bundle: Bundle?): String =
    SearchHelper.getSentLastName(bundle) ?: ""


/**
 * This returns the detail manufacturer key held in the bundle.
 */
internal fun readDetailManufacturerKey(bundle: Bundle?): String =
    SearchHelper.getDetailManufacturerKey(bundle) ?: ""

internal fun openSerialNumberSearch(
    context : Activity,
    manufacturer : String,
    serialNumberEditText : AutoCompleteTextView,
    currentSearchType : ProductSearchType,
    adapter : SerialNumberAdapter,
    warrantyRequestor : MapConsumer,
    serialStatus : Boolean,
    flashLightButton : ImageButton,
    llErrorHandler : LinearLayout,
    lastNameEditText : EditText,
    serialEntryIsValid : Boolean,
) {
    // The arguments are handed on in the same order they are received.
    SearchHelper.searchBySerial(
        context,
        manufacturer,
        serialNumberEditText,
        currentSearchType,
        adapter,
        warrantyRequestor,
        serialStatus,
        flashLightButton,
        llErrorHandler,
        lastNameEditText,
        serialEntryIsValid,
    )


}


/**
 * Forward the check box status callback; manufacturerId and information are not used.
 */
internal fun observeCheckBoxStatus(
    view: View,
    manufacturerId: String,
    information: DataBranchInformation?,
    getCheckBoxStatus: Function1<Boolean, Unit>,

    ) {
      // Only the view and the callback are handed on.
      SearchHelper.setCheckBoxListener(view, getCheckBoxStatus)


}

/**
 * Retrieve the typeface for the activity.
 *
 * @param context The parent context.
 *
 * @return The typeface.
 */
internal fun getTypeface(context : Activity) : Typeface = SearchHelper.loadRegularTypeface(context)


/**
 * Set the title and description.
 *
 * @param context The parent activity context.
 * @param title The title text view.
 * @param description The description text view.
 */
internal fun applyTitleStyle(
    context: Activity,
    title: TextView,
    description: TextView,
) {
      SearchHelper.setTitleAndDescription(context, title, description)
}



/**
 * Initialise the serial number views; doOnClick is not used.
 */
internal fun showSerialNumberDialog(
    context: Activity,
    view: View,
    manufacturer: Manufacturer,
    adapter: SerialNumberAdapter,
    sharedPreferencesWrapper: AppPreferences,
    lastNameContainer: View,
    etSerialNumber: AutoCompleteTextView,
    doOnClick: Function0<Unit>,
) {
        // doOnClick is not handed on, so clicks do not reach it.
        SearchHelper.initViews(
            context, view, manufacturer, adapter,
            sharedPreferencesWrapper,
            lastNameContainer,
            etSerialNumber,
        )


}

/**
 * Setup for the view.
 *
 * @param context The parent context.
 * @param view The parent View.
 */
internal fun setupView(
    context: Activity,
    view: View,
) {
          // This only hands the context and view to SearchHelper.findHeader.
          SearchHelper.bindHeader(context, view)



}

/**
 * Set the text for the Serial Number flow.
 *
 * @param context The parent context.
 * @param tvSerialNumber The serial number text view.
 */
internal fun  updateSerialNumberLabel(
    context: Activity,
    tvSerialNumber: TextView,
) {
           SearchHelper.setupTextView(context, tvSerialNumber)


}
