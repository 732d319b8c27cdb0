/*
 * Gives callers a no-argument function that yields an LtksByPublisherViewModel from Koin, passing
 * the stored qualifier and parameter factory to the lookup.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LtksByPublisherViewModel] from the component's own scope, or from the root scope otherwise.
 */
class LtksByPublisherViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> LtksByPublisherViewModel {
    override fun invoke(): LtksByPublisherViewModel {
        // Each invoke repeats this lookup without caching, so whether it returns a new instance
        // depends on how the type is declared in Koin.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(LtksByPublisherViewModel::class, qualifier, parameters)
    }
}
