/*
 * Asks Koin for a ClaimsViewModel scoped to the given fragment each time it is invoked, passing
 * the optional qualifier and parameters on; wrapped in lazy, the lookup runs once, on first
 * access.
 */
package selveno.raldalix.presentation.ui.cases

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import claims.ClaimsViewModel

/**
 * Provides the [ClaimsViewModel] for a lazily initialised property of a [Fragment].
 */
class FragmentViewModelLazy(
    private val fragment: Fragment,
    private val qualifier: org.koin.core.qualifier.Qualifier?,
    private val parameters: (() -> org.koin.core.parameter.ParametersHolder)?,)
    : () -> ViewModel {

    override fun invoke(): ViewModel = fragment.getViewModel(
        qualifier,
        ClaimsViewModel::class,
        parameters = parameters
    )

}
