/*
 * Defers resolving LtksByPublisherViewModel: the object is a () -> LtksByPublisherViewModel that
 * performs a Koin lookup each time it is called, with the qualifier and parameters stored at
 * construction.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves LtksByPublisherViewModel from the component's own scope, or from the root scope otherwise **/
class GlobalSearchViewModelLtksByPublisherViewModelInjector(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> LtksByPublisherViewModel {

    /**
     * Because every call does a fresh lookup, whether a new or a shared instance comes back
     * depends on how the definition is registered in Koin.
     */
    override fun invoke(): LtksByPublisherViewModel {
        return if (component is KoinScopeComponent) component.scope.get<LtksByPublisherViewModel>(LtksByPublisherViewModel::class, qualifier, parameters)
        else component.getKoin().scopeRegistry.rootScope.get<LtksByPublisherViewModel>(LtksByPublisherViewModel::class, qualifier, parameters)
    }
}
