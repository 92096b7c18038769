package qrpayment.model

/**
 * The QR payment payload of a payment summary response.
 */
typealias QrPaymentData = Data
