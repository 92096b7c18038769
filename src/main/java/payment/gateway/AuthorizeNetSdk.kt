package payment.gateway

/**
 * The Authorize.Net Accept SDK client. Implemented by app.payment.AuthorizeNetSdkImpl.
 */
interface AuthorizeNetSdk
