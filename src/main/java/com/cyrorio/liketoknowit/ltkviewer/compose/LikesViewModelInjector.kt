/*
 * Adapts a Koin lookup of LikesViewModel to Function0, so an instance can serve as a lazy
 * initializer. Each invoke performs a fresh scope.get, passing the qualifier and the lazily built
 * parameters through unchanged; a null qualifier selects the unqualified definition.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.likes.ui.LikesViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves from the component's own scope, or from the root scope for plain KoinComponents.
internal class LikesViewModelInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<LikesViewModel> {
    override fun invoke(): LikesViewModel {
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(qualifier = qualifier, parameters = parameters)
    }
}
