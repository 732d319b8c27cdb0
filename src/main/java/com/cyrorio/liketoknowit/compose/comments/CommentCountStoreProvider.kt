package com.cyrorio.liketoknowit.compose.comments

import api.comments.CommentCountStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Function that resolves the underlying [CommentCountStore] implementation through synchronous injection.
 */
internal typealias CommentCountStoreInjector = () -> CommentCountStore

/**
 * Injection source from which to resolve a [CommentCountStore] implementation via [Koin].
 *
 * @param component Koin component to resolve from.
 * @param qualifier Optional name for resolving a named dependency.
 * @param parameters Optional provider of injection parameters.
 */
internal class CommentCountStoreProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : CommentCountStoreInjector {
    /**
     * Resolves on every call; nothing is cached here, so a scoped component sees its own scope's
     * instance.
     */
    override fun invoke(): CommentCountStore {
        // Assume that if this component is a KoinScopeComponent, we prefer the associated scope to the root (which is
        // global to the entire application). The root scope is only used as a last resort.
        val resolvedScope =
            if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Koin throws if no CommentCountStore definition matches the qualifier in the chosen
        // scope.
        return resolvedScope.get(qualifier = qualifier, parameters = parameters)
    }
}
