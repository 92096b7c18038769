/*
 * Resolves a ClaimsViewModel from the global Koin context each time it is invoked, keyed to the
 * given owner's ViewModelStore, with the optional qualifier and parameters. As a lazy initializer
 * it runs once, on first access. Koin must already be started, because GlobalContext.get() throws
 * otherwise. The owner's ViewModelStore must be readable at that moment.
 */
package selveno.raldalix.presentation.ui.cases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.context.GlobalContext
import claims.ClaimsViewModel

/**
 * Provides the [ClaimsViewModel] for a lazily initialised property of a [ViewModelStoreOwner].
 */
class ViewModelLazyProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: org.koin.core.qualifier.Qualifier?,
    private val parameters: (() -> org.koin.core.parameter.ParametersHolder)?)
    : () -> ViewModel {

    override fun invoke(): ViewModel = GlobalContext.get().getViewModel(
        qualifier,
        { ViewModelOwner.from(owner) },
        ClaimsViewModel::class,
        parameters
    )

}
