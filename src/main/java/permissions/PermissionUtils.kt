/*
 * Shows a MaterialDialog about a denied permission. Its positive button opens this app's details
 * page in the system settings, and its negative button only closes it. @JvmStatic lets Java call
 * showPermissionDeniedDialog as a plain static method.
 */
package permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import com.selveno.presentation.R

/**
 * Tells the user that a permission the screen needs was denied, and offers the app's system
 * settings, where it can still be granted.
 */
object PermissionUtils {

    @JvmStatic
    fun showPermissionDeniedDialog(context: Context?) {
        // A null context returns at once, so no dialog appears and no error is raised.
        context ?: return
        MaterialDialog(context)
            .title(R.string.permission_denied_title)
            .message(R.string.permission_denied_message)
            .positiveButton(R.string.permission_denied_settings) {
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when context is not
                // an Activity.
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            .negativeButton(android.R.string.cancel)
            .show()
    }
}
