/*
 * Resolves a RecentlyShoppedProductsViewModel from Koin on each invocation, passing along the
 * stored qualifier and parameters.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RecentlyShoppedProductsViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> RecentlyShoppedProductsViewModel {
    override fun invoke(): RecentlyShoppedProductsViewModel {
        // A scoped component resolves from its own scope, and any other component falls back to
        // Koin's root scope.
        val scope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                component.getKoin().scopeRegistry.rootScope
            }
        // Whether repeated calls share one instance depends on how the type is declared in Koin,
        // and a missing definition makes Koin throw.
        return scope.get(RecentlyShoppedProductsViewModel::class, qualifier, parameters)
    }
}
