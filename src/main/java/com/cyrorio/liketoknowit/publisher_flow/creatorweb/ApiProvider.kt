/*
 * Resolves an Api from Koin each time it is invoked, so callers can hold a no-argument function
 * instead of the instance itself.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import common.api.Api

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<Api> {
    override fun invoke(): Api {
        component.run {
            // A component with its own scope resolves there, and any other KoinComponent falls
            // back to the root scope.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<Api>(qualifier, parameters)
        }
    }
}
