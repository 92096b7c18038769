/*
 * Keeps selectedDate and its text in step. A tap opens a DatePickerDialog that starts on the
 * current value. A pick replaces selectedDate and redraws the text as a medium-length date in the
 * default locale. Hosts read selectedDate for the chosen value.
 */
package com.es.CEdev.customViews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A date field: shows the chosen date and, on a tap, lets the user pick another one. The host sets
 * activity before the first tap; selectedDate starts at today.
 */
public class SimpleDateFieldForm extends LinearLayout {

    public Activity activity;
    public Calendar selectedDate = Calendar.getInstance();

    private final TextView dateText;

    public SimpleDateFieldForm(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dateText = new TextView(context);
        addView(dateText);
        // Fills the text during construction, so the field shows today before any pick.
        showDate();
        setOnClickListener(v -> pickDate());
    }

    private void pickDate() {
        // Without an activity, the dialog is built on the view's own context.
        Context context = activity != null ? activity : getContext();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar and DatePicker both count months from 0, so picking 5 March passes
                // month 2 straight through; hour and minute stay those of the moment of picking.
                picked.set(year, month, dayOfMonth);
                // A new Calendar is assigned rather than the old one changed, so a Calendar a
                // caller read earlier keeps its value.
                selectedDate = picked;
                showDate();
            }
        }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDate() {
        dateText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedDate.getTime()));
    }
}
