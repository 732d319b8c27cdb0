/*
 * Returns the SwipeVideoFeedPreloader held by Koin whenever invoked, so callers can put off the
 * lookup until the preloader is first needed.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.video.core.SwipeVideoFeedPreloader
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SwipeVideoFeedPreloaderProvider (

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<SwipeVideoFeedPreloader> {

    override fun invoke() : SwipeVideoFeedPreloader {

        // Components that implement KoinScopeComponent look up in their own scope, while plain
        // KoinComponents use the global root scope.
        val scope = if (component is KoinScopeComponent){
            component.scope
        }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        return scope.get<SwipeVideoFeedPreloader>(SwipeVideoFeedPreloader::class, qualifier, parameters)
    }
}
