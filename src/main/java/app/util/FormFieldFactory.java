/*
 * Inflates form rows (date fields, text fields, spinners and switches) into a caller's
 * LinearLayout, sets their label, hint, accessibility descriptions and typeface, and adds them to
 * the container. If the public callback subject is set before a row is created, that row
 * subscribes to it. Text and date rows subscribe their editableListener. Spinner and switch rows
 * subscribe an action that enables or disables the control when an emitted HashMap contains an
 * "isEditable" Boolean. Spinner and switch setup is delegated to FormFieldBinder.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.es.CEdev.customViews.DateFieldForm;
import com.es.CEdev.customViews.EditTextForm;

import java.util.ArrayList;
import java.util.HashMap;

import resources.DrawableRes;
import resources.IdRes;
import app.resources.ViewIds;

public class FormFieldFactory extends FormFieldBinder {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Must be assigned before the create calls; rows created while it is null never subscribe.
     * Spinner and switch rows cast every emission to HashMap, so any other type throws
     * ClassCastException.
     */
    public rx.subjects.Subject<Object, Object> callback;

    public FormFieldFactory(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public DateFieldForm createDateField(LinearLayout container, int labelRes, int hintRes, boolean withSeparator,int contentDescLabel, int contentDescHint) {
        // Inflated with attachToRoot false so inflate returns the row itself, which the cast
        // needs; the row is added to the container explicitly further down.
        DateFieldForm view = (DateFieldForm) inflater.inflate(ViewIds.date_field_form, container, false);
        applyTypefaceToViews(view.label, view.input);
        view.label.setText(labelRes);
        // The content-description arguments are string resource ids resolved here, while labelRes
        // and hintRes go straight to setText and setHint.
        view.label.setContentDescription(context.getString(contentDescLabel));
        view.input.setHint(hintRes);
        view.input.setContentDescription(context.getString(contentDescHint));
        // withSeparator only controls whether the icon is shown or removed from layout.
        view.icon.setVisibility(withSeparator? View.VISIBLE : View.GONE);
        if (callback != null){
            callback.subscribe(view.editableListener);
        }
        container.addView(view);
        return view;
    }

    public EditTextForm createEditTextField(LinearLayout container, int labelRes, int hintRes, boolean withSeparator, int contentDescLabel, int contentDescHint) {
        EditTextForm view = (EditTextForm) inflater.inflate(ViewIds.edit_text_form, container, false);
        applyTypefaceToViews(view.label, view.input);
        applyTypeface( view.errorText);
        view.label.setText(labelRes);
        view.label.setContentDescription(context.getString(contentDescLabel));
        view.input.setHint(hintRes);
        view.input.setContentDescription(context.getString(contentDescHint));
        view.icon.setVisibility(withSeparator  ? View.VISIBLE : View.GONE);
        if (callback != null){
            callback.subscribe(view.editableListener);
        }
        container.addView(view);
        return view;
    }

    public EditTextForm createReadOnlyEditField(LinearLayout container, int labelRes, int hintRes, boolean withSeparator, int contentDescLabel, int contentDescHint) {
        EditTextForm view = createEditTextField(container, labelRes, hintRes, withSeparator,contentDescLabel,contentDescHint);
        // The row is built and subscribed as a normal text field first, then its input type is
        // changed through applyInputType.
        view.applyInputType(1, false);
        if (callback != null) {
            callback.subscribe(view.editableListener);
        }

        return view;
    }

    public void bindExpandToggle(LinearLayout detailsLayout, LinearLayout expandView, ScrollView scrollView) {
        // Starts hidden to match ExpandToggleListener's GONE check, so the first click expands.
        detailsLayout.setVisibility(View.GONE);
        TextView expandText = expandView.findViewById(IdRes.expand_text);
        ImageView iconView = expandView.findViewById(IdRes.expand_icon);
        iconView.setImageResource(DrawableRes.ic_expand);
        expandView.setOnClickListener(new ExpandToggleListener(this,detailsLayout,expandText,iconView,scrollView));

    }

    public View createSpinnerRow(LinearLayout container, int labelRes, AdapterView.OnItemSelectedListener onItemSelectedListener, ArrayList<String> options, String selectedValue, boolean editable,int labelDesc, int spinnerDesc) {
        // Case-insensitive match on the first hit: options ["Red","Blue"] with "blue" gives 1. A
        // null, empty or unmatched value leaves index 0.
        int selectedIndex = 0;
        if (selectedValue != null && !selectedValue.isEmpty()){
            for (int i = 0; i< options.size(); i++){
                if (selectedValue.equalsIgnoreCase(options.get(i))){
                    selectedIndex = i; break;
                }
            }
        }
        View rowView = inflater.inflate(ViewIds.spinner_row, container, false);
        // The row is added to the container before setupStringSpinner configures it.
        container.addView(rowView);
        super.setupStringSpinner(selectedIndex, rowView, labelRes,
            options, onItemSelectedListener,  editable);
        TextView itemName = rowView.findViewById(IdRes.spinner_label);
        itemName.setContentDescription(context.getString(labelDesc));
        Spinner spinner = rowView.findViewById(IdRes.spinner);
        spinner.setContentDescription(context.getString(spinnerDesc));

        if (callback != null){
            callback.subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object data) {
                    HashMap values = (HashMap)data;
                    // Emissions without the key are ignored; a key whose value is null throws
                    // NullPointerException when unboxed.
                    if (values.containsKey("isEditable")) {
                        boolean edit = (boolean) values.get("isEditable");
                        spinner.setEnabled(edit);
                    }
                }
            });
        }
        return rowView;
    }

    public View createSwitchRow(LinearLayout container, int labelRes, CompoundButton.OnCheckedChangeListener onCheckedChange, boolean checked, boolean editable, int labelDesc){
        View rowView = inflater.inflate(ViewIds.switch_row, container, false);
        container.addView(rowView);
        super.setupSwitchRow(checked, rowView, labelRes, onCheckedChange, editable);
        SwitchCompat sw = rowView.findViewById(IdRes.switch_toggle);
        sw.setContentDescription(context.getString(labelDesc));
        if (callback != null){
            callback.subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object data) {
                    HashMap values = (HashMap)data;
                    if (values.containsKey("isEditable")) {
                        boolean edit = (boolean) values.get("isEditable");
                        sw.setEnabled(edit);
                        // The switch is also made non-clickable, not only disabled.
                        sw.setClickable(edit);
                    }
                }
            });
        }
        return rowView;

    }


    /**
     * An edit field like createEditTextField whose input wraps onto several lines.
     */
    public EditTextForm createMultilineEditText(LinearLayout container, int labelRes, int hintRes, boolean withSeparator, int contentDescLabel, int contentDescHint) {
        // Built as a standard row, including its callback subscription, then switched to
        // multi-line with a minimum height of three lines.
        EditTextForm form = createEditTextField(container, labelRes, hintRes, withSeparator, contentDescLabel, contentDescHint);
        form.input.setSingleLine(false);
        form.input.setMinLines(3);
        return form;
    }
}
