package selveno.raldalix.presentation.ui.cases

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import bn.a
import claims.ClaimsViewModel

/**
 * Provides the [ClaimsViewModel] for a lazily initialised property of a [Fragment].
 */
class FragmentViewModelLazy(
    private val fragment: Fragment,
    private val qualifier: ln.a_2?,
    private val parameters: (() -> kn.a_2)?,)
    : () -> ViewModel {

    /**
     * With null qualifier and parameters the view model is resolved by class alone.
     */
    override fun invoke(): ViewModel = fragment.a(
        ClaimsViewModel::class,
        qualifier,
        parameters
    )

}
