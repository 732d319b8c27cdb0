/*
 * Resolves an LtksFetcher from Koin each time it is invoked as a function. It uses the component's
 * own scope when the component is a KoinScopeComponent and the Koin root scope otherwise, and
 * passes the stored qualifier and parameter factory to scope.get.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LtksFetcherProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> LtksFetcher {
    override fun invoke(): LtksFetcher {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier = qualifier, parameters = parameters)
    }

}
