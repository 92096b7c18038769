package payments

/**
 * Role of the legacy holder of the payments repository (LegacyPaymentRepositoryHolder).
 */
interface PaymentRepositoryHandle
