/*
 * Resolves a Repo from Koin on each invocation, using the given qualifier and parameters. The
 * lookup goes to the caller's own scope when it is a KoinScopeComponent and to the root scope
 * otherwise.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import common.Repo
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class RepoProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Repo {
    override fun invoke(): Repo {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(Repo::class, qualifier, parameters)
    }
}
