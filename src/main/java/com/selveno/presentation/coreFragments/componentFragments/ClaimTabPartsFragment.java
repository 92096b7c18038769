/*
 * Builds and runs the parts tab of a claim form, with one editable row per entry in
 * claim.partsDetailsList. onCreateView inflates the layout and calls populateRows, which calls
 * addPartRow for each stored part, or for one blank part when there are none. Each row writes its
 * field text straight back into its ClaimPartsDetails object and calls validationAction, which
 * publishes the tab's fill state on statusSubject. Rows react to shared subjects: the replacement
 * toggle, the part count, the editable state and read-only mode. claim, statusSubject and
 * editableStateSubject are public and must be set before the view is created, since row setup and
 * validation use them.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.supersedes.Supersedes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import subjects.BehaviorSubject2;

import kotlin.Unit;

import app.util.AppUtils;
import app.util.FontLoader;
import app.util.MaterialDialogs;

import app.domain.FillState;
import app.domain.TabType;

import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.functional.Function0;

import rx.functions.Action1;

import bindings.ObservableSubscriber;

import autocomplete.AutoCompleteAdapter;

import app.giveaway.ui.TextSpinnerAdapter;

import app.services.PartsListController;

import koin.locator.ServiceLocator;

public class ClaimTabPartsFragment
extends BaseFragment {
    private Activity activity;
    /**
     * Points at the replacement part number field of the first row built (partCount == 1), so
     * replacementMpnResultAction has a single field to fill.
     */
    public AutoCompleteTextView replacementMpnInput;
    /**
     * Emits HashMap states; each row reads the "isEditable" key and applies it to the whole parts
     * container.
     */
    public BehaviorSubject2<Object> editableStateSubject;
    /**
     * Receives (TabType.PARTS, FillState) pairs from validationAction whenever a field, the toggle
     * or the row count changes.
     */
    public BehaviorSubject2<Object> statusSubject;
    /**
     * The claim whose partsDetailsList the rows edit in place; rows keep references to its detail
     * objects, not copies.
     */
    public Claim claim;
    private LinearLayout partsContainer;
    private ScrollView scrollView;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Replacement on or off; every row subscribes, and since it is a BehaviorSubject a row added
     * later gets the last value at once.
     */
    private BehaviorSubject<Boolean> replacementToggleSubject;
    /**
     * Carries the new row count after an add or remove, so each row can refresh its label and
     * remove button.
     */
    private BehaviorSubject<Integer> partCountSubject;
    /**
     * Number of rows on screen; it goes up in addPartRow and down in removePartRow, and the remove
     * button only acts while it is above 1.
     */
    private int partCount;
    /**
     * Read-only mode: true hides the failed part number, the failed serial and the add button, and
     * expands the optional fields in every row.
     */
    public BehaviorSubject<Boolean> readOnlySubject;
    public BehaviorSubject<Boolean> userVisibleSubject;
    private Typeface typeface;
    /**
     * 1 while the replacement toggle is on, else 0; it decides whether install date and price
     * count in isAllComplete and isAllEmpty.
     */
    private int installDateRequired = 0;
    /**
     * Holds the subscription for at most one supersedes lookup, because it is cleared before each
     * new one is added.
     */
    private CompositeSubscription supersedesSubscriptions = new CompositeSubscription();
    /**
     * The argument is ignored, so callers such as the toggle and removePartRow pass "" just to
     * force a re-check.
     */
    private Action1<Object> validationAction = new Action1<Object>(){

        @Override
        public void call(Object object) {
            // Completeness is checked before emptiness, so a state that passes both tests, such as
            // an empty parts list, is reported as COMPLETED.
            if (ClaimTabPartsFragment.this.isAllComplete()) {
                ClaimTabPartsFragment.this.statusSubject.onNext(new Pair<>(TabType.PARTS, FillState.COMPLETED));
            } else if (ClaimTabPartsFragment.this.isAllEmpty()) {
                ClaimTabPartsFragment.this.statusSubject.onNext(new Pair<>(TabType.PARTS, FillState.EMPTY));
            } else {
                ClaimTabPartsFragment.this.statusSubject.onNext(new Pair<>(TabType.PARTS, FillState.INCOMPLETE));
            }
        }
    };
    /**
     * Public entry point for the replacement switch; it only forwards the value, and each row's
     * subscriber does the showing and hiding.
     */
    public Action1<Boolean> replacementToggleAction = new Action1<Boolean>(){

        @Override
        public void call(Boolean replacementOn) {
            ClaimTabPartsFragment.this.replacementToggleSubject.onNext(replacementOn);
        }
    };
    /**
     * Passed to the model-number warning dialog; when invoked it switches read-only mode on for
     * every row.
     */
    private Function0<Unit> dismissAction = new Function0<Unit>(){

        @Override
        public Unit invoke() {
            ClaimTabPartsFragment.this.readOnlySubject.onNext(true);
            return null;
        }
    };

    public ClaimTabPartsFragment() {
        this.partCount = 0;
        this.readOnlySubject = BehaviorSubject.create();
        this.userVisibleSubject = BehaviorSubject.create();
    }

    /**
     * Shared by every date field created by createDateField, so one listener serves all rows.
     */
    View.OnTouchListener dateTouchListener = new View.OnTouchListener(){

        public boolean onTouch(View view, MotionEvent event) {
            // 1 is MotionEvent.ACTION_UP, so the picker opens when the finger lifts, not once per
            // move event.
            if (1 == event.getAction()) {
                ClaimTabPartsFragment.this.createDatePickerDialog(view).show();
            }
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // itself.
            return false;
        }
    };

    /**
     * Fills the first row's replacement field with a part number found elsewhere and puts the
     * cursor at the end.
     */
    public Action1<String> replacementMpnResultAction = new Action1<String>(){

        @Override
        public void call(String mpn) {
            AutoCompleteTextView input = ClaimTabPartsFragment.this.replacementMpnInput;
            if (input != null && mpn != null) {
                input.setText(mpn);
                ClaimTabPartsFragment.this.replacementMpnInput.setSelection(mpn.length());
            }
            // Runs even when no field exists: a non-null result turns read-only mode on, and a
            // null one turns it off.
            ClaimTabPartsFragment.this.readOnlySubject.onNext(mpn != null);
        }
    };

    static {
        ClaimTabPartsFragment.class.toString();
    }

    /**
     * Wires up one included autocomplete field: label, hint, font, an icon shown only when
     * showDivider is true, and a clear button.
     */
    private AutoCompleteTextView createAutoCompleteField(View view, boolean showDivider, String label, String hint) {
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)view.findViewById(IdRes.autocomplete_input);
        ((ImageView)view.findViewById(IdRes.field_icon)).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        TextView tv = (TextView)view.findViewById(IdRes.autocomplete_label);
        tv.setText(label);
        autoCompleteTextView.setHint(hint);
        this.applyTypeface(tv, autoCompleteTextView);
        ImageButton clearBtn = (ImageButton)view.findViewById(IdRes.clear_button);
        clearBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                autoCompleteTextView.setText("");
            }
        });
        ObservableSubscriber.textChanges(autoCompleteTextView).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                // The clear button shows only when the text is non-empty and the field has focus;
                // this is checked only on text changes, not on focus changes.
                clearBtn.setVisibility(!(charSequence.toString().length() <= 0 || !autoCompleteTextView.isFocused()) ? View.VISIBLE : View.GONE);
            }
        });
        return autoCompleteTextView;
    }

    /**
     * Date fields have no clear button; they get the shared touch listener, so a date is picked
     * from a dialog.
     */
    private EditText createDateField(View view, boolean showDivider, String label, String hint) {
        EditText editText = (EditText)view.findViewById(IdRes.date_input);
        ((ImageView)view.findViewById(IdRes.field_icon)).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        TextView tv = (TextView)view.findViewById(IdRes.date_label);
        tv.setText(label);
        editText.setHint(hint);
        this.applyTypeface(tv, editText);
        editText.setOnTouchListener(this.dateTouchListener);
        return editText;
    }

    /**
     * Used for invoice, serial and price fields, all with a clear button.
     */
    private EditText createUpperCaseField(View view, boolean showDivider, String label, String hint) {
        EditText editText = (EditText)view.findViewById(IdRes.text_input);
        ((ImageView)view.findViewById(IdRes.field_icon)).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        TextView tv = (TextView)view.findViewById(IdRes.text_label);
        tv.setText(label);
        editText.setHint(hint);
        // setFilters replaces any filters already on the field, so AllCaps is the only one, and
        // typed letters are stored in upper case.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.applyTypeface(tv, editText);
        ImageButton clearBtn = (ImageButton)view.findViewById(IdRes.clear_button);
        clearBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                editText.setText("");
            }
        });
        ObservableSubscriber.textChanges(editText).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                clearBtn.setVisibility(!(charSequence.toString().length() <= 0 || !editText.isFocused()) ? View.VISIBLE : View.GONE);
            }
        });
        return editText;
    }

    /**
     * Builds one part row bound to claimPartsDetails, or to a new detail object when it is null,
     * and adds the row to partsContainer. Each field's text-change subscriber writes the details
     * object and re-runs validation. The row also subscribes to the shared subjects, so later
     * toggle, count, editable and read-only changes reach it.
     */
    private void addPartRow(final Claim.ClaimPartsDetails claimPartsDetails) {
        // Counted before anything else, so the label check below sees 1 for the first row built.
        ++this.partCount;
        final Claim.ClaimPartsDetails details = claimPartsDetails != null ? claimPartsDetails : new Claim.ClaimPartsDetails();
        // Only a new blank part is appended to the claim; a passed-in part is assumed to be in the
        // list already.
        if (claimPartsDetails == null) {
            if (this.claim.partsDetailsList == null) {
                this.claim.partsDetailsList = new ArrayList<>();
            }
            this.claim.partsDetailsList.add(details);
        }
        final LinearLayout partLayout = new LinearLayout(this.activity);
        partLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        partLayout.setOrientation(LinearLayout.HORIZONTAL);
        View partView = this.inflater.inflate(ViewIds.item_claim_part, partLayout, false);
        final View failedMpnView = partView.findViewById(IdRes.failed_mpn_field);
        final AutoCompleteTextView failedMpnField = this.createAutoCompleteField(failedMpnView, true, this.getString(StringRes.failed_part_number), this.getString(StringRes.failed_part_number));
        final TextView failedMpnLabel = (TextView)failedMpnView.findViewById(IdRes.autocomplete_label);
        // The first row built gets the primary label and hint, later ones the "next" wording;
        // partCountSubject refreshes these by list position after adds and removals.
        failedMpnLabel.setText(this.partCount == 1 ? StringRes.failed_part_number : StringRes.failed_part_number_next);
        failedMpnField.setHint(this.partCount == 1 ? StringRes.failed_part_number_hint : StringRes.failed_part_number_next_hint);
        String str = details.failedItemMpn;
        final AutoCompleteTextView ac = failedMpnField;
        if (str == null) {
            str = "";
        }
        ac.setText(str);
        failedMpnField.setSelection(failedMpnField.getText().length());
        failedMpnField.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // On leaving the field the number is normalized, written back, and, if
                    // non-empty, looked up for supersedes; setText here also fires the text-change
                    // handler below, which hides any old suggestion.
                    details.failedItemMpn = AppUtils.normalizePartNumber(failedMpnField.getText().toString());
                    failedMpnField.setText(details.failedItemMpn);
                    failedMpnField.setSelection(failedMpnField.getText().length());
                    if (details.failedItemMpn != null && !details.failedItemMpn.isEmpty()) {
                        PartsListController plc = ServiceLocator.get(PartsListController.class);
                        // Only the latest lookup's row listens: earlier handlers, of this row or
                        // another, are dropped, and the result the subject replays from an earlier
                        // lookup is skipped.
                        supersedesSubscriptions.clear();
                        supersedesSubscriptions.add(plc.supersedesSubject.skip(plc.supersedesSubject.hasValue() ? 1 : 0).subscribe(new Action1<Object>(){

                            @Override
                            public void call(Object result) {
                                Supersedes supersedes = (Supersedes)result;
                                // The suggestion is shown only when there is at least one
                                // superseding entry and the failed field is still non-empty when
                                // the result arrives; only the first entry is used.
                                if (supersedes.data.supersededBy.size() > 0 && !failedMpnField.getText().toString().isEmpty()) {
                                    String supersede = supersedes.data.supersededBy.get(0).replacementProductNum;
                                    View replMpnView = partView.findViewById(IdRes.replacement_mpn_field);
                                    TextView supersedesButtonView = (TextView)replMpnView.findViewById(IdRes.supersedes_layout).findViewById(IdRes.supersedes_button);
                                    // The button text is the prefix, a space, then the number; the
                                    // button's click handler strips that prefix again.
                                    supersedesButtonView.setText(ClaimTabPartsFragment.this.getHostActivity().getResources().getString(StringRes.supersedes_prefix) + " " + supersede);
                                    partView.findViewById(IdRes.replacement_mpn_field).findViewById(IdRes.supersedes_layout).setVisibility(View.VISIBLE);
                                }
                            }
                        }));
                        // The request is made only after subscribing, so its reply reaches the
                        // handler above.
                        plc.requestSupersedesHistory(details.failedItemMpn);
                    }
                }
            }
        });
        ObservableSubscriber.textChanges(failedMpnField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                // Each edit stores the normalized number and hides the supersedes suggestion, so a
                // suggestion for an earlier number never stays on screen.
                String mpn = AppUtils.normalizePartNumber(charSequence.toString());
                details.failedItemMpn = mpn;
                partView.findViewById(IdRes.replacement_mpn_field).findViewById(IdRes.supersedes_layout).setVisibility(View.GONE);
            }
        });
        // Validation is a separate subscriber, added after the storing one, so the details are
        // current when completeness is checked.
        ObservableSubscriber.textChanges(failedMpnField).subscribe(this.validationAction);
        AutoCompleteAdapter mpnAdapter = new AutoCompleteAdapter(this.activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mpnAdapter.attachTo(failedMpnField);
        failedMpnField.setAdapter(mpnAdapter);
        final View replInstallView = partView.findViewById(IdRes.install_date_field);
        final EditText replInstallField = this.createDateField(replInstallView, true, this.getString(StringRes.install_date), this.getString(StringRes.date_hint));
        // The stored install date is in API form and is formatted for display; the change handler
        // below turns display text back into storage form.
        replInstallField.setText(details.failedPartInstallDate != null ? AppUtils.formatApiDate(this.getHostActivity(), details.failedPartInstallDate) : "");
        ObservableSubscriber.textChanges(replInstallField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                String str = AppUtils.toStorageDate(ClaimTabPartsFragment.this.getHostActivity(), charSequence.toString());
                // An empty storage string is stored as null, which keeps the date counting as
                // missing for validation.
                details.failedPartInstallDate = str.length() <= 0 ? null : str;
            }
        });
        ObservableSubscriber.textChanges(replInstallField).subscribe(this.validationAction);
        final View replAmtView = partView.findViewById(IdRes.replacement_price_field);
        final EditText replAmtField = this.createUpperCaseField(replAmtView, true, this.getString(StringRes.replacement_part_price), this.getString(StringRes.replacement_part_price));
        replAmtField.setText(details.replacementPartPrice != null ? String.valueOf(details.replacementPartPrice) : "");
        // The price field accepts decimals, but it is parsed with Integer.valueOf below.
        replAmtField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ObservableSubscriber.textChanges(replAmtField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                try {
                    // Empty text clears the price to null; text such as "12.50" throws
                    // NumberFormatException, which is caught, so the price keeps its last good
                    // value.
                    details.replacementPartPrice = charSequence.toString().length() > 0 ? Integer.valueOf(charSequence.toString()) : null;
                }
                catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        });
        ObservableSubscriber.textChanges(replAmtField).subscribe(this.validationAction);
        // A toggle change sets the flag, re-validates and then shows or hides this row's install
        // date and price fields.
        this.replacementToggleSubject.subscribe(new Action1<Boolean>(){

            @Override
            public void call(Boolean replacementOn) {
                ClaimTabPartsFragment.this.installDateRequired = replacementOn != false ? 1 : 0;
                ClaimTabPartsFragment.this.validationAction.call("");
                replInstallView.setVisibility(replacementOn != false ? View.VISIBLE : View.GONE);
                replAmtView.setVisibility(replacementOn == false ? View.GONE : View.VISIBLE);
            }
        });
        // Both fields start hidden; this runs after the subscription above, so they become visible
        // on the toggle's next emission.
        replInstallView.setVisibility(View.GONE);
        replAmtView.setVisibility(View.GONE);
        final View replMpnView = partView.findViewById(IdRes.replacement_mpn_field);
        final AutoCompleteTextView replMpnField = this.createAutoCompleteField(replMpnView, true, this.getString(StringRes.replacement_part_number), this.getString(StringRes.replacement_part_number));
        String replacementMpn = details.replacementPartMpn;
        if (replacementMpn == null) {
            replacementMpn = "";
        }
        replMpnField.setText(replacementMpn);
        replMpnField.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    details.replacementPartMpn = AppUtils.normalizePartNumber(replMpnField.getText().toString());
                    replMpnField.setText(details.replacementPartMpn);
                    replMpnField.setSelection(replMpnField.getText().length());
                    // Warns when the replacement number equals the unit's model number, ignoring
                    // case, and the warranty type doesn't contain "unit"; for example model "ab12"
                    // with replacement "AB12" on a parts warranty shows the alert.
                    if (ClaimTabPartsFragment.this.claim.unitDetails.modelNumber != null && !ClaimTabPartsFragment.this.claim.unitDetails.modelNumber.isEmpty() && ClaimTabPartsFragment.this.claim.unitDetails.modelNumber.equalsIgnoreCase(details.replacementPartMpn) && !ClaimTabPartsFragment.this.claim.generalDetails.warrantyType.contains("unit")) {
                        MaterialDialogs.showAlert(ClaimTabPartsFragment.this.activity, StringRes.model_number_as_part_warning, StringRes.dialog_positive, StringRes.dialog_negative, ClaimTabPartsFragment.this.dismissAction);
                    }
                }
            }
        });
        ObservableSubscriber.textChanges(replMpnField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                String mpn = AppUtils.normalizePartNumber(charSequence.toString());
                details.replacementPartMpn = mpn;
            }
        });
        ObservableSubscriber.textChanges(replMpnField).subscribe(this.validationAction);
        // Only the first row built becomes the target of replacementMpnResultAction.
        if (this.partCount == 1) {
            this.replacementMpnInput = replMpnField;
        }
        ((TextView)replMpnView.findViewById(IdRes.supersedes_label)).setTypeface(this.typeface);
        TextView supersedesBtn = (TextView)replMpnView.findViewById(IdRes.supersedes_button);
        supersedesBtn.setTypeface(this.typeface);
        supersedesBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // If the button reads the prefix followed by " ABC123", removing the prefix leaves
                // " ABC123", and trim gives "ABC123" for the replacement field.
                String str = supersedesBtn.getText().toString().replace(ClaimTabPartsFragment.this.getHostActivity().getResources().getString(StringRes.supersedes_prefix), "");
                replMpnField.setText(str.trim());
                replMpnField.setSelection(replMpnField.getText().length());
            }
        });
        AutoCompleteAdapter replAdapter = new AutoCompleteAdapter(this.activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        replAdapter.attachTo(replMpnField);
        replMpnField.setAdapter(replAdapter);
        final View invoiceView = partView.findViewById(IdRes.invoice_number_field);
        final EditText invoiceField = this.createUpperCaseField(invoiceView, true, this.getString(StringRes.replacement_invoice_number), this.getString(StringRes.replacement_invoice_number));
        String invoiceNumber = details.replacementInvoiceNumber;
        if (invoiceNumber == null) {
            invoiceNumber = "";
        }
        invoiceField.setText(invoiceNumber);
        // Invoice and serial numbers are stored as typed, not normalized; the AllCaps filter
        // already made them upper case.
        ObservableSubscriber.textChanges(invoiceField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                String str = charSequence.toString();
                details.replacementInvoiceNumber = str;
            }
        });
        ObservableSubscriber.textChanges(invoiceField).subscribe(this.validationAction);
        final View failedSerialView = partView.findViewById(IdRes.failed_serial_field);
        final EditText failedSerialField = this.createUpperCaseField(failedSerialView, false, this.getString(StringRes.failed_serial_number), this.getString(StringRes.failed_serial_number));
        String failedSerial = details.failedSerialNumber;
        if (failedSerial == null) {
            failedSerial = "";
        }
        failedSerialField.setText(failedSerial);
        ObservableSubscriber.textChanges(failedSerialField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                String str = charSequence.toString();
                details.failedSerialNumber = str;
            }
        });
        ObservableSubscriber.textChanges(failedSerialField).subscribe(this.validationAction);
        final View replacementSerialView = partView.findViewById(IdRes.replacement_serial_field);
        final EditText replacementSerialField = this.createUpperCaseField(replacementSerialView, false, this.getString(StringRes.replacement_serial_number), this.getString(StringRes.replacement_serial_number));
        String replacementSerial = details.replacementSerialNumber;
        if (replacementSerial == null) {
            replacementSerial = "";
        }
        replacementSerialField.setText(replacementSerial);
        ObservableSubscriber.textChanges(replacementSerialField).subscribe(new Action1<CharSequence>(){

            @Override
            public void call(CharSequence charSequence) {
                String str = charSequence.toString();
                details.replacementSerialNumber = str;
            }
        });
        ObservableSubscriber.textChanges(replacementSerialField).subscribe(this.validationAction);
        View qtyView = partView.findViewById(IdRes.quantity_field);
        TextView qtyLabel = (TextView)qtyView.findViewById(IdRes.quantity_label);
        qtyLabel.setText(StringRes.quantity);
        qtyLabel.setTypeface(this.typeface);
        ArrayList<String> options = new ArrayList<String>();
        String[] numArr = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        options.addAll(Arrays.asList(numArr));
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(this.activity, options);
        Spinner qtySpinner = (Spinner)qtyView.findViewById(IdRes.quantity_spinner);
        // The spinner lists "1" to "10", so position i means quantity i + 1; a stored quantity of
        // 3 should select position 2. This selection is applied after the adapter is set.
        qtySpinner.setAdapter(adapter);
        qtySpinner.setSelection(details.failedQty != null ? details.failedQty - 1 : 0);
        qtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l2) {
                // Position i is quantity i + 1, and failed and replacement quantities are always
                // kept equal; position 4 stores 5 for both.
                details.failedQty = Integer.valueOf(String.valueOf(i)) + 1;
                details.replacementPartQty = Integer.valueOf(String.valueOf(i)) + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, both quantities fall back to 1.
                details.failedQty = 1;
                details.replacementPartQty = 1;
            }
        });
        details.failedQty = 1;
        details.replacementPartQty = 1;
        final View removeView = partView.findViewById(IdRes.remove_part_view);
        final View removeBtn = partView.findViewById(IdRes.remove_part_button);
        removeBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // The last remaining row cannot be removed; otherwise removal asks for
                // confirmation first.
                if (ClaimTabPartsFragment.this.partCount > 1) {
                    ClaimTabPartsFragment.this.confirmRemovePart(partLayout, details);
                }
            }
        });
        // Labels come from the part's current index in the list, so after the first part is
        // removed the new first row gets the primary label.
        this.partCountSubject.subscribe(new Action1<Integer>(){

            @Override
            public void call(Integer count) {
                failedMpnLabel.setText(ClaimTabPartsFragment.this.claim.partsDetailsList.indexOf(details) == 0 ? StringRes.failed_part_number : StringRes.failed_part_number_next);
                failedMpnField.setHint(ClaimTabPartsFragment.this.claim.partsDetailsList.indexOf(details) == 0 ? StringRes.failed_part_number_hint : StringRes.failed_part_number_next_hint);
                removeBtn.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                removeView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            }
        });
        removeBtn.setVisibility(this.partCount > 1 ? View.VISIBLE : View.GONE);
        // While rows are first built, partCount counts rows made so far and the list already holds
        // every part, so the two checks can differ for earlier rows.
        removeView.setVisibility(this.partCount > 1 || this.claim.partsDetailsList.size() > 1 ? View.VISIBLE : View.GONE);
        final LinearLayout fields = (LinearLayout)partView.findViewById(IdRes.optional_fields_layout);
        fields.setVisibility(View.GONE);
        View addBtn = partView.findViewById(IdRes.more_fields_toggle);
        final TextView tv = (TextView)addBtn.findViewById(IdRes.more_fields_text);
        final ImageView imageView = (ImageView)addBtn.findViewById(IdRes.more_fields_icon);
        imageView.setImageResource(DrawableRes.ic_expand);
        addBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // 8 is View.GONE, so a click expands hidden optional fields and collapses shown
                // ones, switching text and icon to match.
                if (fields.getVisibility() == 8) {
                    tv.setText(StringRes.hide_optional_fields);
                    imageView.setImageResource(DrawableRes.ic_collapse);
                    fields.setVisibility(View.VISIBLE);
                } else {
                    tv.setText(StringRes.show_optional_fields);
                    imageView.setImageResource(DrawableRes.ic_expand);
                    fields.setVisibility(View.GONE);
                }
            }
        });
        partLayout.addView(partView);
        this.partsContainer.addView(partLayout);
        // Each row subscribes, so one editable change is applied to the whole container once per
        // row.
        this.editableStateSubject.subscribe(new Action1<Object>(){

            @Override
            public void call(Object state) {
                HashMap editableState = (HashMap)state;
                if (editableState.containsKey("isEditable")) {
                    AppUtils.setEditable((Boolean)editableState.get("isEditable"), ClaimTabPartsFragment.this.partsContainer);
                }
            }
        });
        // Read-only mode hides entry fields and the add button, and forces the optional fields
        // open so their values can be read.
        this.readOnlySubject.subscribe(new Action1<Boolean>(){

            @Override
            public void call(Boolean readOnly) {
                failedMpnView.setVisibility(readOnly != false ? View.GONE : View.VISIBLE);
                failedSerialView.setVisibility(readOnly != false ? View.GONE : View.VISIBLE);
                ClaimTabPartsFragment.this.rootView.findViewById(IdRes.add_part_button).setVisibility(readOnly.booleanValue() ? View.GONE : View.VISIBLE);
                // Turning read-only off does not collapse the optional fields again.
                if (readOnly.booleanValue()) {
                    tv.setText(StringRes.hide_optional_fields);
                    imageView.setImageResource(DrawableRes.ic_collapse);
                    fields.setVisibility(View.VISIBLE);
                }
            }
        });
        // 130 is View.FOCUS_DOWN; posting delays the scroll until the new row is laid out, so the
        // view shows it.
        this.scrollView.post(new Runnable(){

            @Override
            public void run() {
                ClaimTabPartsFragment.this.scrollView.fullScroll(130);
            }
        });
    }

    /**
     * True only if every part has non-blank failed number, replacement number and invoice number,
     * plus, while the toggle is on, a non-blank install date and a non-null, non-zero price. An
     * empty list returns true.
     */
    private boolean isAllComplete() {
        for (Claim.ClaimPartsDetails part : this.claim.partsDetailsList) {
            boolean required = part.failedItemMpn != null && !part.failedItemMpn.trim().isEmpty()
                    && part.replacementPartMpn != null && !part.replacementPartMpn.trim().isEmpty()
                    && part.replacementInvoiceNumber != null && !part.replacementInvoiceNumber.trim().isEmpty();
            // install date and a non-zero price only count while the replacement toggle is on
            if (required && (this.installDateRequired != 1
                    || part.failedPartInstallDate != null && !part.failedPartInstallDate.trim().isEmpty()
                    && part.replacementPartPrice != null && part.replacementPartPrice != 0)) continue;
            return false;
        }
        return true;
    }

    private boolean isAllEmpty() {
        for (Claim.ClaimPartsDetails part : this.claim.partsDetailsList) {
            // Serial numbers count as input here but are not needed for completeness; install date
            // and price count only while the toggle is on.
            if (part.failedItemMpn != null && part.failedItemMpn.trim().length() > 0 || part.replacementPartMpn != null && part.replacementPartMpn.trim().length() > 0 || part.replacementInvoiceNumber != null && part.replacementInvoiceNumber.trim().length() > 0 || part.failedSerialNumber != null && part.failedSerialNumber.trim().length() > 0 || part.replacementSerialNumber != null && part.replacementSerialNumber.trim().length() > 0 || this.installDateRequired == 1 && (part.failedPartInstallDate != null && part.failedPartInstallDate.trim().length() > 0 || part.replacementPartPrice != null && part.replacementPartPrice > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does not touch the claim list; createRemoveAction takes the part out of the list before
     * calling this.
     */
    private void removePartRow(LinearLayout partLayout) {
        --this.partCount;
        AppUtils.collapse(partLayout, 0);
        // Emitted after the list change, so every row refreshes its label and remove button from
        // the new indices and count.
        this.partCountSubject.onNext(this.partCount);
        // The removed part no longer affects validation, so the fill state is recomputed now.
        this.validationAction.call("");
    }

    private void applyTypeface(TextView textView, EditText editText) {
        textView.setTypeface(this.typeface);
        editText.setTypeface(this.typeface);
    }

    /**
     * Builds a row for each stored part, or one blank row that also creates the list, then wires
     * the add button.
     */
    private void populateRows() {
        if (this.claim.partsDetailsList != null && this.claim.partsDetailsList.size() > 0) {
            for (Claim.ClaimPartsDetails part : this.claim.partsDetailsList) {
                this.addPartRow(part);
            }
        } else {
            this.addPartRow(null);
        }
        // A new blank row is added, then the count is emitted so existing rows show their remove
        // buttons and update their labels.
        this.rootView.findViewById(IdRes.add_part_button).setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                ClaimTabPartsFragment.this.addPartRow(null);
                ClaimTabPartsFragment.this.partCountSubject.onNext(ClaimTabPartsFragment.this.partCount);
            }
        });
        // 33 is View.FOCUS_UP; this is posted after the rows' own downward scrolls, so once they
        // run the view ends at the top.
        this.scrollView.post(new Runnable(){

            @Override
            public void run() {
                ClaimTabPartsFragment.this.scrollView.fullScroll(33);
            }
        });
    }

    /**
     * Removal runs only through the dialog's action from createRemoveAction.
     */
    private void confirmRemovePart(LinearLayout partLayout, Claim.ClaimPartsDetails part) {
        MaterialDialogs.showConfirmation(this.activity, StringRes.remove_part_confirmation, StringRes.dialog_positive, StringRes.dialog_negative, this.createRemoveAction(partLayout, part));
    }

    private Function0<Unit> createRemoveAction(LinearLayout layout, Claim.ClaimPartsDetails part) {
        return new Function0<Unit>(){

            @Override
            public Unit invoke() {
                // The part is taken out of the claim first so the index-based label updates in
                // removePartRow see the new order.
                ClaimTabPartsFragment.this.claim.partsDetailsList.remove(part);
                ClaimTabPartsFragment.this.removePartRow(layout);
                return null;
            }
        };
    }

    /**
     * Opens on today's date; the chosen date is formatted into the target, whose text-change
     * handler then stores it.
     */
    private DatePickerDialog createDatePickerDialog(final View target) {
        final Calendar cal = Calendar.getInstance();
        return new DatePickerDialog(this.activity, new DatePickerDialog.OnDateSetListener(){

            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged;
                // the dialog's start values are Calendar YEAR, MONTH and DAY_OF_MONTH.
                newDate.set(year, month, dayOfMonth);
                // An EditText is also a TextView, so the first branch catches date fields before
                // the general one.
                if (target instanceof EditText) {
                    ((EditText)target).setText(AppUtils.formatDate(newDate));
                } else if (target instanceof TextView) {
                    ((TextView)target).setText(AppUtils.formatDate(newDate));
                }
            }
        }, cal.get(1), cal.get(2), cal.get(5));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return ViewIds.fragment_claim_tab_parts;
    }

    /**
     * Rows need inflater, activity, typeface, container and scroll view, so all are set before
     * populateRows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.activity = this.getHostActivity();
        this.rootView = inflater.inflate(this.getLayoutResId(), container, false);
        this.typeface = FontLoader.load(this.getHostActivity());
        this.partsContainer = (LinearLayout)this.rootView.findViewById(IdRes.parts_container);
        this.scrollView = (ScrollView)this.rootView.findViewById(IdRes.parts_scroll_view);
        // New toggle and count subjects for each view, so their emissions reach only rows built
        // for this view.
        this.replacementToggleSubject = BehaviorSubject.create();
        this.partCountSubject = BehaviorSubject.create();
        this.partCount = 0;
        // partCount is reset first so the first row built here again counts as row 1.
        this.populateRows();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Drops any pending supersedes lookup handler so a late reply does not update this
        // fragment's views.
        this.supersedesSubscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Exposes tab visibility to outside subscribers; BehaviorSubject replays the last value to
        // new ones.
        this.userVisibleSubject.onNext(isVisibleToUser);
    }
}
