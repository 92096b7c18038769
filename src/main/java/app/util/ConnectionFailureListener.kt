/*
 * Listens to OkHttp connection events. Whenever a connection attempt fails, it tells the
 * Koin-provided controller to clear its reset flag. The call, address, proxy and exception it
 * receives go unused.
 */
package app.util

import app.services.ContractorAssistController
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import org.koin.java.KoinJavaComponent
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

class ConnectionFailureListener : EventListener() {

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {

        val dealerController: ContractorAssistController = KoinJavaComponent.get(ContractorAssistController::class.java)
        dealerController.clearResetFlag()
    }
}
