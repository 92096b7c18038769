package selveno.raldalix.presentation.ui.cases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import bn.b
import claims.ClaimsViewModel

/**
 * Provides the [ClaimsViewModel] for a lazily initialised property of a [ViewModelStoreOwner].
 */
class ViewModelLazyProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: ln.a_2?,
    private val parameters: (() -> kn.a_2)?)
    : () -> ViewModel {

    /**
     * The lookup is scoped to the owner's store, so repeated calls on one owner share one
     * ClaimsViewModel.
     */
    override fun invoke(): ViewModel = owner.b(
        ClaimsViewModel::class,
        qualifier,
        parameters
    )

}
