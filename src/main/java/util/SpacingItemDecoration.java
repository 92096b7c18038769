/*
 * RecyclerView decoration that adds a fixed bottom offset to every item. The offset is converted
 * from 8dp to pixels once, using the display density.
 */
package util;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of 8dp under every list row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context) {
        // applyDimension scales by density, so 8dp is 8px at density 1 and 24px at density 3; the
        // int cast truncates any fraction.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only bottom is set and the other sides stay as passed in, so the last row gets the gap
        // too.
        outRect.bottom = spacing;
    }
}
