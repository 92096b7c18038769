/*
 * Supplies the warranty header card. getIntent opens WarrantyFragmentActivity, and
 * createViewHolder inflates the claims dashboard card layout into a ClaimsDashboardViewHolder
 * wired with an EntitlementPopUp from the service locator.
 */
package app.warranty4

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.navigation2.HeaderViewFactory
import app.services.EntitlementPopUp
import app.ui.viewholders.ClaimsDashboardViewHolder
import com.dallaria.presentation.activity.WarrantyFragmentActivity
import koin.locator.ServiceLocator
import com.selveno.presentation.R

class WarrantyCardProvider(
    private val context: Context
) : HeaderViewFactory {
    override fun getIntent(): Intent {
        return Intent(context, WarrantyFragmentActivity::class.java)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        viewGroup: ViewGroup,
        lifecycleOwner: LifecycleOwner,
        activity: Activity
    ): RecyclerView.ViewHolder {
        // Inflating with attachToRoot false leaves attaching the card to the RecyclerView, which
        // adds item views itself.
        return ClaimsDashboardViewHolder(
            inflater.inflate(R.layout.claims_dashboard_card, viewGroup, false),
            lifecycleOwner,
            activity,
            ServiceLocator.get(EntitlementPopUp::class.java)
        )
    }
}
