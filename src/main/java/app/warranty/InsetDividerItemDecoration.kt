/*
 * Reserves space for and draws list dividers from the theme's listDivider drawable, shortened at
 * both ends by an inset given in dp. getItemOffsets reserves room after every item. onDrawOver
 * then paints lines over the children through drawVertical or drawHorizontal, and each decides for
 * every visible child, from the adapter's view types, whether its line is drawn. Construction
 * fixes the orientation and the drawable, and neither changes afterwards.
 */
package app.warranty

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider item decoration for RecyclerView
 */
class InsetDividerItemDecoration constructor(
    private val context : Context,
    orientation : Int,
    private val dividerInset : Int
        ) : RecyclerView.ItemDecoration() {

    /**
     * This is null if the theme defines no listDivider; the later non-null assertions would then
     * throw.
     */
    private val divider : Drawable?
    private var orientation : Int = 0

    /**
     * Convert dp to pixels, based on density scale
     *
     * @param dp density-independent pixels
     * @return pixels
     */
    private fun dpToPx(dp : Int): Int
        = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))

    /**
     * Reads the theme's list divider and sets the orientation.
     * Orientation value must be either HORIZONTAL_LIST or VERTICAL_LIST
     */
    init {
        // The array is recycled straight after reading the drawable, so it must not be used later.
        val styledAttributes  = context.obtainStyledAttributes(ATTRS)
        divider = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
        // This runs last in init and throws for any orientation other than the two
        // LinearLayoutManager values.
        setOrientation(orientation)
    }

    /**
     * Reserve space for the divider after each item
     */
    override fun getItemOffsets(outRect : Rect
                                , view : View, parent : RecyclerView, state : RecyclerView.State){
        if (orientation == VERTICAL_LIST) {
            // Space is reserved after every item, even where drawVertical draws no line, so
            // undrawn dividers still leave a gap.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        } else {
            // Horizontal lists reserve the drawable's intrinsicWidth to the right of each item,
            // again for every item.
            outRect.set(0, 0, divider!!.intrinsicWidth, 0)
        }
    }

    /**
     * Draw the dividers over the RecyclerView.
     */
    override fun onDrawOver(canvas : Canvas, parent : RecyclerView, state : RecyclerView.State) {
        // onDrawOver runs after the children draw, so lines sit on top of any item content that
        // reaches into the gap. Any value but VERTICAL_LIST takes the horizontal path.
        when (orientation) {
            VERTICAL_LIST -> drawVertical(canvas, parent)
            else -> drawHorizontal(canvas, parent)
        }
    }

    /**
     * Draw a line below items of type 2 that are followed by an item of type 1 or are last
     */
    private fun drawVertical(c : Canvas?, parent : RecyclerView) {
        // The line spans the list's inner width between its side paddings before the inset trims
        // it.
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // Only attached children are walked, so off-screen items get no line, and the child index
        // is not the adapter position.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val params = child.layoutParams as RecyclerView.LayoutParams

            // The line starts below the child's bottom margin and is as tall as the drawable.
            val top = child.bottom + params.bottomMargin
            // After divider!! the property is smart-cast, so the later setBounds and draw calls
            // need no assertion.
            val bottom = top + divider!!.intrinsicHeight

            // The inset is given in dp and taken off both ends; an inset of 16 on a 2x screen
            // trims 32 px each side.
            divider.setBounds(left + dpToPx(dividerInset), top, right - dpToPx(dividerInset), bottom)

            // If the item after this has type 1 put the divider line
            val adapter = parent.adapter
            // A child being removed has position -1 (NO_POSITION) and is skipped.
            if (adapter != null && position >= 0) {
                val viewType = adapter.getItemViewType(position)
                // Worked example with types 2,2,1,2 at positions 0 to 3: position 0 is followed by
                // 2 and is not last, so no line; 1 is followed by 1, so a line; 2 is type 1, so
                // never a line; 3 is last, so a line.
                var nextPosition = position + 1
                // On the last item the next position is clamped onto itself, so nextType equals
                // viewType there.
                if (nextPosition >= adapter.itemCount) {
                    nextPosition = adapter.itemCount - 1
                }

                val nextType = adapter.getItemViewType(nextPosition)
                when (viewType) {
                    // Only type 2 items get a line: before a type 1 item, or when they are the
                    // final adapter item.
                    2 -> when (nextType) {
                        // c!! holds because onDrawOver passes its non-null canvas on.
                        1 -> divider.draw(c!!)
                        else -> {
                            if (position == adapter.itemCount - 1) {
                                divider.draw(c!!)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draw a line after items of type 1
     */
    private fun drawHorizontal(c : Canvas?, parent : RecyclerView) {
        // The line spans the inner height between top and bottom padding.
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val params = child.layoutParams as RecyclerView.LayoutParams

            val left   = child.right + params.rightMargin
            // The width is taken from the drawable's intrinsic height, so the line is as thick as
            // its vertical form.
            val right  = left + divider!!.intrinsicHeight

            // With dividerInset 8 at density 3, 24 px come off the top and the bottom.
            divider.setBounds(left, top + dpToPx(dividerInset), right, bottom - dpToPx(dividerInset))

            val adapter = parent.adapter
            // As in drawVertical, a child being removed has position -1 (NO_POSITION) and is
            // skipped.
            if (adapter != null && position >= 0) {
                val viewType = adapter.getItemViewType(position)
                when (viewType) {
                    // Every type 1 item gets a line on its right, whatever follows it.
                    1 -> divider.draw(c!!)
                }
            }
        }
    }

    /**
     * Set the divider orientation
     */
    private fun setOrientation(orientation : Int) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
        // Kotlin runs property initializers and init blocks in declaration order, so the 0 default
        // declared above init is assigned first and this assignment from init stands.
        this.orientation = orientation
    }

    companion object {
        /**
         * obtainStyledAttributes returns values in this array's order, so index 0 in init is
         * listDivider.
         */
        private val ATTRS : IntArray  = intArrayOf(android.R.attr.listDivider)

        /**
         * These equal LinearLayoutManager's own constants, so a caller can pass a layout manager's
         * orientation straight in.
         */
        const val HORIZONTAL_LIST : Int = LinearLayoutManager.HORIZONTAL
        const val VERTICAL_LIST : Int = LinearLayoutManager.VERTICAL
    }

}
