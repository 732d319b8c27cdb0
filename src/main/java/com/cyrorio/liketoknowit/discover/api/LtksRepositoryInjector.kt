/*
 * Supplies LtksRepository as a () -> LtksRepository function that looks it up in Koin at each
 * call, not at construction.
 */
package com.cyrorio.liketoknowit.discover.api

import com.cyrorio.liketoknowit.discover.LtksRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LtksRepositoryInjector(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) :
    (() -> LtksRepository) {
    /**
     * A KoinScopeComponent resolves from its own scope; any other component resolves from Koin's
     * root scope.
     */
    override fun invoke(): LtksRepository =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(
            LtksRepository::class,
            qualifier,
            parameters
        )
}
