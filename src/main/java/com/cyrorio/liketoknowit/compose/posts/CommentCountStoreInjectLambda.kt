/*
 * Resolves CommentCountStore from Koin whenever it is invoked, and returns it untyped as Any? to
 * match Function0.
 */
package com.cyrorio.liketoknowit.compose.posts

import api.comments.CommentCountStore

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CommentCountStoreInjectLambda(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Components that carry their own Koin scope use it. Plain components go to the root
        // scope, so scoped definitions there are not reached.
        return if (component is KoinScopeComponent) {
            component.scope.get<CommentCountStore>(qualifier = qualifier, parameters = parameters)
        } else {
            // A null qualifier selects the unqualified definition, and a null parameters lambda
            // passes no injection parameters.
            component.getKoin().scopeRegistry.rootScope.get<CommentCountStore>(qualifier = qualifier, parameters = parameters)
        }
    }
}
