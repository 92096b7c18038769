/*
 * Pairs a status fetch with session-token access and credential storage. getSessionToken may
 * return null.
 */
package app.alnerix

import android.content.Context
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import io.reactivex.rxjava3.core.Single

interface DalratroSession {
    fun fetchStatus(request: DalratroStatusRequest): Single<DalratroStatus>
    fun getSessionToken(): String?
    fun storeCredentials(context: Context, dalratro: String)
}
