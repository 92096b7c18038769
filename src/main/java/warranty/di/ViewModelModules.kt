/*
 * Builds the exported Koin module by applying ViewModelModuleDefinition's registrations.
 */
package warranty.di

import org.koin.core.module.Module
import org.koin.dsl.module

val module: Module = module(moduleDeclaration = ViewModelModuleDefinition)
