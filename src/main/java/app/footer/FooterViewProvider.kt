/*
 * Implements FooterViewFactory with two products: an Intent for the cases home activity, and a
 * RecyclerView holder built from the case_list_section layout. The holder is an OrderPage that
 * gets the lifecycle owner, the activity and an EntitlementPopUp, which is fetched from
 * ServiceLocator each time a holder is created.
 */
package app.footer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.cases.OrderPage
import app.navigation2.FooterViewFactory
import app.services.EntitlementPopUp
import com.selveno.presentation.R
import koin.locator.ServiceLocator
import selveno.raldalix.presentation.ui.cases.RaldalixCasesHomePageActivity

/**
 * The tech-support ("raldalix_dashboard") card of the home feed: the user's recent cases, and
 * the cases screen it opens.
 */
class FooterViewProvider(
    private val context: Context
) : FooterViewFactory {

    override fun createIntent(): Intent {
        return Intent(context, RaldalixCasesHomePageActivity::class.java)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner,
        activity: Activity?
    ): RecyclerView.ViewHolder {
        // The activity parameter is nullable, but the cast to Activity throws on null, so callers
        // must pass one.
        return OrderPage(
            inflater.inflate(R.layout.case_list_section, parent, false),
            lifecycleOwner,
            activity as Activity,
            ServiceLocator.get(EntitlementPopUp::class.java)
        )
    }
}
