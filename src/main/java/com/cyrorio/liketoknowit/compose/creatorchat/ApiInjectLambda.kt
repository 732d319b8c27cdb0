/*
 * Each time it is invoked, this provider picks a Koin scope and fetches an Api instance from it,
 * passing on the given qualifier and parameters.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import common.api.Api

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [Api] from the component's own scope, or from the root scope otherwise. */
private class ApiInjectLambda(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Api {
    override fun invoke(): Api {
        // The scope is chosen on every call rather than captured at construction, so a scoped
        // component's current scope is used.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(Api::class, qualifier, parameters)
    }
}
