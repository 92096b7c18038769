/*
 * Fills an express order's PO and job number TextViews from format string resources. Its three
 * variants differ in which numbers are shown and whether the PO view stays visible.
 */
package app.util

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.resources.Res
import com.selveno.domain.models.orders.ExpressOrder

object ExpressOrderBinder {

    @JvmStatic
    fun bindOrderNumbers(
        context: Activity,
        poNumberTextView: TextView,
        jobNumberTextView: TextView,
        expressOrder: ExpressOrder
    ) {
        poNumberTextView.text = context.getString(Res.StringRes.poNumberFormat, expressOrder.poNumber)
        jobNumberTextView.text = context.getString(Res.StringRes.jobNumberFormat, expressOrder.jobNumber)
        // Sets the view back to visible, because the other two variants set it to GONE.
        poNumberTextView.visibility = View.VISIBLE
    }

    @JvmStatic
    fun bindJobNumberOnly(
        context: Activity,
        poNumberTextView: TextView,
        jobNumberTextView: TextView,
        expressOrder: ExpressOrder
    ) {
        jobNumberTextView.text = context.getString(Res.StringRes.jobNumberFormat, expressOrder.jobNumber)
        poNumberTextView.visibility = View.GONE
    }

    @JvmStatic
    fun bindPoNumberOnly(
        context: Activity,
        poNumberTextView: TextView,
        jobNumberTextView: TextView,
        expressOrder: ExpressOrder
    ) {
        // The PO number, formatted with the PO format string, goes into the job number view, and
        // the PO view is hidden, so the one visible line shows the PO number.
        jobNumberTextView.text = context.getString(Res.StringRes.poNumberFormat, expressOrder.poNumber)
        poNumberTextView.visibility = View.GONE
    }
}
