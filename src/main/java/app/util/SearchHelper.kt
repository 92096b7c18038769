/*
 * Drives a serial number search: it builds request parameter maps and hands them to a MapConsumer,
 * keeps a search history per manufacturer key in AppPreferences, and refreshes the adapter from
 * that history. It also switches off a torch the screen had turned on. Context, AppPreferences and
 * FlashlightHelper come lazily from Koin, so Koin must be started before the first getter call.
 * searchBySerial runs the full sequence: torch off, history saved and reloaded, error layout
 * hidden, then parameters applied. buildSearchParams only builds and applies parameters.
 */
package app.util

import adapters.SerialNumberAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import network.ApiErrorResponse
import app.resources.Res
import app.services.FlashlightHelper
import app.config.AppConfig
import data.models.Manufacturer
import java.util.Locale
import org.koin.java.KoinJavaComponent
import app.api.MapConsumer
import app.domain.ProductSearchType

object SearchHelper {

    // Shared resources
    private val appContext: Lazy<Context> = KoinJavaComponent.inject(Context::class.java)
    private val sharedPreferencesWrapper: Lazy<AppPreferences> = KoinJavaComponent.inject(AppPreferences::class.java)
    /**
     * Resolved on the first getWarrantyService call, which only resetFlashLight makes.
     */
    private val warrantyService: Lazy<FlashlightHelper> = KoinJavaComponent.inject(FlashlightHelper::class.java)

    // Getters
    private fun getWarrantyService(): FlashlightHelper = warrantyService.value
    fun getContext(): Context = appContext.value
    fun getBrandName(): String {
        // Debug and staging packages get one fixed brand string; every other build gets a second
        // literal lowercased with Locale.getDefault().
        return if (AppConfig.isDebugPackage(getContext()) || AppConfig.isStagingPackage(getContext())) "rheemreadonly" else "Rheem".lowercase(
            Locale.getDefault()
        )
    }

    fun getSharedPreferencesWrapper(): AppPreferences = sharedPreferencesWrapper.value


    // Intent extraction helpers
    @JvmStatic
    fun getSentLastName(bundle: Bundle?): String? = bundle?.getString("sentLastName")
    /**
     * Both extractors return null for a null bundle or a missing key.
     */
    @JvmStatic
    fun getDetailManufacturerKey(bundle: Bundle?): String? = bundle?.getString("detailManufacturerKey")

    // Error validation helpers
    @JvmStatic
    fun hasErrorDetails(error: ApiErrorResponse?): Boolean {
        val errors = error?.errors
        return errors != null && errors.isNotEmpty() &&
               errors[0]?.detail != null
    }

    /**
     * Same rule as hasErrorDetails but for description; firstOrNull cannot hit an empty list here
     * because emptiness is checked first.
     */
    @JvmStatic
    fun hasErrorDescription(error: ApiErrorResponse?): Boolean {
        val errors = error?.errors
        return errors != null && errors.isNotEmpty() &&
               errors.firstOrNull()?.description != null
    }

    // UI initialization
    @JvmStatic
    fun initViews(
        context: Activity,
        view: View,
        manufacturer: Manufacturer,
        adapter: SerialNumberAdapter,
        sharedPreferencesWrapper: AppPreferences,
        lastNameContainer: View,
        etSerialNumber: AutoCompleteTextView
    ) {
    }

    @JvmStatic
    fun bindHeader(context: Activity, view: View) {
    }

    @JvmStatic
    fun bindManufacturer(brandName: String, manufacturer: Manufacturer) {
    }

    /**
     * The serial is trimmed before it is stored under the given key, so " AB12 " is saved as
     * "AB12".
     */
    fun saveSearchHistory(context: Activity, serialNumber: String, key: String) {
        getSharedPreferencesWrapper().addRecentEntry(context, serialNumber.trim(), key)
    }

    @JvmStatic
    fun resetFlashLight(context: Activity, flashWasOn: Boolean, flashLightButton: ImageButton) {
        // The torch is switched off and the button icon reset only if this screen had turned the
        // torch on.
        if (flashWasOn) {
            getWarrantyService().setTorch(context, false)
            flashLightButton.setImageResource(Res.DrawableRes.flashlightOff)
        }
    }

