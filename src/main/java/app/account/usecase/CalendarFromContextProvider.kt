/*
 * Builds a Calendar from the Android Context held at construction, by asking DateLocaleProvider on
 * every call.
 */
package app.account.usecase

import android.content.Context
import app.config.DateLocaleProvider
import java.util.Calendar

class CalendarFromContextProvider(
    private val context: Context,
    private val utilityInterface: DateLocaleProvider
) : CalendarProvider{
    override fun invoke(): Calendar {
        return utilityInterface.getCalendar(context)
    }
}
