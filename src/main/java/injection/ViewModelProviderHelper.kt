/*
 * Wraps Koin's Fragment.getViewModel so callers pass the class as a KClass, plus an optional
 * qualifier and parameters; resolveViewModel only forwards to getViewModel.
 */
package injection

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Gets a fragment's view model from Koin, scoped to the fragment.
 */
object ViewModelProviderHelper {
    /**
     * The fragment's ViewModelStore owns the result, so repeated calls for the same class and
     * qualifier return the same instance, and the parameters are used only when it is first
     * created.
     */
    fun <T : ViewModel> getViewModel(
        fragment: Fragment,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T = fragment.getViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)

    fun <T : ViewModel> resolveViewModel(
        fragment: Fragment,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T = getViewModel(fragment, clazz, qualifier, parameters)
}
