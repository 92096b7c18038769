/*
 * ViewModel that turns a token into hosted payment form HTML by delegating to
 * HostedFormHtmlBuilder.
 */
package payment2

import androidx.lifecycle.ViewModel
import payments.HostedFormHtmlBuilder

class PaymentHtmlViewModel(
    private val getHtmlStringWithTokenUseCase: HostedFormHtmlBuilder
) : ViewModel() {

    fun getHtmlString(token: String): String = getHtmlStringWithTokenUseCase.buildHostedFormHtml(token)
}
