/*
 * Resolves an Api from Koin each time it is invoked, so it can be passed wherever a lazy () -> Api
 * provider is expected.
 */
package com.cyrorio.liketoknowit.publishers

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** "pass-through" implementation for  `common.api.Api` */
class ApiInjectLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Api> {
    override fun invoke(): Api {
        // A component that owns a Koin scope resolves from that scope; any other component falls
        // back to its Koin instance's root scope.
        val scope =
            if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Api::class, qualifier, parameters)
    }
}
