/*
 * Resolves a Repo from Koin on every invocation, using the component's own scope when it has one
 * and the root scope otherwise.
 */
package com.cyrorio.liketoknowit.publishers

import common.Repo
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** "pass-through" implementation for  `common.Repo` */
class RepoInjectLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Repo?> {
    override fun invoke(): Repo? {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The qualifier and parameter producer pass through untouched, so the Koin definition
        // decides which Repo comes back.
        return scope.get(Repo::class, qualifier, parameters)
    }
}
