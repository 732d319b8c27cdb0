/*
 * Looks up the Api instance through Koin, using the component's own scope when it is a
 * KoinScopeComponent and the Koin root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

fun resolveApi(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null,
): Api {
    val scope = when (component) {
        is KoinScopeComponent -> component.scope
        else                  -> component.getKoin().scopeRegistry.rootScope
    }
    // The optional qualifier and parameters pass unchanged to the scope lookup.
    return scope.get(clazz       = Api::class,
                     qualifier   = qualifier,
                     parameters  = parameters)
}
