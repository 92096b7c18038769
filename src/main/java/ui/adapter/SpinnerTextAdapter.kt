/*
 * Adapts a list of arbitrary items for a Spinner, turning each item into text through the supplied
 * getTextToShow function. getView builds the collapsed row from dimension resources, with a tinted
 * end arrow and a loaded typeface. getDropDownView builds each open-list row with fixed pixel
 * padding and a surface background. Both create a fresh TextView on every call and do not use
 * convertView. After detachContext, any call that reaches requireContext throws.
 */
package ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import resources.ColorRes
import app.resources.DimenRes
import app.util.AppUtils
import app.util.Compat
import app.util.FontLoader
import ui.theme.IconTintRes
import ui.theme.SpinnerDimenRes
import ui.theme.SpinnerDrawableRes

class SpinnerTextAdapter(
    private var context: Context?,
    private val sourceList: List<Any>,
    private val getTextToShow: (Any) -> String
) : BaseAdapter() {

    /**
     * Throws NullPointerException once detachContext has cleared the reference; every resource
     * lookup below goes through it.
     */
    private fun requireContext(): Context {
        return context!!
    }

    /*
     * Drops the held context reference.
     * */
    fun detachContext() {
        // Afterwards the adapter can no longer build views.
        context = null
    }

    override fun getCount(): Int = sourceList.size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val textView = TextView(context)
        // These are raw pixels (left 64, top 56, right 16, bottom 56), not scaled by density,
        // unlike getView's padding, which is read from dimension resources.
        textView.setPadding(64, 56, 16, 56)

        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale them a second time.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            requireContext().resources.getDimension(SpinnerDimenRes.textSize)
        )

        textView.gravity = Gravity.CENTER_VERTICAL

        textView.setBackgroundColor(
            AppUtils.getColorCompat(
                requireContext(),
                ColorRes.surface
            )
        )

        textView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                IconTintRes.dropDownTextColor
            )
        )

        textView.text = getTextToShow(sourceList[position])
        return textView
    }

    /**
     * Returns the display string, not the source item, so Spinner.getSelectedItem yields text.
     */
    override fun getItem(position: Int): Any {
        return getTextToShow(sourceList[position])
    }

    /**
     * Ids equal positions, so an id only identifies a row within the current list order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val expandableTextView = TextView(requireContext())

        expandableTextView.gravity = Gravity.CENTER_VERTICAL

        expandableTextView.setPadding(
            requireContext().resources.getDimension(DimenRes.paddingStart).toInt(),
            requireContext().resources.getDimension(DimenRes.paddingVertical).toInt(),
            requireContext().resources.getDimension(DimenRes.paddingEnd).toInt(),
            requireContext().resources.getDimension(DimenRes.paddingVertical).toInt()
        )

        expandableTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            requireContext().resources.getDimension(DimenRes.textSize)
        )

        // Puts the arrow in the right-hand slot; 0 leaves the left, top and bottom slots empty.
        expandableTextView.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            SpinnerDrawableRes.arrow,
            0
        )
        // The tint is applied only when Compat reports support; otherwise the arrow keeps its own
        // colors.
        if (Compat.isTintSupported(requireContext())) {
            TextViewCompat.setCompoundDrawableTintList(
                expandableTextView,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        IconTintRes.tintColor
                    )
                )
            )
        }
        expandableTextView.text = getTextToShow(sourceList[position])
        expandableTextView.setTextColor(
            AppUtils.getColorCompat(
                requireContext(),
                IconTintRes.textColor
            )
        )

        expandableTextView.typeface = FontLoader.getTypeface(requireContext())
        return expandableTextView
    }
}
