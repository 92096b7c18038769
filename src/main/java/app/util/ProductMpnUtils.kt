/*
 * Reads a DetailItem's mpn and either writes it into a TextView or returns it as a String.
 */
package app.util

import android.widget.TextView
import items.DetailItem

object ProductMpnUtils {

    @JvmStatic
    fun setMpnText(textView: TextView, productAssociated: DetailItem) {
        textView.text = productAssociated.mpn
    }

    @JvmStatic
    fun getMpn(productAssociated: DetailItem): String {
        return productAssociated.mpn
    }
}
