/*
 * Declares how a token becomes the HTML of a hosted payment form page.
 */
package payments

interface HostedFormHtmlBuilder {
    fun buildHostedFormHtml(token: String): String
}
