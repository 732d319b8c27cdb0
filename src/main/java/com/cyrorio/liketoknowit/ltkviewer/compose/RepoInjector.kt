/*
 * Defers a Koin lookup of Repo behind a zero-argument function; each invoke resolves again with
 * the stored qualifier and parameters.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import common.Repo
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RepoInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Lambda<Repo>(0), Function0<Repo> {
    override fun invoke(): Repo {
        // Scope components resolve from their own scope, while plain Koin components fall back to
        // the root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(Repo::class, qualifier, parameters)
    }
}
