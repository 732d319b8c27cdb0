/*
 * Resolves WishListFetcher through Koin each time it is invoked, using the stored qualifier and
 * optional parameters lambda, and returns it as Any? for Function0.
 */
package com.cyrorio.liketoknowit.compose.posts

import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WishListFetcherInjectLambda(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Components that expose a Koin scope resolve from it. Any other component resolves from
        // the Koin root scope, and Koin throws if no definition matches.
        return if (component is KoinScopeComponent) {
            component.scope.get<WishListFetcher>(qualifier = qualifier, parameters = parameters)
        } else {
            component.getKoin().scopeRegistry.rootScope.get<WishListFetcher>(qualifier = qualifier, parameters = parameters)
        }
    }
}
