package com.dallaria.presentation.coreFragments

import ui.dialog.MessageTextBinder

/**
 * Same behaviour as MessageBuilderAction: it only shows the message.
 */
internal object MessageBuilderAction2 : Function1<MessageTextBinder, Unit> {
    override fun invoke(message: MessageTextBinder) {
        message.enableLinkClicks()
    }
}
