/*
 * Resolves Api lazily from Koin on each invoke: from the component's own scope if it is a
 * KoinScopeComponent, otherwise from the root scope, with the given qualifier and parameters.
 */
package com.cyrorio.liketoknowit.discover.api

import common.api.Api

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ApiInjector(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) :
    (() -> Api) {
    override fun invoke(): Api =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(Api::class, qualifier, parameters)
}
