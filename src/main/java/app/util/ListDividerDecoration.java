/*
 * Draws divider lines between RecyclerView rows, using the theme's list divider drawable.
 * getItemOffsets reserves space after every item, and onDrawOver paints dividers over the
 * children. Whether a given row gets a divider depends on its adapter item view type and, in
 * vertical mode, on the next item's type. The orientation is checked in setOrientation, so an
 * invalid value fails at construction.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom divider will be used in RecyclerView
 * <p/>
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Resolves the drawable from the current theme's android:listDivider attribute.
	 */
	private static final int[] DIVIDER_ATTRS = new int[]{
			android.R.attr.listDivider
	};


	private Drawable divider;

	private int dividerPadding;
	private int orientation;

	/**
	 * When true, vertical mode draws after every row except type 2; when false, the rule also
	 * depends on the next row's type.
	 */
	public boolean drawBetweenOnly = false;

	private Context context;

	/**
	 * Custom divider will be used
	 *
	 */
	public ListDividerDecoration(Context context, int orientation, int dividerPadding) {
		this.context = context;
		this.dividerPadding = dividerPadding;
		// The TypedArray is recycled right after the drawable is read, as the styled-attributes
		// API requires.
		final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
		setOrientation(orientation);
	}

	/**
	 * Converts dp to pixels.
	 * @param dp The number of dp to convert.
	 * @return The number of pixels representing the given number of dp.
	 */
	private int dpToPx(int dp){
		// dividerPadding is given in dp and converted on each draw; for example, 8 dp on a density
		// of 2 becomes 16 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics()));
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			int position = parent.getChildAdapterPosition(child);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts at the child's right edge plus its right margin and is inset by
			// dividerPadding at the top and bottom; only rows of view type 1 draw it.
			final int     left = child.getRight() + params.rightMargin;
			final int    right = left + divider.getIntrinsicHeight();
			divider.setBounds(left, top + dpToPx(dividerPadding), right, bottom - dpToPx(dividerPadding));

			if (parent.getAdapter() != null) {

				int itemViewType = parent.getAdapter().getItemViewType(position);
				if (itemViewType == 1)
					divider.draw(c);
			}
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);


			int position = parent.getChildAdapterPosition(child);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider sits below the child's bottom margin, spans the parent's padded width
			// and is inset by dividerPadding on both sides.
			final int     top = child.getBottom() + params.bottomMargin;
			final int     bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left + dpToPx(dividerPadding), top, right - dpToPx(dividerPadding), bottom);
			if (parent.getAdapter() != null) {

				int itemViewType = parent.getAdapter().getItemViewType(position);


				// The next position is clamped to the last item, so the last row compares its type
				// with itself; for 5 items, position 4 uses 4.
				int nextItemPosition = position + 1 >= parent.getAdapter().getItemCount() ? parent.getAdapter().getItemCount() - 1 : position + 1;
				int nextItemViewType =  parent.getAdapter().getItemViewType(nextItemPosition);

				if (drawBetweenOnly) {
					if (itemViewType != 2)
						divider.draw(c);
				} else {
					// Rows of type 1 or 3 draw a divider unless the row after them is type 2.
					if (itemViewType == 1 || itemViewType == 3) {
						if (nextItemViewType != 2)
							divider.draw(c);
					}
				}
			}
		}
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// Every item reserves the divider's intrinsic height below it (or its width to the
			// right when horizontal), whether or not a divider is drawn there.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	public void setOrientation(int orientation) {
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
}
