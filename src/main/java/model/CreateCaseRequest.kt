/*
 * Holds the case service's fields; the companion invoke builds one from the phone form's eleven
 * nullable values. Required fields turn null into an empty string through orEmpty, while
 * serialNumber, modelNumber and regionCode keep null.
 */
package model

/**
 * A new support case as the case service takes it.
 */
data class CreateCaseRequest(
    val email: String,
    val caseDescription: String,
    val viewName: String,
    val firstName: String,
    val lastName: String,
    val erpAccountNumber: String,
    val companyName: String,
    val serialNumber: String?,
    val modelNumber: String?,
    val phoneNumber: String,
    val regionCode: String?
) {
    /**
     * Example: invoke(null, "Fan noise", ...) gives email "" and caseDescription "Fan noise"; a
     * null address leaves serialNumber null, and a null userId gives phoneNumber "".
     */
    companion object {
        /**
         * The request as the phone form fills it: each argument carries the value its comment
         * names (the user's email in caseDescription, the description in emailId, the account in
         * phoneNumber, the company in accountNumber, the phone in userId, the serial number in
         * address and the model number in postalCode).
         */
        operator fun invoke(
            caseDescription: String?,
            emailId: String?,
            subject: String?,
            firstName: String?,
            lastName: String?,
            phoneNumber: String?,
            accountNumber: String?,
            userId: String?,
            address: String?,
            postalCode: String?,
            regionCode: String?
        ) = CreateCaseRequest(
            email = caseDescription.orEmpty(),
            caseDescription = emailId.orEmpty(),
            viewName = subject.orEmpty(),
            firstName = firstName.orEmpty(),
            lastName = lastName.orEmpty(),
            erpAccountNumber = phoneNumber.orEmpty(),
            companyName = accountNumber.orEmpty(),
            serialNumber = address,
            modelNumber = postalCode,
            phoneNumber = userId.orEmpty(),
            regionCode = regionCode
        )
    }
}
