/*
 * Builds a deferred Koin lookup of Api for a discover component.
 */
package com.cyrorio.liketoknowit.compose.discover

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Each call of the returned function looks up the component's own scope if it has one, else the
 * root scope.
 */
private fun injectApi(
    component: KoinComponent,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder)?
): () -> Api = {
    val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
    scope.get<Api>(qualifier, parameters)
}
