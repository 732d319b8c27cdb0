/*
 * Each invoke call fetches a VideoPollingManager from the Koin scope bound to the component. Being
 * a Function0, an instance can back a lazy delegate or any provider parameter.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Koin lookup for [VideoPollingManager] in the scope of [callbacks]. */
class VideoPollingManagerLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<VideoPollingManager> {
    /**
     * Each call repeats the lookup. Koin throws if no definition matches the qualifier.
     */
    override operator fun invoke(): VideoPollingManager = callbacks.getKoinScope().get(qualifier, parameters)
}
