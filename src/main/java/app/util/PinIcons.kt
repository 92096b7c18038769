package app.util

import app.resources.Res
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * A static utility that provides the active and inactive pin icons.
 */
object PinIcons {

    @JvmStatic fun activeIcon(): BitmapDescriptor {
        return Companion.activePinIcon()
    }

    @JvmStatic fun inactiveIcon(): BitmapDescriptor {
        return Companion.inactivePinIcon()
    }

    object Companion {

        /**
         * Gets the active pin icon information.
         *
         * @return The active pin icon.
         */
        fun activePinIcon(): BitmapDescriptor {
            return getIcon(Res.DrawableRes.pin_active)
        }

        /**
         * Gets the inactive pin icon information.
         *
         * @return The inactive pin icon.
         */
        fun inactivePinIcon(): BitmapDescriptor {
            return getIcon(Res.DrawableRes.pin_inactive)
        }

        private fun getIcon(pinID : Int): BitmapDescriptor {
            // Nothing is cached here; each call goes through BitmapDescriptorFactory.fromResource with the drawable id.
            return BitmapDescriptorFactory.fromResource(
                pinID
            )
        }
    }
}
