/*
 * Shows a dialog with a date page and a time page in a ViewSwitcher and reports the chosen moment
 * through Listener. Setters are chained before show(), which fills the calendar (with the current
 * time if none was given), records its hour and minute, shows the dialog and then wires the views.
 * The tab buttons flip between pages. Done writes the pickers into the calendar and hands the
 * listener many derived fields; cancel and clear only notify the listener and close. Every
 * dismissal runs reset(), which drops the calendar and restores the 24-hour view, so both must be
 * set again before the next show.
 */
package ui.datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import resources.IdRes;
import app.resources.ViewIds;

public class DateTimePickerDialog implements View.OnClickListener
{
	public interface Listener
	{
		/**
		 * monthNumber is Calendar's zero-based month (January is 0), hour12 maps hour 0 to 12, and
		 * sec comes from the stored calendar, not from the pickers.
		 */
		void onDateTimeSet(Dialog dialog, Calendar calendar, Date date,
		                   int years, String monthFullName, String monthShortName,
		                   int monthNumber, int day, String weekDayFullName, String weekDayShortName,
		                   int hour24, int hour12, int min, int sec, String ampm);

		void onClear();

		void onCancel();
	}

	private Dialog dialog;
	private AppCompatButton dateTabButton;
	private AppCompatButton timeTabButton;
	private ViewSwitcher viewSwitcher;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * When set through setInitialCalendar this is the caller's own object, and pressing done
	 * changes it in place.
	 */
	private Calendar calendar = null;
	private Listener listener = null;
	private boolean use24HourView = true;
	/**
	 * savedHour and savedMinute carry the time from show() into setupViews() and are overwritten
	 * with the picker's values when done is pressed.
	 */
	private int savedHour;
	private int savedMinute;
	private boolean dismissOnSet = true;
	private boolean timeEditable = true;

