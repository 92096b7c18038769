/*
 * Hosts a Jitsi Meet video call whose room is the case id taken from the "q" query parameter of
 * the launching intent's data URI, and reports the call's progress back to that case. onCreate
 * logs analytics, reads the id, builds the conference options, puts them on the activity's own
 * intent and calls initialize(), and then registers a local broadcast receiver. The receiver turns
 * four conference events into localized strings and submits each one as feedback on the case;
 * onDestroy unregisters it. finish leaves the call and opens the rating screen for the same case,
 * flagged as coming from a video conference.
 */
package selveno.raldalix.presentation.ui.conferenceroom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.config.AppConfig
import org.jitsi.meet.sdk.BroadcastEvent
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.koin.android.ext.android.inject
import res.StringResources
import app.services.AnalyticsController
import analytics.Analytics
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportActivity
import java.net.URL

class ConferenceRoomActivity : JitsiMeetActivity() {

    override fun extraInitialize() = true

    /**
     * Assigned in onCreate from the "q" parameter; logCaseComment and finish read it, and reading
     * it before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var salesforceCaseId: String

    /**
     * Kept so that onDestroy can unregister the same instance; it stays null until
     * registerEventReceiver runs.
     */
    private var eventReceiver: BroadcastReceiver? = null

    /**
     * Runs on every onCreate, so a recreated activity logs the call start again.
     */
    private fun trackCallStart() {
        Analytics.trackEvent("Raldalix Video")

        service.logUsageWithFlag ("Raldalix", "Video Call", false)
    }

    /**
     * Depends on salesforceCaseId, which is why the receiver that calls this is registered only
     * after onCreate has assigned the id.
     */
    private fun logCaseComment(message: String) {
        service.submitFeedback (salesforceCaseId, "Raldalix", message)
    }

    private fun registerEventReceiver() {
        val filter = IntentFilter().apply {
            addAction(BroadcastEvent.Type.CONFERENCE_WILL_JOIN.action)
            addAction(BroadcastEvent.Type.CONFERENCE_JOINED.action)
            addAction(BroadcastEvent.Type.PARTICIPANT_LEFT.action)
            addAction(BroadcastEvent.Type.CONFERENCE_TERMINATED.action)
        }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent gives a null event type, which falls into the else branch, so
                // nothing is submitted.
                val event = intent?.let { BroadcastEvent(it) }
                val message = when (event?.type) {
                    BroadcastEvent.Type.CONFERENCE_WILL_JOIN -> getString(StringResources.conferenceWillJoin)
                    BroadcastEvent.Type.CONFERENCE_JOINED -> getString(StringResources.conferenceJoined)
                    BroadcastEvent.Type.PARTICIPANT_LEFT -> getString(StringResources.participantLeft)
                    BroadcastEvent.Type.CONFERENCE_TERMINATED -> getString(StringResources.conferenceTerminated)
                    else -> null
                }
                message?.let { logCaseComment(it) }
            }
        }

        // Stored before registering so onDestroy always has the exact instance that was
        // registered.
        eventReceiver = receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    /**
     * Leaves the conference before the activity finishes, then starts the rating screen with
     * fromVideoConference set to true, so back from that screen goes to the navigation intent
     * rather than returning here.
     */
    override fun finish() {
        // show the rating activity when the call finishes.
        leave()
        super.finish()
        val intent = RateTechnicalSupportActivity.createIntent(applicationContext, salesforceCaseId, true)
        startActivity(intent)
    }

    /**
     * Resolved lazily through Koin on first use, which is trackCallStart in onCreate after
     * super.onCreate, so declaring it below its users is harmless.
     */
    private val service: AnalyticsController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        trackCallStart()

        // A missing data URI or a missing "q" parameter throws and the activity fails to start;
        // for data such as "...?q=abc" the room and the case id both become "abc".
        intent?.data
                ?.getQueryParameter("q")
                ?.also { salesforceCaseId = it }
                ?: throw IllegalArgumentException("q not passed")

        // sets JitsiMeetConferenceOptions.
        val options = JitsiMeetConferenceOptions.Builder()
                .setRoom(salesforceCaseId)
                .setFeatureFlag("pip.enabled", true)
                .setServerURL(URL(AppConfig.extraConfigValue))
                .setWelcomePageEnabled(false) // disable default welcome page.
                .setAudioOnly(false)
                .setVideoMuted(false)
                .setAudioMuted(false)
                .build()

        // The action and the options extra are written to the activity's intent before
        // initialize() is called.
        intent?.action = "org.jitsi.meet.CONFERENCE"
        intent?.putExtra("JitsiMeetConferenceOptions", options)

        initialize()

        /* register to receive broadcast events on the conference state, i.e. joining, joined, participant left, terminated */
        registerEventReceiver ()
    }

    /**
     * Unregisters before super.onDestroy so that no conference event can reach logCaseComment
     * after teardown begins.
     */
    override fun onDestroy() {
        eventReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        eventReceiver = null
        super.onDestroy()
    }

    companion object
}
