package app.util

import app.config.AppConfig

class CommerceUrls {

    /**
     * Both values match the ones the cart router builds inline.
     */
    companion object {

        /**
         * Current commerce URL.
         */
        fun commerceUrl(): String = AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL

        /**
         * Login path that takes a referer.
         */
        fun loginReferrerPath(): String = "/customer/account/login/?referer="
    }
}
