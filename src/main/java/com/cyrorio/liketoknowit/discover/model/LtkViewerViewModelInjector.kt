/*
 * Implements the no-argument function type, so it can be passed wherever a view model factory
 * lambda is expected. Every invoke performs a new Koin lookup, and whether repeated calls return
 * the same instance depends on how LtkViewerViewModel is defined, not on this class.
 */
package com.cyrorio.liketoknowit.discover.model

import com.cyrorio.liketoknowit.ltkviewer.LtkViewerViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves LtkViewerViewModel from the component's own scope, or from the root scope otherwise
class LtkViewerViewModelInjector(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> LtkViewerViewModel {

    override fun invoke(): LtkViewerViewModel {
        // Scoped components resolve from their own scope so scope-bound instances are shared;
        // others fall back to the root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            // The root scope is reached through the component's own Koin instance.
            component.getKoin().scopeRegistry.rootScope
        }
        // Qualifier and parameters pass through as given, so null means the default definition.
        return scope.get(LtkViewerViewModel::class, qualifier, parameters)
    }
}
