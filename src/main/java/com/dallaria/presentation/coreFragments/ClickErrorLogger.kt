/*
 * Logs a failure from the list's click stream through a Logger taken from the service locator,
 * with the error message appended to fixed text.
 */
package com.dallaria.presentation.coreFragments

import logging.Logger

internal object ClickErrorLogger :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        koin.locator.ServiceLocator.resolve(Logger::class.java).e(
            "SelectFailedPartsForClaimFragment",
            'e',
            "Error getting click event on select failed parts for claim page" + error.message
        )
    }
}
