package app.util

import app.resources.Res
import qa.a_2
import qa.b_2

/**
 * A static utility that provides the active and inactive pin icons.
 */
object PinIcons {

    @JvmStatic fun activeIcon(): a_2 {
        return Companion.activePinIcon()
    }

    @JvmStatic fun inactiveIcon(): a_2 {
        return Companion.inactivePinIcon()
    }

    object Companion {

        /**
         * Gets the active pin icon information.
         *
         * @return The active pin icon.
         */
        fun activePinIcon(): a_2 {
            return getIcon(Res.DrawableRes.pin_active)
        }

        /**
         * Gets the inactive pin icon information.
         *
         * @return The inactive pin icon.
         */
        fun inactivePinIcon(): a_2 {
            return getIcon(Res.DrawableRes.pin_inactive)
        }

        private fun getIcon(pinID : Int): a_2 {
            // Nothing is cached here; each call goes through b_2.a with the drawable id.
            return b_2.a(
                pinID
            )
        }
    }
}
