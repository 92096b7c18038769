package app.alnerix

import android.content.Context
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings

interface DalratroNotifier {
    /**
     * Starts a session for the given dalratro; saveSession, clearSession and resetState take the
     * same arguments.
     */
    fun initSession(context: Context, dalratro: String)
    fun saveSession(context: Context, dalratro: String)
    fun updateNotifications(dalratro: NotificationSettings)
    fun clearSession(context: Context, dalratro: String)
    fun resetState(context: Context, dalratro: String)
    /**
     * Null when no branch information is available.
     */
    fun getBranchInformation(): DataBranchInformation?
}
