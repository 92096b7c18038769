/*
 * Compound view of an EditText with a floating label and an optional clear button, configured from
 * XML attributes for label, hint, content description and clear-button visibility. Each text
 * change animates the label and clear button: both hide when the text is empty and appear once it
 * has characters.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bindings.ObservableSubscriber;

import resources.IdRes;
import app.resources.ViewIds;
import app.resources.StyleIds;

public class InputText extends RelativeLayout {
    public TextView label;
    public EditText input;
    public ImageButton clearButton;
    public RelativeLayout container;
    /**
     * Mirrors the showClearButton attribute; updateVisibility never shows the button when this is
     * false.
     */
    private boolean clearButtonEnabled = true;

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(getContext(), ViewIds.inputText, this);

        String labelText = null;
        String hint = null;
        Boolean shouldClearTextButtonVisible = true;
        String contentDescription = null;

        // The TypedArray must be recycled after reading, which the finally block does even if a
        // read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleIds.attrSet, 0 , 0);
        try {
            labelText = a.getString(StyleIds.attrLabel);
            hint = a.getString(StyleIds.attrHint);
            // A missing attribute defaults to showing the clear button.
            shouldClearTextButtonVisible = a.getBoolean(StyleIds.attrShowClearButton, true);
            contentDescription = a.getString(StyleIds.attrContentDescription);
        } finally {
            a.recycle();
        }

        container = (RelativeLayout) findViewById(IdRes.inputTextContainer);
        input = (EditText) findViewById(IdRes.inputTextField);
        input.setHint(hint);
        input.setContentDescription(contentDescription);
        clearButton = (ImageButton) findViewById(IdRes.clearButton);
        label = (TextView) findViewById(IdRes.inputTextLabel);
        label.setText(labelText);

        clearButtonEnabled = shouldClearTextButtonVisible;
        if (shouldClearTextButtonVisible) {
            clearButton.setVisibility(View.VISIBLE);
            // The click listener is attached only when the button is enabled.
            clearButton.setOnClickListener(view -> clearInput(view));
        } else {
            clearButton.setVisibility(View.GONE);
        }

        // Each text change resets label and clear-button visibility; the clear button
        // stays hidden when the attribute turned it off.
        ObservableSubscriber.textChanges(input).subscribe(sequence-> updateVisibility(sequence));
    }

    private void clearInput(View button) {
        // Clearing empties the text, which through the text change subscription hides the label
        // and button.
        input.setText("");
    }

    private void updateVisibility(CharSequence sequence) {
        // Animates the visibility changes below within the container.
        TransitionManager.beginDelayedTransition(container);
        if (sequence.length() == 0) {
            // INVISIBLE keeps the label's space reserved, whereas the clear button uses GONE and
            // frees its space.
            label.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            clearButton.setVisibility(clearButtonEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text field of this input.
     */
    public EditText getEditText() {
        return input;
    }
}
