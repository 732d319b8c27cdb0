/*
 * Resolves a VideoManager from the Koin scope of the given component each time invoke runs,
 * passing the optional qualifier and parameter supplier through unchanged.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.video.VideoManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectVideoManager(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) : Function0<VideoManager> {
    override fun invoke(): VideoManager {
        // No caching happens here; every call repeats the scope lookup.
        return callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
