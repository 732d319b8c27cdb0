/*
 * Wraps a Koin lookup of LikesRepository in a plain function the caller invokes when it needs the
 * repository.
 */
package com.cyrorio.liketoknowit.screenshots.api

import com.cyrorio.liketoknowit.likes.LikesRepository

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LikesRepositoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> LikesRepository {
    /**
     * Each call resolves again from the root scope; whether the same instance comes back depends
     * on its Koin definition.
     */
    override fun invoke(): LikesRepository = component.getKoin().scopeRegistry.rootScope.get(LikesRepository::class, qualifier, parameters)
}
