/*
 * Resolves a PostReactionVM from Koin each time the function object is invoked. It looks the
 * instance up in the component's own scope when it has one, and in the root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class PostReactionVmProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : () -> PostReactionVM {
    override fun invoke(): PostReactionVM {
        // A KoinScopeComponent resolves from its own scope so that definitions bound to that scope
        // are found; any other component falls back to the root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(PostReactionVM::class, qualifier, parameters)
    }
}
