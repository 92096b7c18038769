/*
 * Turns on link clicks for the message text binder it receives, as a stateless callback.
 */
package com.dallaria.presentation.coreFragments

import ui.dialog.MessageTextBinder

internal object MessageBuilderAction : Function1<MessageTextBinder, Unit> {
    override fun invoke(message: MessageTextBinder) {
        message.enableLinkClicks()
    }
}
