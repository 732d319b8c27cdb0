/*
 * Wraps a LikesViewModel lookup in a no-argument function; each invoke resolves it anew from Koin,
 * so whether callers share one instance depends on how LikesViewModel is defined there.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import com.cyrorio.liketoknowit.likes.ui.LikesViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LikesViewModel] from the component's own scope, or from the root scope otherwise.
 */
class LikesViewModelInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<LikesViewModel> {
    override fun invoke(): LikesViewModel {
        val scope =
            if (component is KoinScopeComponent) {
                // The smart cast is allowed because component is a private val checked just above.
                component.scope
            } else {
                component.getKoin().scopeRegistry.rootScope
            }
        return scope.get(LikesViewModel::class, qualifier, parameters)
    }
}
