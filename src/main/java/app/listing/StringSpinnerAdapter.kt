/*
 * Feeds a spinner from a plain list of strings. Each call builds a fresh TextView, for the closed
 * spinner and for every drop-down row, and convertView is never reused. The closed view takes its
 * padding, text size, end icon and colors from app resources, and its icon is tinted only where
 * Compat allows. Drop-down rows use fixed padding, a 16sp size and their own background and text
 * colors. Both views share the font from FontLoader.
 */
package app.listing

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
import resources.DrawableRes
import app.util.AppUtils
import app.util.Compat
import app.util.FontLoader
import ui.theme.IconTintRes

@Suppress("DEPRECATION")
class StringSpinnerAdapter constructor(
		private val context: Context,
		private val items: List<String>
) : BaseAdapter() {
	
	override fun getCount() = items.size
	
	override fun getItem(position: Int): Any = items[position]
	
	/**
	 * The position doubles as the id, so ids follow list order and are unique within the list.
	 */
	override fun getItemId(position: Int) = position.toLong()
	
	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
		return TextView(context).apply {
			gravity = Gravity.CENTER_VERTICAL
			// Start and top padding come from their own dimensions, while end and bottom both use
			// spinnerPadding.
			val sidePadding = context.resources.getDimension(DimenRes.spinnerPaddingStart).toInt()
			val verticalPadding = context.resources.getDimension(DimenRes.spinnerPaddingTop).toInt()
			setPadding(
					sidePadding,
					verticalPadding,
					context.resources.getDimension(DimenRes.spinnerPadding).toInt(),
					context.resources.getDimension(DimenRes.spinnerPadding).toInt()
			)
			// getDimension already returns pixels, so the size is set in px to avoid scaling it by
			// density a second time.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(DimenRes.spinnerTextSize))
			setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.spinnerEndIcon, 0)
			// The tint is applied only where Compat.isTintSupported allows; otherwise the icon
			// keeps its own colors.
			if (Compat.isTintSupported(context)) TextViewCompat.setCompoundDrawableTintList(
					this,
					ColorStateList.valueOf(ContextCompat.getColor(context, IconTintRes.tint))
			)
			text = items[position]
			setTextColor(AppUtils.getColorCompat(context, ColorRes.spinnerText))
			typeface = FontLoader.getTypeface(context)
		}
	}
	
	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
		return TextView(context).apply {
			// update padding and text size
			setPadding(64, 56, 16, 56)
			// With a single argument, setTextSize treats the value as sp.
			setTextSize(16f)
			gravity = Gravity.CENTER_VERTICAL
			text = items[position]
			// update colors
			setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.dropDownBackground))
			setTextColor(AppUtils.getColorCompat(context, ColorRes.dropDownText))
			typeface = FontLoader.getTypeface(context)
		}
	}
}
