/*
 * Wraps a Koin lookup of WatchLastPlayedVideoCache in a Function0, so the cache is fetched only
 * when invoke is called, from the component's scope or the root scope.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.watch.WatchLastPlayedVideoCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WatchLastPlayedVideoCacheProvider (

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<WatchLastPlayedVideoCache> {

    override fun invoke() : WatchLastPlayedVideoCache {

        val scope = if (component is KoinScopeComponent){
            component.scope
        }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        // If no definition matches the type and qualifier, this Koin get call fails instead of
        // returning null.
        return scope.get<WatchLastPlayedVideoCache>(WatchLastPlayedVideoCache::class, qualifier, parameters)
    }
}
