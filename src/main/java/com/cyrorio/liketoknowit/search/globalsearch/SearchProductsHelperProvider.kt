/*
 * Supplies a SearchProductsHelper from Koin on each invocation. Lookup goes through the
 * component's own scope if the component is a KoinScopeComponent, or through the Koin root scope
 * otherwise, with the held qualifier and parameter factory forwarded to scope.get.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SearchProductsHelperProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> SearchProductsHelper {
    override fun invoke(): SearchProductsHelper {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier = qualifier, parameters = parameters)
    }

}
