/*
 * Wraps a Koin lookup of Api as a no-argument function, so each invoke resolves Api again with the
 * stored qualifier and parameters.
 */
package com.cyrorio.liketoknowit.compose.posts

import common.api.Api

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiInjectLambda(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // A scoped component resolves from its own scope. Any other component resolves from the
        // Koin root scope.
        return if (component is KoinScopeComponent) {
            component.scope.get<Api>(qualifier = qualifier, parameters = parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get<Api>(qualifier = qualifier, parameters = parameters)
        }
    }
}
