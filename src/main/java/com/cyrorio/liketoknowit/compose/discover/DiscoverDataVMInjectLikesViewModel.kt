/*
 * Builds a deferred Koin lookup of LikesViewModel for a discover component.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves on each call of the returned function, from a scoped component's own scope or else the
 * root scope.
 */
private fun injectLikesViewModel(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
): () -> LikesViewModel = {
    val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
    scope.get<LikesViewModel>(qualifier, parameters)
}