    /**
     * manufacturer_id, include and model_num are always sent; last_name is sent only when its
     * field has text.
     */
    @JvmStatic
    fun buildSearchParams(
        warrantyRequestor: MapConsumer,
        serialNumberEditText: AutoCompleteTextView,
        serialNumber: String?,
        lastNameEditText: EditText,
        manufacturerId: String,
        selectedModel: String
    ) {
        val params = mutableMapOf<String, String>()
        params["manufacturer_id"] = manufacturerId
        params["include"] = "claim_history"
        params["model_num"] = selectedModel

        // Typed text wins; an empty field falls back to the serialNumber argument, and a null
        // argument to "", so serial_num is always present. Example: an empty field with
        // serialNumber "X9" sends "X9". Neither value is trimmed here.
        val serialValue = if (serialNumberEditText.length() == 0) serialNumber ?: "" else serialNumberEditText.text.toString()
        params["serial_num"] = serialValue

        if (lastNameEditText.length() > 0) {
            params["last_name"] = lastNameEditText.text.toString()
        }

        warrantyRequestor.applyParams(params)
    }

    @JvmStatic
    fun searchWithParams(
        context: Activity,
        manufacturer: String,
        serialNumber: String,
        currentSearchType: String,
        adapter: SerialNumberAdapter,
        warrantyRequestor: MapConsumer
    ) {
        val params = mutableMapOf<String, String>()
        params["manufacturer_id"] = manufacturer
        params["serial_num"] = serialNumber
        params["include"] = "claim_history"
        params["search_type"] = currentSearchType

        // History is saved before it is read back, so the adapter's new list already contains this
        // search.
        saveSearchHistory(context, serialNumber, manufacturer)
        val data = getHistoryList(context, manufacturer)
        adapter.setItems(data)
        warrantyRequestor.applyParams(params)
    }

    @JvmStatic
    fun searchBySerial(
        context: Activity,
        manufacturer: String,
        serialNumberEditText: AutoCompleteTextView,
        currentSearchType: ProductSearchType,
        adapter: SerialNumberAdapter,
        warrantyRequestor: MapConsumer,
        flashWasOn: Boolean,
        flashLightButton: ImageButton,
        llErrorHandler: LinearLayout,
        lastNameEditText: EditText,
        lastNameVisible: Boolean
    ) {
        resetFlashLight(context, flashWasOn, flashLightButton)
        val serialParam: String = if (serialNumberEditText.text.toString().trim().isNotEmpty()) {
            serialNumberEditText.text.toString().trim()
        } else {
            ""
        }

        var searchHistoryValue = serialParam
        // Barcode searches go into history with a "Scan:" prefix, so "AB12" becomes "Scan:AB12";
        // the request still sends the bare trimmed serial.
        if (currentSearchType == ProductSearchType.BARCODE) {
            searchHistoryValue = "Scan:$serialParam"
        }

        saveSearchHistory(context, searchHistoryValue, manufacturer)
        adapter.setItems(getHistoryList(context, manufacturer))

        // Hides any earlier error before the new request is sent.
        llErrorHandler.visibility = View.GONE
        val params = mutableMapOf<String, String>()
        params["manufacturer_id"] = manufacturer
        params["serial_num"] = serialNumberEditText.text.toString().trim()
        params["include"] = "claim_history"
        // Sends the enum's toString, which is its constant name unless ProductSearchType overrides
        // it.
        params["search_type"] = currentSearchType.toString()

        // The check runs before trimming, so a field holding only spaces still passes and sends an
        // empty last_name.
        if (lastNameEditText.text.isNotEmpty()) {
            val lastNameParam = lastNameEditText.text.toString().trim()
            params["last_name"] = lastNameParam
            // The last name is stored with the history value, including any "Scan:" prefix.
            getSharedPreferencesWrapper().saveModelNumberAndName(context, searchHistoryValue, lastNameParam)
        }
        warrantyRequestor.applyParams(params)
    }

    /**
     * Reads back the history stored under the same key that saveSearchHistory writes to.
     */
    @JvmStatic
    fun getHistoryList(context: Activity, key: String): List<String> {
        return getSharedPreferencesWrapper().getHistorySearch(context, true, key)
    }

    @JvmStatic
    fun setupTextView(context: Activity, textView: TextView) {
    }

    @JvmStatic
    fun loadRegularTypeface(context: Activity): Typeface {
        return FontLoader.getCustomRegularFontTypeFace(context)
    }

    @JvmStatic
    fun setCheckBoxListener(view: View, getCheckBoxStatus: (Boolean) -> Unit) {
    }

    @JvmStatic
    fun setTitleAndDescription(context: Activity, title: TextView, description: TextView) {
        title.text = context.getText(Res.StringRes.searchTitle)
        description.text = context.getText(Res.StringRes.searchDescription)
    }
}
