package com.cyrorio.liketoknowit.compose.comments

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Function that resolves the underlying [Api] implementation through synchronous injection.
 */
internal typealias ApiInjector = () -> Api

/**
 * Injection source from which to resolve an [Api] implementation via [Koin].
 *
 * @param component Koin component to resolve from.
 * @param qualifier Optional name for resolving a named dependency.
 * @param parameters Optional provider of injection parameters.
 */
internal class ApiProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : ApiInjector {
    /**
     * Resolves on every call, so each invocation may yield whatever instance the scope's
     * definition provides rather than a cached one.
     */
    override fun invoke(): Api {
        // Assume that if this component is a KoinScopeComponent, we prefer the associated scope
        // to the root (which is global to the entire application). The root scope is only used
        // as a last resort.
        val resolvedScope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Koin throws if no Api definition matches the qualifier in the chosen scope.
        return resolvedScope.get(qualifier = qualifier, parameters = parameters)
    }
}
