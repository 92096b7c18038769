package app.payment

import android.content.Context
import net.authorize.acceptsdk.AcceptSDKApiClient
import payment.gateway.AuthorizeNetSdk

/**
 * AuthorizeNetSdk implementation; by default it uses a sandbox client with a 5 second connection timeout.
 */
class AuthorizeNetSdkImpl(

    context: Context,

    acceptApiClient: AcceptSDKApiClient = AcceptSDKApiClient.Builder(
        context,
        AcceptSDKApiClient.Environment.SANDBOX
    )
        .connectionTimeout(5000)
        .build(),

    ) : AuthorizeNetSdk
