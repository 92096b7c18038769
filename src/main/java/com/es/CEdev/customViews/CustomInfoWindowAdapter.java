/*
 * Builds the inside of a map marker's info window in code. A bold first line holds the marker
 * title. When the snippet parses as a branch, a second text line holds its address and phone.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

/**
 * The callout of a branch marker: the branch name and, read back from the marker's snippet (the
 * branch as JSON), its address and phone.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public CustomInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default frame and call getInfoContents for what
        // goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 8 dp to pixels for the screen's density; for example, 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setText(marker.getTitle());
        layout.addView(title);
        DataBranchInformation branch = null;
        try {
            // Gson returns null for a null or empty snippet, which leaves only the title.
            branch = new Gson().fromJson(marker.getSnippet(), DataBranchInformation.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is treated like a missing snippet, so the window still shows the
            // title.
            branch = null;
        }
        if (branch != null) {
            TextView details = new TextView(context);
            StringBuilder text = new StringBuilder();
            if (branch.address != null) {
                text.append(branch.address.getFullAddress());
            }
            if (branch.phone != null && !branch.phone.isEmpty()) {
                // The newline is added only after an address, so a branch with phone "555" and no
                // address shows just "555".
                text.append(text.length() > 0 ? "\n" : "").append(branch.phone);
            }
            // With neither field present, an empty details line is still added.
            details.setText(text);
            layout.addView(details);
        }
        return layout;
    }
}
