/*
 * Resolves a WishCollectionViewModel from Koin each time it is invoked, using the stored qualifier
 * and parameters.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WishCollectionViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> WishCollectionViewModel {
    override fun invoke(): WishCollectionViewModel {
        // A KoinScopeComponent supplies its own scope, and every other component uses the root
        // scope.
        val scope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                component.getKoin().scopeRegistry.rootScope
            }
        // Koin throws here if no matching definition is registered.
        return scope.get(WishCollectionViewModel::class, qualifier, parameters)
    }
}
