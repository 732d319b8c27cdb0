/*
 * Wraps a Koin lookup of VideoManager in a plain function the caller invokes when it needs the
 * manager.
 */
package com.cyrorio.liketoknowit.screenshots.api

import com.cyrorio.liketoknowit.video.VideoManager

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class VideoManagerProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> VideoManager {
    /**
     * Each call resolves again from the root scope; whether the same instance comes back depends
     * on its Koin definition.
     */
    override fun invoke(): VideoManager = component.getKoin().scopeRegistry.rootScope.get(VideoManager::class, qualifier, parameters)
}
