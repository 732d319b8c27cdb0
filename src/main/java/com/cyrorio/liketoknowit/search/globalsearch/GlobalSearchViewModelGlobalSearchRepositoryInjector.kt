/*
 * Gives a function object that looks up GlobalSearchRepository through Koin when invoked, passing
 * the qualifier and parameters fixed at construction; nothing is resolved before invoke runs.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.repos.GlobalSearchRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves GlobalSearchRepository from the component's own scope, or from the root scope otherwise **/
class GlobalSearchViewModelGlobalSearchRepositoryInjector(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> GlobalSearchRepository {

    override fun invoke(): GlobalSearchRepository {
        // A KoinScopeComponent resolves through its own scope; any other component resolves
        // through the root scope of the Koin instance it reports.
        return if (component is KoinScopeComponent) component.scope.get<GlobalSearchRepository>(GlobalSearchRepository::class, qualifier, parameters)
        else component.getKoin().scopeRegistry.rootScope.get<GlobalSearchRepository>(GlobalSearchRepository::class, qualifier, parameters)
    }
}
