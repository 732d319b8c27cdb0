/*
 * Resolves a RecentlyShoppedProductsViewModel from Koin on behalf of a component. The lookup is
 * exposed as a plain function, so it runs only when the instance is requested.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class RecentlyShoppedProductsViewModelLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> RecentlyShoppedProductsViewModel {
    /**
     * Nothing is cached here, so every invocation repeats the scope lookup with the stored
     * qualifier and parameters.
     */
    override fun invoke(): RecentlyShoppedProductsViewModel = get(
        qualifier,
        parameters
    )

    private fun get(
        qualifier: Qualifier?,
        parameters: (() -> ParametersHolder)?
    ): RecentlyShoppedProductsViewModel {
        // Scoped components resolve from their own scope, everything else from the root scope
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }

        // The parameters factory is passed through uncalled, for Koin to evaluate during
        // resolution.
        return scope.get(RecentlyShoppedProductsViewModel::class, qualifier, parameters)
    }
}
