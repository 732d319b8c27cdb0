/*
 * Builds a deferred Koin lookup of FollowerViewModel for a discover component.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The scope is chosen on each call of the returned function: a scoped component's own scope,
 * otherwise Koin's root scope.
 */
private fun injectFollowerViewModel(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
): () -> FollowerViewModel = {
    val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
    scope.get<FollowerViewModel>(qualifier, parameters)
}
