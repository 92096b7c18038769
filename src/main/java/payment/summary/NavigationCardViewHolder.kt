/*
 * Passes icon, title, text and click listener unchanged to IconRowViewHolder, adding no behaviour
 * of its own.
 */
package payment.summary

import android.content.Context
import android.view.View
import app.genericmodule.IconRowViewHolder

class NavigationCardViewHolder(
	itemView: View,
	context: Context,
	typeIcon: Int,
	title: String,
	text: String,
	onClickListener: View.OnClickListener,
) : IconRowViewHolder(itemView, context, typeIcon, title, text, onClickListener)
