/*
 * Click handler that toggles a details layout between GONE and VISIBLE and swaps the toggle's text
 * and icon to match. When it expands the layout, it posts a ScrollDownTask so the scroll view
 * scrolls to its bottom; bindExpandToggle creates it with the details hidden.
 */
package app.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import resources.DrawableRes;
import resources.StringRes;

class ExpandToggleListener implements View.OnClickListener {
    final LinearLayout detailsLayout;
    final TextView toggleText;
    final ImageView toggleIcon;
    final ScrollView scrollView;

    /**
     * The factory argument is not stored.
     */
    ExpandToggleListener(FormFieldFactory factory, LinearLayout detailsLayout, TextView expandText, ImageView iconView, ScrollView scrollView){
        this.detailsLayout = detailsLayout;
        this.toggleText = expandText;
        this.toggleIcon = iconView;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        // Any visibility other than GONE, including INVISIBLE, is treated as expanded, so the next
        // click collapses.
        if (detailsLayout.getVisibility() == View.GONE) {
            toggleText.setText(StringRes.show_less);
            toggleIcon.setImageResource(DrawableRes.ic_collapse);
            detailsLayout.setVisibility(View.VISIBLE);
            ScrollView sv = scrollView;
            if (sv != null) {
                sv.post(new ScrollDownTask(this));
            }

        } else {
            toggleText.setText(StringRes.show_more);
            toggleIcon.setImageResource(DrawableRes.ic_expand);
            detailsLayout.setVisibility(View.GONE);
        }
    }

}
