package payments

/**
 * Role of the holder of the payments repository (PaymentRepositoryHolder).
 */
interface LoadingController
