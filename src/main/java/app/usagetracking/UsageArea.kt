/*
 * Lists usage areas, each with a label string; multiword labels use underscores, e.g.
 * TERMS_OF_SERVICE is Terms_of_Service.
 */
package app.usagetracking

enum class UsageArea(val label : String) {
    CART("Cart"),
    ACCOUNT("Account"),
    SHOP("Shop"),
    BANNER("Banner"),
    OTHER("Other"),
    PUSH("Push"),
    FAQS("FAQs"),
    TERMS_OF_SERVICE("Terms_of_Service"),
    PRIVACY_POLICY("Privacy_Policy"),
    ACCESSIBILITY("Accessibility")
}
