/*
 * Wraps a PostSavesCache lookup in a no-argument function; every invoke asks Koin again, choosing
 * the component's own scope when it has one.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [PostSavesCache] from the component's own scope, or from the root scope otherwise.
 */
class PostSavesCacheInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<PostSavesCache> {
    override fun invoke(): PostSavesCache {
        val scope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                // A plain KoinComponent has no scope of its own, so the root scope of its Koin
                // instance is used.
                component.getKoin().scopeRegistry.rootScope
            }
        return scope.get(PostSavesCache::class, qualifier, parameters)
    }
}
