/*
 * Resolves a Repo through Koin whenever invoked, using the component's own scope when it has one
 * and the root scope otherwise.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import common.Repo

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RepoProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<Repo> {
    override fun invoke(): Repo {
        component.run {
            // The lookup happens on every call, with the qualifier and parameters forwarded as
            // given.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<Repo>(qualifier, parameters)
        }
    }
}
