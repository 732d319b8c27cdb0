/*
 * Resolves a PostSavesCache from Koin on each invocation. It uses the component's own scope when
 * the component is a KoinScopeComponent, and the root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class PostSavesCacheInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Any> {
    override fun invoke(): Any {
        val scope =
            if (this.component is KoinScopeComponent) this.component.scope else this.component.getKoin().scopeRegistry.rootScope
        // The qualifier and the parameter supplier, either of which may be null, are handed to the
        // scope unchanged.
        return scope.get(PostSavesCache::class, this.qualifier, this.parameters)
    }
}
