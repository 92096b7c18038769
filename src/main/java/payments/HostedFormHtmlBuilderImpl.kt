/*
 * Produces a page whose script submits a hidden form as soon as it loads. The form posts the
 * HTML-escaped token to the hosted form URL taken from the payment repository.
 */
package payments

import android.text.TextUtils
import payment.domain.PaymentRepository

class HostedFormHtmlBuilderImpl(private val paymentsRepository: PaymentRepository) :
    HostedFormHtmlBuilder {

    /**
     * Fetched from the repository on the first build and reused for every later page from this
     * instance.
     */
    private val formUrlLazy: Lazy<String> = lazy { paymentsRepository.getHostedFormUrl() }

    private val formUrl: String
        get() = formUrlLazy.value

    override fun buildHostedFormHtml(token: String): String = """
            <!DOCTYPE html>
            <html>
            <body>
            <form id="formAuthorizeNetTestPage" action="$formUrl" method="post" name="formAuthorizeNetTestPage">
            <input name="token" type="hidden" value="${TextUtils.htmlEncode(token)}" />
            </form>
            <script type="text/javascript">
            document.getElementById('formAuthorizeNetTestPage').submit()
            </script>
            </body>
            </html>
        """.trimIndent() + "\n"
}
