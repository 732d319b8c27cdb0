/*
 * Fetches the Api from Koin on every invoke, giving callers a Function0 that defers the lookup
 * until it is actually needed.
 */
package com.cyrorio.liketoknowit

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashApiProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?):
        Function0<Api> {
    override fun invoke(): Api {
        // A KoinScopeComponent reads from its own scope; any other component falls back to its
        // Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Api::class, qualifier, parameters)
    }
}
