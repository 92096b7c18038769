/*
 * Sets the splash image and toolbar icon ImageViews to fixed drawables from Res.DrawableRes, with
 * static access for Java callers.
 */
package app.util

import android.content.Context
import android.widget.ImageView
import app.resources.Res

object ImageResourceHelper {

    @JvmStatic
    fun setSplashImage(ivSplashImage: ImageView, context: Context) {
        ivSplashImage.setImageResource(Res.DrawableRes.splashImage)
    }

    @JvmStatic
    fun setToolbarIcon(ivToolbarIcon: ImageView, context: Context) {
        ivToolbarIcon.setImageResource(Res.DrawableRes.toolbarIcon)
    }
}
