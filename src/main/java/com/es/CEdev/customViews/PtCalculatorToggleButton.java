/*
 * Two-button segmented toggle where selecting one button deselects the other and emits on
 * firstSelected or secondSelected. Clicks and the selectFirst/selectSecond methods run the same
 * steps: repaint both backgrounds, then, only if the chosen button was not already selected, swap
 * the selected flags and emit true. setType switches both buttons' labels and content descriptions
 * between two text sets.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import events.EventSubject;

import resources.ColorRes;
import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

public class PtCalculatorToggleButton extends LinearLayout {
    /**
     * Each emits true once per change of selection, not on repeated selection of the same button.
     */
    public EventSubject<Object> firstSelected = EventSubject.create();
    public EventSubject<Object> secondSelected = EventSubject.create();

    private Button firstButton;
    private Button secondButton;

    public PtCalculatorToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout.inflate(getContext(), ViewIds.ptCalculatorToggleButton, this);

        firstButton = (Button) findViewById(IdRes.toggleFirstButton);
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backgrounds are reset on every click, even when the button is already selected.
                firstButton.setBackground(getResources().getDrawable(ColorRes.toggleSelectedBackground));
                secondButton.setBackground(getResources().getDrawable(ColorRes.toggleUnselectedBackground));

                // Checking the flag suppresses duplicate events when the same button is clicked
                // again.
                if (!firstButton.isSelected()) {
                    firstButton.setSelected(true);
                    secondButton.setSelected(false);
                    firstSelected.onNext(true);
                }
            }
        });


        secondButton = (Button) findViewById(IdRes.toggleSecondButton);
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondButton.setBackground(getResources().getDrawable(ColorRes.toggleSelectedBackground));
                firstButton.setBackground(getResources().getDrawable(ColorRes.toggleUnselectedBackground));

                if (!secondButton.isSelected()) {
                    secondButton.setSelected(true);
                    firstButton.setSelected(false);
                    secondSelected.onNext(true);
                }
            }
        });
    }

    /**
     * Programmatic counterpart of clicking the first button; it also emits on firstSelected, so
     * listeners cannot tell it from a tap.
     */
    public void selectFirst() {
        firstButton.setBackground(getResources().getDrawable(ColorRes.toggleSelectedBackground));
        secondButton.setBackground(getResources().getDrawable(ColorRes.toggleUnselectedBackground));

        if (!firstButton.isSelected()) {
            firstButton.setSelected(true);
            secondButton.setSelected(false);
            firstSelected.onNext(true);
        }
    }

    /**
     * Same as selectFirst for the second button, emitting on secondSelected.
     */
    public void selectSecond() {
        secondButton.setBackground(getResources().getDrawable(ColorRes.toggleSelectedBackground));
        firstButton.setBackground(getResources().getDrawable(ColorRes.toggleUnselectedBackground));

        if (!secondButton.isSelected()) {
            secondButton.setSelected(true);
            firstButton.setSelected(false);
            secondSelected.onNext(true);
        }
    }

    /**
     * Type 0 or 1 chooses the standard or alternative label set; any other value leaves the texts
     * unchanged.
     */
    public void setType(int type) {
        switch (type) {
            case 0:
                firstButton.setText(getResources().getString(StringRes.toggleFirstLabel));
                secondButton.setText(getResources().getString(StringRes.toggleSecondLabel));
                // Content descriptions are set together with the labels, so accessibility text
                // matches the chosen set.
                firstButton.setContentDescription(getResources().getString(StringRes.toggleFirstDescription));
                secondButton.setContentDescription(getResources().getString(StringRes.toggleSecondDescription));
                break;
            case 1:
                firstButton.setText(getResources().getString(StringRes.toggleFirstLabelAlt));
                secondButton.setText(getResources().getString(StringRes.toggleSecondLabelAlt));
                firstButton.setContentDescription(getResources().getString(StringRes.toggleFirstDescriptionAlt));
                secondButton.setContentDescription(getResources().getString(StringRes.toggleSecondDescriptionAlt));
                break;
        }
    }
}
