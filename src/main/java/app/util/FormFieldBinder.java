/*
 * Binds form widgets to values and listeners: labelled text inputs with optional live validation,
 * spinner rows and a switch row, all drawn in one typeface loaded in the constructor. Text fields
 * go through bindFieldWithValidation, which fills the label and input and subscribes the caller's
 * action to text changes. For email, minimum-length or phone checks it adds a second subscription
 * that toggles an error message and the input's background. Row setups find their widgets by fixed
 * view ids inside a root view, so the root must come from a layout that contains them.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.giveaway.ui.IndicatorListAdapter;
import app.giveaway.ui.TextSpinnerAdapter;
import com.selveno.presentation.R;

import bindings.ObservableSubscriber;

import com.es.CEdev.customViews.InputText;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FormFieldBinder {

    /**
     * Validation modes read by the switch in bindFieldWithValidation; any other number takes the
     * default branch and behaves like VALIDATION_NONE.
     */
    private static final int VALIDATION_NONE = -1;
    private static final int VALIDATION_EMAIL = 0;
    private static final int VALIDATION_MIN_LENGTH = 1;
    private static final int VALIDATION_PHONE = 2;

    /**
     * Used for resource lookups in every bind call; typeface comes from FontLoader at construction
     * and is applied to labels, inputs and row texts.
     */
    private Context context;
    private Typeface typeface;

    public FormFieldBinder(Context context) {
        this.context = context;
        this.typeface = FontLoader.getTypeface(context);
        this.typeface = FontLoader.getTypeface(context);
    }

    // ==================== PUBLIC API ====================

    /**
     * Binds a standard field with no validation.
     * Optionally appends the steelBlue required marker to the label.
     */
    public void bindField(String value, InputText container,
                          TextView errorView, int hintRes, int errorRes,
                          Action1 inputAction, boolean colorLabel) {
        // Delegates with VALIDATION_NONE, so only the caller's action is subscribed and the error
        // view is left untouched.
        bindFieldWithValidation(value, container, errorView, hintRes, errorRes,
                inputAction, colorLabel, VALIDATION_NONE);
    }

    /**
     * Binds a field with optional error validation.
     * validationType: VALIDATION_NONE, VALIDATION_EMAIL,
     *                 VALIDATION_MIN_LENGTH, VALIDATION_PHONE
     */
    public void bindFieldWithValidation(String value, InputText container,
                                        TextView errorView, int hintRes, int errorRes,
                                        Action1<CharSequence> inputAction, boolean colorLabel,
                                        int validationType) {
        // The InputText container exposes its label, edit field and outer layout; the outer layout
        // is searched later for the error background layout.
        TextView label = container.label;
        EditText input = container.input;
        RelativeLayout relativeLayout = container.container;

        String hintText = context.getResources().getString(hintRes);

        // With colorLabel set, the label and the hint both get the hint text followed by the
        // steelBlue required marker; otherwise only the label is set and the input's hint stays as
        // it was.
        if (colorLabel) {
            SpannableStringBuilder coloredLabel = buildColoredLabel(hintText);
            label.setText(coloredLabel);
            input.setHint(coloredLabel);
        } else {
            label.setText(hintText);
        }

        // value must not be null, because its length is used to put the cursor at the end of the
        // text; for "abc" the cursor sits at index 3.
        input.setText(value);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        input.setSelection(value.length());
        applyTypefaceToViews(label, input);
        // The caller's action has its own subscription, so it receives every text change whatever
        // validation is chosen; each validator below adds a separate subscription on the same
        // input.
        ObservableSubscriber.textChanges(input).subscribe(inputAction);

        // Each validating case first sets the error text through configureErrorField, then
        // subscribes a watcher that only switches visibility and background; unknown values fall
        // to default and add nothing.
        switch (validationType) {
        case VALIDATION_EMAIL:
        {
            RelativeLayout errorLayout = configureErrorField(errorView, errorRes, input, relativeLayout);
            // Only the email case changes the input type, to the email-address variation; the
            // other modes keep the existing type.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            ObservableSubscriber.textChanges(input).subscribe(createEmailWatcher(errorView, input, errorLayout));
            break;
        }
        case VALIDATION_MIN_LENGTH:
        {
            RelativeLayout errorLayout = configureErrorField(errorView, errorRes, input, relativeLayout);
            ObservableSubscriber.textChanges(input).subscribe(createMinLengthWatcher(errorView, input, errorLayout));
            break;
        }
        case VALIDATION_PHONE:
        {
            RelativeLayout errorLayout = configureErrorField(errorView, errorRes, input, relativeLayout);
            ObservableSubscriber.textChanges(input).subscribe(createPhoneWatcher(errorView, input, errorLayout));
            break;
        }
        case VALIDATION_NONE:
        default:
            break;
        }
    }

    /**
     * Builds a SpannableStringBuilder with hintText, a space and the required
     * marker string in steelBlue.
     */
    public SpannableStringBuilder buildColoredLabel(String hintText) {
        // The hint and a space are added unstyled, so only the appended marker carries the colour;
        // for the hint "Email" the result is "Email " plus the marker, with the span covering just
        // the marker's characters.
        SpannableStringBuilder coloredLabel = new SpannableStringBuilder();
        coloredLabel.append(hintText);
        coloredLabel.append(" ");

        String requiredText = context.getString(R.string.required);
        SpannableStringBuilder styledRequired = new SpannableStringBuilder(requiredText);
        // The span is set on a separate builder, from index 0 to the marker's length; appending
        // that builder to coloredLabel carries the span across at the shifted offset.
        styledRequired.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.steelBlue)),
                0,
                requiredText.length(),
                0
        );

        coloredLabel.append(styledRequired);
        return coloredLabel;
    }

    /**
     * Sets up a dropdown Spinner with a pre-selected position and listener.
     */
    public void setupSpinner(int selectedIndex, Spinner spinner, List<Object> items,
                             AdapterView.OnItemSelectedListener listener) {
        // selectedIndex must be a valid position in items, since the selection is applied right
        // after the new adapter is set.
        spinner.setAdapter(new IndicatorListAdapter(context, items));
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Sets up a custom TextSpinnerAdapter-based dropdown row.
     */
    public void setupSpinnerRow(int selectedIndex, View root, int labelRes,
                                List<Object> items, AdapterView.OnItemSelectedListener listener,
                                boolean hasError) {
        // root must contain spinnerReason, textViewAction, imageView4 and textError, because each
        // lookup's result is used directly.
        Spinner spinner = (Spinner) root.findViewById(R.id.spinnerReason);
        spinner.setAdapter(new TextSpinnerAdapter(context, items));
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(listener);

        TextView label = (TextView) root.findViewById(R.id.textViewAction);
        label.setText(labelRes);
        applyTypeface(label);

        ImageView arrow = (ImageView) root.findViewById(R.id.imageView4);
        // imageView4 serves as the error indicator here: visible only when hasError is true, and
        // GONE otherwise.
        arrow.setVisibility(hasError ? View.VISIBLE : View.GONE);

        // errorLabel only receives the typeface; its text and visibility are left to the layout or
        // to other code.
        TextView errorLabel = (TextView) root.findViewById(R.id.textError);
        applyTypeface(errorLabel);
    }

    /**
     * Sets up a toggle switch row.
     */
    public void setupSwitchRow(boolean isChecked, View root, int labelRes,
                               CompoundButton.OnCheckedChangeListener listener,
                               boolean extra) {
        // The listener is set before setChecked, so if isChecked differs from the switch's current
        // state, the listener is called during this setup.
        SwitchCompat toggle = (SwitchCompat) root.findViewById(R.id.switchMotorAccess);
        toggle.setOnCheckedChangeListener(listener);
        toggle.setText(labelRes);
        toggle.setChecked(isChecked);

        ((TextView) root.findViewById(R.id.textSwitchDescription)).setVisibility(View.GONE);
        ((ImageView) root.findViewById(R.id.imageView4)).setVisibility(View.GONE);
    }

    /**
     * Sets up a dropdown row from a list of strings.
     */
    public void setupStringSpinner(int selectedIndex, View root, int labelRes,
                                   ArrayList<String> items,
                                   AdapterView.OnItemSelectedListener listener,
                                   boolean hasError) {
        // The strings are copied into a List<Object> because a List<String> cannot be passed where
        // setupSpinnerRow expects List<Object>.
        ArrayList<Object> objectList = new ArrayList<>();
        objectList.addAll(items);
        setupSpinnerRow(selectedIndex, root, labelRes, objectList, listener, hasError);
    }

    // ==================== PRIVATE HELPERS ====================

    /**
     * Prepares the error field UI: sets the error message and returns the error RelativeLayout.
     * The input type is left as it is; only email validation sets its own.
     */
    private RelativeLayout configureErrorField(TextView errorView, int errorRes,
                                               EditText input, RelativeLayout container) {

        // Finds the input_layot view inside the container; the watchers swap its background
        // between input_normal and input_error.
        RelativeLayout layout = (RelativeLayout) container.findViewById(R.id.input_layot);

        // The message text is set once here, while the watcher switches the view's visibility on
        // each text change.
        errorView.setText(errorRes);
        return layout;
    }

    /**
     * Creates a text watcher that shows/hides the error UI based on email validity.
     */
    private Action1<CharSequence> createEmailWatcher(final TextView errorView,
                                                     final EditText input,
                                                     final RelativeLayout errorLayout) {
        // Empty text hides the error, a valid address hides it, and anything else shows it;
        // validity is tested on the input's current text with surrounding spaces trimmed, not on
        // the emitted sequence s.
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                if (s.length() == 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (AppUtils.isValidEmail(input.getText().toString().trim())) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (s.length() > 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_error);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Creates a text watcher that shows/hides the error UI based on minimum length (>3).
     */
    private Action1<CharSequence> createMinLengthWatcher(final TextView errorView,
                                                         final EditText input,
                                                         final RelativeLayout errorLayout) {
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                // Empty text counts as no error, so clearing the field removes the error state.
                if (s.length() == 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (s.length() > 3) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (s.length() > 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_error);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Creates a text watcher that shows/hides the error UI based on AppUtils.isTenDigitNumber.
     */
    private Action1<CharSequence> createPhoneWatcher(final TextView errorView,
                                                     final EditText input,
                                                     final RelativeLayout errorLayout) {
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                // Same three-way rule as the email watcher, with AppUtils.isTenDigitNumber on the
                // trimmed input text deciding validity.
                if (s.length() == 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (AppUtils.isTenDigitNumber(input.getText().toString().trim())) {
                    errorLayout.setBackgroundResource(R.drawable.input_normal);
                    errorView.setVisibility(View.GONE);
                } else if (s.length() > 0) {
                    errorLayout.setBackgroundResource(R.drawable.input_error);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Used for single text views in spinner rows; applyTypefaceToViews does the same for a label
     * and its input together.
     */
    protected void applyTypeface(TextView textView) {
        textView.setTypeface(typeface);
    }

    protected void applyTypefaceToViews(TextView label, EditText input) {
        label.setTypeface(typeface);
        input.setTypeface(typeface);
    }
}
