/*
 * Acts as a function that fetches an LtksRepository from Koin on each call. It picks the
 * component's scope when the component implements KoinScopeComponent and otherwise falls back to
 * the root scope, then passes the stored qualifier and lazy parameters to scope.get.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.discover.LtksRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LtksRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> LtksRepository {
    override fun invoke(): LtksRepository {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier = qualifier, parameters = parameters)
    }

}
