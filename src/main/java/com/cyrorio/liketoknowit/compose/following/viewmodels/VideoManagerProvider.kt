/*
 * Resolves a VideoManager from Koin on each invocation. It uses the component's own scope if the
 * component is a KoinScopeComponent, and the root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.video.VideoManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class VideoManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : () -> VideoManager {
    override fun invoke(): VideoManager {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        // The qualifier and parameters may be null and are passed to the lookup unchanged.
        return scope.get(VideoManager::class, qualifier, parameters)
    }
}
