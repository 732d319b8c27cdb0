/*
 * Resolves a WishCollectionViewModel from Koin with the given qualifier and parameters. It uses
 * the component's own scope for a KoinScopeComponent, and the root scope for any other component.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class WishCollectionViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : () -> WishCollectionViewModel {
    override fun invoke(): WishCollectionViewModel {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        // Each call makes a new scope lookup, so whether repeated calls get the same instance
        // depends on how the definition is registered.
        return scope.get(WishCollectionViewModel::class, qualifier, parameters)
    }
}
