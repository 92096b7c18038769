package app.util

import android.content.Intent
import android.net.Uri
import android.telephony.PhoneNumberUtils
import java.util.Locale

/**
 * Utility for formatting phone numbers and creating dial intents.
 */
object PhoneNumberFormatter {

    /**
     * Formats a phone number string according to locale conventions.
     *
     * @param phone The raw phone number string.
     * @return The formatted phone number, or the original if formatting fails.
     */
    @JvmStatic
    fun formatPhoneNumber(phone: String): String {

        // Any exception returns the input unchanged.
        return try {
            // The country-aware overload needs API 21, so older devices use the single-argument
            // formatter.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                PhoneNumberUtils.formatNumber(
                    phone,
                    Locale.getDefault().country
                )
            } else {
                PhoneNumberUtils.formatNumber(
                    phone
                )
            }
        } catch (e: Exception) {
            phone
        }
    }

    /**
     * Creates an Intent to dial the given phone number.
     *
     * @param phoneNumber The phone number string to dial.
     * @return The dial intent.
     */
    @JvmStatic
    fun dialIntent(phoneNumber: String): Intent {

        // The number goes into the URI as given; ACTION_DIAL only opens the dialer and needs no
        // call permission.
        val uri = "tel:$phoneNumber"
        return Intent(Intent.ACTION_DIAL, Uri.parse(uri))
    }

    /**
     * Strips separators from a phone number string.
     *
     * @param phone The phone number with separators.
     * @return The phone number without separators.
     */
    @JvmStatic
    fun stripPhoneSeparators(phone: String): String {
        return try {
            // Returns the input unchanged if stripping throws.
            PhoneNumberUtils.stripSeparators(phone)
        } catch (e: Exception) {
            phone
        }
    }
}
