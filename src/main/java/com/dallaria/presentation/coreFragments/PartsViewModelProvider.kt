/*
 * Resolves a SalesOrderWarrantyViewModel through Koin on each invoke, scoped to the given fragment
 * and passing along the optional qualifier and parameters.
 */
package com.dallaria.presentation.coreFragments

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.warranty2.SalesOrderWarrantyViewModel

class PartsViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SalesOrderWarrantyViewModel> {
    override fun invoke(): SalesOrderWarrantyViewModel =
        fragment.getViewModel(qualifier, SalesOrderWarrantyViewModel::class, parameters = parameters)
}
