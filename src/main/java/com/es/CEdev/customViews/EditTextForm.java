/*
 * Labelled text field that mirrors its content into one field of a Claim, found by reflection from
 * outerFieldName, innerFieldName and, for customer address fields, addressFieldName. Each text
 * change updates the clear button and writes the trimmed text into the claim, parsed to Integer or
 * Double when the target field has that type. It then emits validity on validityChanges and the
 * raw length on lengthChanges. loadValue does the reverse read, while applyInputType and
 * setMinRequiredLength configure the keyboard type and the minimum-length error shown in
 * errorText.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selveno.domain.models.claims.Claim;

import java.lang.reflect.Field;
import java.util.HashMap;

import bindings.ObservableSubscriber;

import actions.ValueAction;

import events.EventSubject;

import rx.Observer;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

public class EditTextForm extends LinearLayout {

    /**
     * Emits (label text, length >= minRequiredLength) after every text change, including when
     * nothing is stored.
     */
    public Observer<Pair<String, Boolean>> validityChanges = EventSubject.create();
    public TextView label;
    public EditText input;
    public ImageButton clearButton;
    public ImageView icon;
    public TextView errorText;
    public View divider;
    /**
     * Casts the payload to HashMap and acts only when it contains isEditable, enabling or
     * disabling the input.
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
    /**
     * Carries the untrimmed text length that drives the minimum-length error in
     * setMinRequiredLength.
     */
    public EventSubject<Integer> lengthChanges = EventSubject.create();
    public Claim claim;
    public String outerFieldName;
    public String innerFieldName;
    public String addressFieldName;
    /**
     * The default of 1 makes any non-empty text valid.
     */
    private int minRequiredLength = 1;

    public EditTextForm(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout.inflate(getContext(), ViewIds.editTextForm, this);
        LinearLayout container = (LinearLayout) findViewById(IdRes.editTextFormContainer);
        label = (TextView) findViewById(IdRes.editTextFormLabel);
        input = (EditText) findViewById(IdRes.editTextFormInput);
        clearButton = (ImageButton) findViewById(IdRes.clearButton);
        // Hidden until the input is focused and has text.
        clearButton.setVisibility(View.GONE);
        icon = (ImageView) findViewById(IdRes.formIcon);
        errorText = (TextView) findViewById(IdRes.editTextFormError);
        divider = findViewById(IdRes.editTextFormDivider);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });

        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Shown only while focused, non-empty and enabled, so a disabled field never
                // offers clearing on focus.
                clearButton.setVisibility(hasFocus && input.getText().length() > 0 && input.isEnabled() ? View.VISIBLE : View.GONE);
            }
        });

        ObservableSubscriber.textChanges(input).subscribe(new ValueAction<CharSequence>() {
            @Override
            public void call(CharSequence input) {

                // Here only text and focus are checked, not the enabled state; the parameter input
                // is the new text, and the outer EditText is reached through EditTextForm.this.
                clearButton.setVisibility(input.toString().length() > 0 && EditTextForm.this.input.isFocused() ? View.VISIBLE : View.GONE);

                String text = null;
                Object object = null;

                // Trimming happens after the length check, so whitespace-only text is stored as an
                // empty string, while empty text stores null.
                if (hasText()) {
                    text = input.toString().trim();
                    object = text;
                }

                // Writes the entered value into the claim field named by outerFieldName / innerFieldName.
                try {
                    // These returns still run the finally block, so validity and length are
                    // emitted even when nothing is written.
                    if (claim == null) return;
                    if (outerFieldName == null && innerFieldName == null) return;

                    // Top-level Claim fields receive the trimmed string without numeric parsing.
                    if (outerFieldName == null) {
                        Field field = claim.getClass().getDeclaredField(innerFieldName);
                        field.set(claim, object);
                    } else {

                        Field outerField = claim.getClass().getDeclaredField(outerFieldName);
                        Field innerField = outerField.getType().getDeclaredField(innerFieldName);

                        // Parses only for boxed Integer or Double fields; e.g. " 42 " becomes
                        // Integer 42, while "4x" fails, is logged and stores null.
                        if (text != null) {
                            try {
                                if (innerField.getType() == Integer.class) {
                                    object = Integer.parseInt(text);
                                } else if (innerField.getType() == Double.class) {
                                    object = Double.parseDouble(text);
                                }
                            } catch (Exception e) {
                                object = null;
                                e.printStackTrace();
                            }
                        }

                        // Which sub-object is written depends only on the outer field's type; a
                        // type outside these five is ignored.
                        if (outerField.getType() == Claim.ClaimUnitDetails.class) {
                            innerField.set(claim.unitDetails, object);
                        } else if (outerField.getType() == Claim.ClaimGeneralDetails.class) {
                            innerField.set(claim.generalDetails, object);
                        } else if (outerField.getType() == Claim.ClaimDetails.class) {
                            innerField.set(claim.claimDetails, object);
                        } else if (outerField.getType() == Claim.ClaimCustomerDetails.class) {
                            // Address fields need a third name: the inner field only selects the
                            // address object, and addressFieldName picks the field inside it.
                            if (innerField.getType() == Claim.ClaimCustomerAddress.class) {
                                Field addressField = innerField.getType().getDeclaredField(addressFieldName);
                                addressField.set(claim.customerDetails.address, object);
                            } else {
                                innerField.set(claim.customerDetails, object);
                            }
                        } else if (outerField.getType() == Claim.ClaimServiceDetails.class) {
                            innerField.set(claim.serviceDetails, object);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // An unknown field name is logged, and the claim keeps its previous value.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } finally {
                    // Told once the value is in the claim: listeners save the claim on another thread.
                    // Validity uses the raw length, so whitespace-only text counts toward
                    // minRequiredLength.
                    validityChanges.onNext(new Pair<String, Boolean>(label.getText().toString(), EditTextForm.this.input.length() >= minRequiredLength));

                    // Uses the callback's untrimmed text length, the same measure as the validity
                    // check.
                    lengthChanges.onNext(input.toString().length());
                }
            }
        });
    }

    private Boolean hasText() {
        // Counts raw characters, so spaces make the field count as having text.
        return input.length() > 0;
    }

    // Reads the claim field named by outerFieldName / innerFieldName into the input.
    public void loadValue() {
        try {
            Object value = null;

            // claim must already be set, since it is dereferenced without a null check.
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
                    if (innerField.getType() == Claim.ClaimCustomerAddress.class) {
                        Field addressField = innerField.getType().getDeclaredField(addressFieldName);
                        value = addressField.get(claim.customerDetails.address);
                    } else {
                        value = innerField.get(claim.customerDetails);
                    }
                } else if (outerField.getType() == Claim.ClaimServiceDetails.class) {
                    value = innerField.get(claim.serviceDetails);
                }
            } else {
                Field innerField = claim.getClass().getDeclaredField(innerFieldName);
                value = innerField.get(claim);
            }

            // Numbers are shown via String.valueOf, e.g. Double 2.5 as "2.5" and Integer 7 as "7";
            // null or other types leave the text unchanged.
            if (value instanceof String) {
                input.setText((String) value);
            } else if (value instanceof Double) {
                input.setText(String.valueOf(value));
            } else if (value instanceof Integer) {
                input.setText(String.valueOf(value));
            }

            // The cursor goes to the end of whatever text the input now holds.
            input.setSelection(input.getText().length());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 is capitalised text, 1 is four-line multi-line text, 2 is integers and 3 is decimals;
     * other values change nothing.
     */
    public void applyInputType(int type, boolean isEditable) {
        switch (type) {
            case 0:
                if (isEditable) {
                    // Sets caps text only when editable.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }
                // A non-editable type 0 keeps whatever input type the layout defined.
                break;
            case 1:
                if (isEditable) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                } else {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
                // Multi-line fields get four lines, lose all input filters such as a length limit,
                // and align text to the start.
                input.setLines(4);
                input.setFilters(new InputFilter[0]);
                input.setGravity(Gravity.START);
                break;
            case 2:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                // The decimal flag only takes effect together with TYPE_CLASS_NUMBER, hence both
                // are combined.
                input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }


    public String getText() {
        // Looks the input up by id on each call rather than using the input field.
        EditText text = findViewById(IdRes.editTextFormInput);
        return text.getText().toString();
    }

    public void setInputType(int inputType) {
        // Always passes isEditable false, so type 0 leaves the input type as the layout set it and
        // type 1 uses sentence capitalisation.
        applyInputType(inputType, false);
    }

    public void setMinRequiredLength(int minRequiredLength) {
        this.minRequiredLength = minRequiredLength;

        // The error is driven by lengthChanges, so it first updates on the next text change, not
        // immediately.
        lengthChanges.subscribe(new ValueAction<Integer>() {
            @Override
            public void call(Integer length) {
                if (length < EditTextForm.this.minRequiredLength) {
                    // The message gets the minimum and the shortfall; e.g. minimum 5 and length 2
                    // give "5" and "3".
                    errorText.setText(String.format(getContext().getString(StringRes.minLengthMessage), String.valueOf(EditTextForm.this.minRequiredLength), String.valueOf(EditTextForm.this.minRequiredLength - length)));
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setText(String text) {
        input.setText(text);
        // Keeps the cursor after the new text.
        input.setSelection(input.length());
    }
}
