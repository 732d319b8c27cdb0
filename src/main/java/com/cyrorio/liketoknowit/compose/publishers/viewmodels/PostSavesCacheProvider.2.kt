/*
 * Wraps a Koin lookup of PostSavesCache as a no-argument function, so resolution happens only when
 * the function is called, not when the provider is built.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [PostSavesCache] from the component's own scope, or from the root scope otherwise. */
class PostSavesCacheProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> PostSavesCache {
    override fun invoke(): PostSavesCache {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        // Whether repeated calls share one cache depends on how PostSavesCache is declared in
        // Koin; a null parameters factory is passed through as it is.
        return scope.get(PostSavesCache::class, qualifier, parameters)
    }
}
