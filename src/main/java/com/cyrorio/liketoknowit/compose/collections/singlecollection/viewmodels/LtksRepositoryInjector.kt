/*
 * Wraps an LtksRepository lookup in a no-argument function, resolved from Koin on each invoke with
 * the qualifier and parameters captured at construction, either of which may be null.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import com.cyrorio.liketoknowit.discover.LtksRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LtksRepository] from the component's own scope, or from the root scope otherwise.
 */
class LtksRepositoryInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<LtksRepository> {
    override fun invoke(): LtksRepository {
        val scope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                component.getKoin().scopeRegistry.rootScope
            }
        // If no definition matches in the chosen scope, Koin's get throws instead of returning
        // null.
        return scope.get(LtksRepository::class, qualifier, parameters)
    }
}
