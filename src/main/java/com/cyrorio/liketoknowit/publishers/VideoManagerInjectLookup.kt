/*
 * Resolves the VideoManager from Koin on each invocation, forwarding the stored qualifier and
 * parameter producer.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.video.VideoManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** "pass-through" implementation for [com.cyrorio.liketoknowit.video.VideoManager] */
class VideoManagerInjectLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<VideoManager> {
    override fun invoke(): VideoManager {
        // Components implementing KoinScopeComponent use their own scope, so a scoped VideoManager
        // is found there; every other component resolves from the root scope.
        val scope =
            if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(VideoManager::class, qualifier, parameters)
    }
}
