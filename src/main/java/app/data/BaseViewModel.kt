package app.data

import no.a_2
import no.b_2

abstract class BaseViewModel : UserSession {
    /**
     * Every field here is created when the view model is built, so none is ever null.
     */
    val dataSubject: b_2<Any?> = b_2.P()
    val refreshSubject: b_2<Any?> = b_2.P()
    val booleanSubject: b_2<Boolean?> = b_2.P()
    val eventSubject: b_2<Any?> = b_2.P()
    val errorSubject: b_2<Any?> = b_2.P()
    /**
     * Starts at false, so new subscribers see no loading until it is set.
     */
    val loadingState: a_2<Boolean> = a_2.Q(false)
    val progressSubject: b_2<Any?> = b_2.P()
    /**
     * This is a var, unlike the other subjects, so it can be replaced after construction.
     */
    var retrySubject: b_2<Any?> = b_2.P()
    val cancelSubject: b_2<Any?> = b_2.P()

    init {
        // Two more subjects are created here but not kept.
        b_2.P<Any?>()
        b_2.P<Any?>()
    }

    val resultSubject: b_2<Any?> = b_2.P()
    val messageSubject: b_2<Any?> = b_2.P()
    val stateSubject: a_2<Any?> = a_2.P()
    val actionSubject: a_2<Any?> = a_2.P()
    /**
     * Starts at false, so bound views begin disabled.
     */
    val enabledState: a_2<Boolean?> = a_2.Q(false)
}