	public DateTimePickerDialog(Context context, Listener listener)
	{
		this.listener = listener;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ViewIds.dateTimePickerLayout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				// Runs on every kind of close: done, cancel, clear, or Back or a tap outside when
				// the dialog is cancelable.
				reset();
			}
		});
	}

	private String amPmLabel(Calendar c)
	{
		int ampm = c.get(Calendar.AM_PM);
		return (ampm == Calendar.AM) ? "AM" : "PM";
	}

	/**
	 * Maps 0 to 12 and 13 to 23 down to 1 to 11, while 1 to 12 pass through unchanged; for example
	 * 0 gives 12, 12 gives 12 and 15 gives 3.
	 */
	private int to12Hour(int hours)
	{
		int hr = hours;
		if (hr == 0)
			hr = 12;
		else {
			if (hr > 12)
				hr -= 12;
		}
		return hr;
	}

	private String monthName(int month)
	{
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month so a lenient Calendar cannot roll over. On the
		// 31st, setting month 1 (February) would otherwise land in March and return the wrong
		// name.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
		simpleMonthFormat.setCalendar(calendar);
		return simpleMonthFormat.format(calendar.getTime());
	}

	private String shortMonthName(int month)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
		simpleMonthFormat.setCalendar(calendar);
		return simpleMonthFormat.format(calendar.getTime());
	}

	private String dayName(int day)
	{
		Calendar calendar = Calendar.getInstance();
		// Moves to the given weekday within the current week; only the weekday name is formatted,
		// so the date it lands on does not matter.
		calendar.set(Calendar.DAY_OF_WEEK, day);
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		simpleMonthFormat.setCalendar(calendar);
		return simpleMonthFormat.format(calendar.getTime());
	}

	private String shortDayName(int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, day);
		SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("EE", Locale.getDefault());
		simpleMonthFormat.setCalendar(calendar);
		return simpleMonthFormat.format(calendar.getTime());
	}

	private DateTimePickerDialog reset()
	{
		calendar = null;
		use24HourView = true;
		return this;
	}

	private void setupViews()
	{
		dateTabButton = (AppCompatButton) dialog.findViewById(IdRes.dateTabButton);
		timeTabButton = (AppCompatButton) dialog.findViewById(IdRes.timeTabButton);
		dialog.findViewById(IdRes.doneButton).setOnClickListener(this);
		dialog.findViewById(IdRes.cancelButton).setOnClickListener(this);
		dialog.findViewById(IdRes.clearButton).setOnClickListener(this);

		viewSwitcher = (ViewSwitcher) dialog.findViewById(IdRes.viewSwitcher);
		datePicker = (DatePicker) dialog.findViewById(IdRes.datePicker);
		timePicker = (TimePicker) dialog.findViewById(IdRes.timePicker);

		dateTabButton.setOnClickListener(this);
		timeTabButton.setOnClickListener(this);
		// Without an editable time only the date page is offered.
		timeTabButton.setVisibility(timeEditable ? View.VISIBLE : View.GONE);

		timePicker.setIs24HourView(use24HourView);
		timePicker.setCurrentHour(savedHour);
		timePicker.setCurrentMinute(savedMinute);
		// calendar is non-null here only because show() fills it before calling this method;
		// called at any other time, this line would throw NullPointerException.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// Goes through onClick for the date tab, so every show opens on the date page with the
		// date tab disabled.
		dateTabButton.performClick();
	}

	/**
	 * false hides the time page, so only the date can be picked.
	 */
	public DateTimePickerDialog setTimeEditable(boolean timeEditable)
	{
		this.timeEditable = timeEditable;
		return this;
	}

	public DateTimePickerDialog set24HourView(boolean use24HourView)
	{
		this.use24HourView = use24HourView;
		return this;
	}

	/**
	 * Whether Back or a tap outside closes the dialog.
	 */
	public DateTimePickerDialog setCancelable(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
		return this;
	}

	public DateTimePickerDialog setInitialCalendar(Calendar calendar)
	{
		// A null argument is ignored and any calendar already set is kept; the reference itself is
		// stored, with no copy made.
		if (calendar != null) {
			this.calendar = calendar;
			return this;
		}
		return this;
	}

	public void show()
	{
		// A second show() while the dialog is visible does nothing, so the calendar and saved time
		// are not read again.
		if (!dialog.isShowing()) {
			if (calendar == null) calendar = Calendar.getInstance();
			savedHour = calendar.get(Calendar.HOUR_OF_DAY);
			savedMinute = calendar.get(Calendar.MINUTE);
			dialog.show();
			setupViews();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == IdRes.dateTabButton) {
			// The disabled tab marks the page on screen, and the other tab stays pressable.
			timeTabButton.setEnabled(true);
			dateTabButton.setEnabled(false);
			// The check means showPrevious only runs when the time page is on screen, so a
			// repeated tap cannot move past the date page.
			if (viewSwitcher.getCurrentView() != datePicker) viewSwitcher.showPrevious();
		}
		else if (id == IdRes.timeTabButton)
		{
			timeTabButton.setEnabled(false);
			dateTabButton.setEnabled(true);
			if (viewSwitcher.getCurrentView() == datePicker) viewSwitcher.showNext();
		}
		else if (id == IdRes.doneButton)
		{
			if (listener != null) {
				int month = datePicker.getMonth();
				int year = datePicker.getYear();
				int day = datePicker.getDayOfMonth();
				// getHour and getMinute exist only from API 23; older releases fall back to
				// getCurrentHour and getCurrentMinute.
				if (Build.VERSION.SDK_INT >= 23) {
					savedHour = timePicker.getHour();
					savedMinute = timePicker.getMinute();
				}
				else {
					savedHour = timePicker.getCurrentHour();
					savedMinute = timePicker.getCurrentMinute();
				}
				// set() leaves seconds and milliseconds untouched, so sec reports what the
				// calendar already held, such as the seconds of the moment show() called
				// Calendar.getInstance().
				calendar.set(year, month, day, savedHour, savedMinute);
				listener.onDateTimeSet(dialog, calendar, calendar.getTime(),
						calendar.get(Calendar.YEAR),
						monthName(calendar.get(Calendar.MONTH)),
						shortMonthName(calendar.get(Calendar.MONTH)),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH),
						dayName(calendar.get(Calendar.DAY_OF_WEEK)),
						shortDayName(calendar.get(Calendar.DAY_OF_WEEK)),
						calendar.get(Calendar.HOUR_OF_DAY),
						to12Hour(calendar.get(Calendar.HOUR_OF_DAY)),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND),
						amPmLabel(calendar));
			}

			// Reached even with no listener; in that case the calendar is left unchanged and the
			// dialog just closes, which triggers reset().
			if (dialog.isShowing() && dismissOnSet) dialog.dismiss();
		}
		else if (id == IdRes.cancelButton)
		{
			// The listener runs before dismiss, so it sees the dialog still showing and the
			// calendar not yet reset.
			if (listener != null) listener.onCancel();
			if (dialog.isShowing()) dialog.dismiss();
		}
		else if (id == IdRes.clearButton)
		{
			if (listener != null) listener.onClear();
			if (dialog.isShowing()) dialog.dismiss();
		}
	}
}
