package payment

import data.models.EncryptedBlob

/**
 * The QR pay merchant credentials as stored: both values encrypted.
 */
class QrPayCredentials(
    val username: EncryptedBlob,
    val transactionKey: EncryptedBlob
)
