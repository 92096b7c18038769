/*
 * Adds focusChanges() to every View; JvmName lets Java call it as
 * RxFocusChanges.focusChanges(view).
 */
@file:JvmName("RxFocusChanges")

package app.view.focus

import android.view.View
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding4.InitialValueObservable

@CheckResult
public fun View.focusChanges(): InitialValueObservable<Boolean> =
    FocusChangeObservable(this@focusChanges)
