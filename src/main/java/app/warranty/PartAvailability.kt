package app.warranty

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import app.claims.RheemReplacementPart
import app.util.AppUtils.getColorCompat
import com.selveno.presentation.R
import java.util.Calendar
import java.util.Locale

/**
 * Set the availability text
 */
internal fun setAvailabilityText(context : Context, replacementPart : RheemReplacementPart, tvAvailability : TextView) {
    val qtyAvailableAtBranch = replacementPart.qtyAvailableAtBranch
    val qtyNearby = replacementPart.qtyNearby
    val qtyAllBranches = replacementPart.qtyAllBranches
    // If a part is available at the branch display that
    when {
        // The branches are checked in order, so only the nearest stock source is shown: branch,
        // then nearby, then all branches.
        qtyAvailableAtBranch > 0 -> {
            // The text is the quantity followed by the label, such as "3 In stock" if that is the
            // label.
            tvAvailability.text = String.format("%1s %2s", qtyAvailableAtBranch.toString(), context.getString(
                R.string.warranty_parts_in_stock))
            tvAvailability.setTextColor(getColorCompat(context, R.color.in_stock_new))
        }
        // If a part is not available at the branch, but is available nearby, display that
        qtyNearby > 0 -> {
            tvAvailability.text = String.format("%1s %2s", qtyNearby.toString(), context.getString(
                R.string.warranty_parts_nearby))
            tvAvailability.setTextColor(getColorCompat(context, R.color.nearby_stock_new))
        }
        // If a part is not available at the branch or nearby, but is available on other branches, display that
        qtyAllBranches > 0 -> {
            // The inventory string must take its arguments in this order: in-stock label, total
            // quantity, all-branches label.
            tvAvailability.text = String.format(
                context.getString(R.string.warranty_select_parts_inventory),
                context.getString(R.string.warranty_parts_in_stock),
                qtyAllBranches,
                context.getString(R.string.warranty_parts_all_branches)
            )
            tvAvailability.setTextColor(getColorCompat(context, R.color.available_new))
        }
        // If a part is not available, display that
        else -> {
            tvAvailability.text = context.resources.getString(R.string.warranty_parts_not_available)
            tvAvailability.setTextColor(getColorCompat(context, R.color.not_available_new))
        }
    }
}

private fun notifyDateSelected(getSelectedDate: Function1<Calendar, Unit>, view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
    // Only year, month and day are set, so the hour, minute and second are those of the moment the
    // date is picked.
    val dateSelected = Calendar.getInstance(Locale.getDefault())
    // The month is zero based, as DatePicker and Calendar both use it.
    dateSelected.set(year, month, dayOfMonth)
    getSelectedDate(dateSelected)
}

/**
 * Create a date picker dialog.
 *
 * @param calendar
 * @param activity
 * @param getSelectedDate
 */
internal fun createDatePickerDialog(calendar : Calendar, activity : Activity, getSelectedDate : Function1<Calendar, Unit>): DatePickerDialog {
    // The dialog opens on the date of the given calendar; that calendar is only read, and the
    // picked date arrives as a new Calendar.
    return DatePickerDialog(activity, R.style.date_picker_theme,
        { view, year, month, dayOfMonth ->
            notifyDateSelected(
                getSelectedDate,
                view,
                year,
                month,
                dayOfMonth
            )
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH))
}
