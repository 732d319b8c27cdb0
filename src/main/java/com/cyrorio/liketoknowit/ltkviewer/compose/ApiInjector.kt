/*
 * Wraps a Koin lookup of Api as a zero-argument function; every invoke repeats the lookup, and the
 * class itself caches nothing.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import common.api.Api
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Lambda<Api>(0), Function0<Api> {
    override fun invoke(): Api {
        // A scope component uses its own scope; any other component falls back to the root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(Api::class, qualifier, parameters)
    }
}
