/*
 * Date field that binds one date string of a Claim, found by reflection from outerFieldName and
 * innerFieldName, to an EditText filled from a date picker. Callers set activity, claim and the
 * field names, and loadValue copies the stored API date into the input in display format. Touching
 * the input opens a DatePickerDialog whose chosen date is written as text. Each text change then
 * reports validity through validityChanges and writes the ISO form of the text back into the
 * claim. editableListener lets an external map toggle whether the input can be used.
 */
package com.es.CEdev.customViews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selveno.domain.models.claims.Claim;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

import bindings.ObservableSubscriber;

import actions.ValueAction;

import events.EventSubject;

import rx.Observer;

import app.util.AppUtils;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

public class DateFieldForm extends LinearLayout {
    public TextView label;
    public EditText input;
    public ImageView icon;
    public Activity activity;
    public Claim claim;
    public String outerFieldName;
    public String innerFieldName;
    /**
     * Emits (label text, valid) on every text change, before the claim is updated.
     */
    public Observer<Pair<String, Boolean>> validityChanges = EventSubject.create();
    /**
     * Expects a HashMap; a map without the isEditable key leaves the input as it is.
     */
    public ValueAction<? super Object> editableListener = new ValueAction<Object>() {
        @Override
        public void call(Object object) {
            HashMap editable = (HashMap) object;
            if (editable.containsKey("isEditable")) {
                boolean isEditable = (boolean) editable.get("isEditable");
                input.setEnabled(isEditable);
                input.setClickable(isEditable);
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Opens the picker on finger release only; returning true consumes every touch event,
            // so the EditText's own touch handling never runs.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                createDatePicker(v).show();
            }
            return true;
        }
    };


    public DateFieldForm(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout.inflate(getContext(), ViewIds.dateFieldForm, this);
        LinearLayout container = (LinearLayout) findViewById(IdRes.dateFieldContainer);
        label = (TextView) findViewById(IdRes.dateFieldLabel);
        input = (EditText) findViewById(IdRes.dateFieldInput);
        icon = (ImageView) findViewById(IdRes.formIcon);

        input.setOnTouchListener(touchListener);

        ObservableSubscriber.textChanges(input).subscribe(new ValueAction<CharSequence>() {
            @Override
            public void call(CharSequence input) {
                // hasValidInput reads the EditText field, while the callback parameter named
                // input, used below, is the new text.
                validityChanges.onNext(new Pair<String, Boolean>(label.getText().toString(), hasValidInput()));
                // Stays null when the text is empty, equals the no-date placeholder, or activity
                // is unset, so clearing the field stores null in the claim.
                String formattedInput = null;
                if (hasValidInput()) {
                    formattedInput = AppUtils.localizedDateToIso(activity, input.toString());
                }
                // Writes the date into the claim field named by outerFieldName / innerFieldName.
                try {
                    if (claim != null && (outerFieldName != null || innerFieldName != null)) {
                        // The outer field's type only selects which claim sub-object receives the
                        // value; an outer type outside the five listed leaves the claim unchanged.
                        if (outerFieldName != null) {
                            Field outerField = claim.getClass().getDeclaredField(outerFieldName);
                            Field innerField = outerField.getType().getDeclaredField(innerFieldName);
                            if (outerField.getType() == Claim.ClaimUnitDetails.class) {
                                innerField.set(claim.unitDetails, formattedInput);
                            } else if (outerField.getType() == Claim.ClaimGeneralDetails.class) {
                                innerField.set(claim.generalDetails, formattedInput);
                            } else if (outerField.getType() == Claim.ClaimDetails.class) {
                                innerField.set(claim.claimDetails, formattedInput);
                            } else if (outerField.getType() == Claim.ClaimCustomerDetails.class) {
                                innerField.set(claim.customerDetails, formattedInput);
                            } else if (outerField.getType() == Claim.ClaimServiceDetails.class) {
                                innerField.set(claim.serviceDetails, formattedInput);
                            }
                        } else {
                            // Without an outer name, the inner name is looked up directly on
                            // Claim.
                            Field field = claim.getClass().getDeclaredField(innerFieldName);
                            field.set(claim, formattedInput);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // A missing field name is only logged, and the claim keeps its old value.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Boolean hasValidInput() {
        // Valid means activity is set and the text is neither empty nor the localized no-date
        // placeholder.
        return activity != null && !input.getText().toString().isEmpty() && !input.getText().toString().equals(activity.getResources().getString(StringRes.noDateText));
    }

    private DatePickerDialog createDatePicker(View anchorView) {
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker supplies a zero-based month, as Calendar.set expects; the time of day
                // stays at the current time.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                // Setting the text triggers the text change subscription, which converts and
                // stores the date.
                if (anchorView instanceof EditText) {
                    ((EditText) anchorView).setText(AppUtils.formatDateCalendar(calendar));
                } else if (anchorView instanceof TextView) {
                    ((TextView) anchorView).setText(AppUtils.formatDateCalendar(calendar));
                }
            }
        };

        // The picker opens on today's date, not on the date already in the field.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // activity must be set beforehand, since it is the dialog's context.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, onDateSetListener, year, monthOfYear, dayOfMonth);

        return datePickerDialog;
    }

    // Reads the claim field named by outerFieldName / innerFieldName into the input.
    public void loadValue() {
        try {
            Object value = null;
            // claim must be non-null here, since it is dereferenced without the check the write
            // path has.
            if (outerFieldName != null) {
                Field outerField = claim.getClass().getDeclaredField(outerFieldName);
                Field innerField = outerField.getType().getDeclaredField(this.innerFieldName);
                if (outerField.getType() == Claim.ClaimUnitDetails.class) {
                    value = innerField.get(claim.unitDetails);
                } else if (outerField.getType() == Claim.ClaimGeneralDetails.class) {
                    value = innerField.get(claim.generalDetails);
                } else if (outerField.getType() == Claim.ClaimDetails.class) {
                    value = innerField.get(claim.claimDetails);
                } else if (outerField.getType() == Claim.ClaimCustomerDetails.class) {
                    value = innerField.get(claim.customerDetails);
                } else if (outerField.getType() == Claim.ClaimServiceDetails.class) {
                    value = innerField.get(claim.serviceDetails);
                }
            } else {
                Field innerField = claim.getClass().getDeclaredField(innerFieldName);
                value = innerField.get(claim);
            }

            // Only String values are shown, converted from the API format for display; any other
            // value, or null, leaves the input unchanged.
            if (value instanceof String) {
                input.setText(AppUtils.formatApiDate(getContext(), (String) value));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        // Reads the dateFieldInput held in input.
        EditText text = input;
        return text.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
        // Moves the cursor to the end of the new text.
        input.setSelection(input.length());
    }
}
