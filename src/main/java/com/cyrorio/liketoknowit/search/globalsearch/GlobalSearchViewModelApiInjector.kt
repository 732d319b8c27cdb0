/*
 * Wraps a Koin lookup of Api in a no-argument function object, so the dependency is resolved only
 * when the object is invoked, not when it is constructed.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves Api from the component's own scope, or from the root scope otherwise **/
class GlobalSearchViewModelApiInjector(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> Api {

    override fun invoke(): Api {
        // The type check runs again on every call, and each call repeats the lookup with the
        // stored qualifier and parameters.
        return if (component is KoinScopeComponent) component.scope.get<Api>(Api::class, qualifier, parameters)
        else component.getKoin().scopeRegistry.rootScope.get<Api>(Api::class, qualifier, parameters)
    }
}
