/*
 * Date picker dialog that opens on today's date and has an extra neutral "Clear" button. A picked
 * date is published through the public dateSubject, which the caller must assign before a date is
 * set. Clear empties a text view in the host activity and resets the stored preview date
 * preferences and AppConfig.lastError.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import subjects.BehaviorSubject2;

import app.config.AppConfig;
import app.util.AppPreferences;

import koin.locator.ServiceLocator;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {

    public DatePickerDialog datePickerDialog;
    public BehaviorSubject2<Calendar> dateSubject;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Clear button is registered with this listener. A chosen date arrives through
        // onDateSet instead.
        if(which == DatePickerDialog.BUTTON_NEUTRAL) {
            // The id falls back to 0 if the argument is missing. The found view is cast and used
            // without a check, so the id must name a TextView in the host activity.
            int showViewID = getArguments().getInt("clearPreviewDate", 0);
            ((TextView) getActivity().findViewById(showViewID)).setText("");
            AppConfig.lastError = "";

            ServiceLocator.get(AppPreferences.class).setShowPreviewDate(getActivity(), "");
            ServiceLocator.get(AppPreferences.class).setPassPreviewDate(getActivity(), false);

        }
    }

    @Nullable @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based and are passed to the dialog unchanged.
        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", this);
        return datePickerDialog;
    }

    @Override public void onDateSet(DatePicker view, int year, int month,int day) {
        final Calendar c = Calendar.getInstance();
        // The month from the dialog is zero-based, like Calendar's, so picking 5 March sets month
        // 2. Fields not set here, such as the time of day, keep their current values.
        c.set(year, month, day);
        dateSubject.onNext(c);

    }
}
