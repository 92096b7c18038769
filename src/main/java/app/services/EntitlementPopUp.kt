/*
 * Tracks a blocking wait on a screen and mirrors it in a BehaviorSubject: true on show, false on
 * hide. show also hides the soft keyboard and turns on the busy indicator of three known activity
 * types. hide turns that indicator off, by default on the activity that the last show stored.
 */
package app.services

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.base.BaseActivity2
import app.base.BaseSearchActivity
import com.selveno.presentation.R
import com.es.CEdev.activities.OnboardActivity
import rx.subjects.BehaviorSubject

class EntitlementPopUp(context: Context) {
    /**
     * Created empty, so subscribers get nothing until the first show or hide; after that each new
     * subscriber gets the latest value at once.
     */
    var waitingSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var activity: Activity? = null
    private var waiting: Boolean = false

    private val waitingTitle: String = context.getString(R.string.entitlement_pop_up_waiting_for_title)
    private val waitingText: String = context.resources.getString(R.string.entitlement_pop_up_waiting_for_text)

    val isWaiting: Boolean
        get() = waiting

    fun show(activity: Activity?) {
        this.activity = activity
        // Emits before the flag changes, so a subscriber that reads isWaiting during this emission
        // still sees false.
        this.waitingSubject.onNext(true)
        this.waiting = true
        // A null activity only sets the waiting state; a missing input service undoes the flag
        // and the subject before it throws.
        val inputService: Any? = activity?.getSystemService("input_method")
        if (inputService != null) {
            (inputService as InputMethodManager).hideSoftInputFromWindow(
                activity!!.window.decorView.getWindowToken(),
                0
            )
            if (activity is BaseActivity2) {
                activity.setProgressVisible(true)
            } else if (activity is BaseSearchActivity) {
                activity.setLoading(true)
            } else if (activity is OnboardActivity) {
                activity.setOverlayVisible(true)
            }

        } else if (activity != null) {
            this.waitingSubject.onNext(false)
            this.waiting = false
            throw NullPointerException("null cannot be cast to non-null type android.view.inputmethod.InputMethodManager")
        }
    }

    /**
     * The default is read at call time, so hide() and dismiss act on whatever show stored last,
     * which may be null.
     */
    fun hide(activity: Activity? = this.activity) {
        this.waitingSubject.onNext(false)
        this.waiting = false
        if (activity is BaseActivity2) {
            activity.setProgressVisible(false)
        } else if (activity is BaseSearchActivity) {
            activity.setLoading(false)
        } else if (activity is OnboardActivity) {
            activity.setOverlayVisible(false)
        }

    }

    fun dismiss() {
        this.hide()
    }

    /**
     * The name the raldalix and curbside screens use for show.
     */
    fun startSpinner(activity: Activity?) = show(activity)

    /**
     * Passes its argument through, so unlike dismiss it never falls back to the stored activity,
     * and null changes no indicator.
     */
    fun stopSpinner(activity: Activity?) = hide(activity)
}
