/*
 * Declares an invokable source that returns a Calendar.
 */
package app.account.usecase

import java.util.Calendar

interface CalendarProvider{
    operator fun invoke(): Calendar
}
