/*
 * Resolves a LikesRepository from Koin on each call, not at construction.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.likes.LikesRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LikesRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> LikesRepository) {
    /**
     * A KoinScopeComponent resolves from its own scope; any other component uses the root scope.
     * Qualifier and parameters pass through unchanged.
     */
    override fun invoke(): LikesRepository =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(LikesRepository::class, qualifier, parameters)
}
