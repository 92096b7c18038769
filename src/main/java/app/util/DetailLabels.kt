/*
 * Builds the ordered list of detail labels from string resources. There are thirteen fixed labels,
 * and one more label comes from the Koin-provided module view provider when that provider reports
 * itself enabled.
 */
package app.util

import android.content.Context
import app.navigation2.ModuleViewProvider
import app.resources.Res
import org.koin.java.KoinJavaComponent

object DetailLabels {

    @JvmStatic
    fun buildLabels(context: Context): ArrayList<String> {
        val infoLabels = arrayListOf<String>()

        val moduleViewProvider: ModuleViewProvider = KoinJavaComponent.get(ModuleViewProvider::class.java)

        with(infoLabels) {
            add(context.resources.getString(Res.StringRes.detail_label_1))
            add(context.resources.getString(Res.StringRes.detail_label_2))
            add(context.resources.getString(Res.StringRes.detail_label_3))
            add(context.resources.getString(Res.StringRes.detail_label_4))
            add(context.resources.getString(Res.StringRes.detail_label_5))
            add(context.resources.getString(Res.StringRes.detail_label_6))
            add(context.resources.getString(Res.StringRes.detail_label_7))
            add(context.resources.getString(Res.StringRes.detail_label_8))
            // The optional label falls between the eighth and ninth labels. The list therefore
            // holds 13 entries when the provider is disabled and 14 when it is enabled, and every
            // later label moves down one position.
            if (moduleViewProvider.isEnabled()) {
                add(context.resources.getString(moduleViewProvider.getViewType()))
            }
            add(context.resources.getString(Res.StringRes.detail_label_9))
            add(context.resources.getString(Res.StringRes.detail_label_10))
            add(context.resources.getString(Res.StringRes.detail_label_11))
            add(context.resources.getString(Res.StringRes.detail_label_12))
            add(context.resources.getString(Res.StringRes.detail_label_13))
        }

        // Returns a new ArrayList copied from the working list.
        return ArrayList(infoLabels)
    }
}
