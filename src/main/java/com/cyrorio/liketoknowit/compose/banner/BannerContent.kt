/*
 * A single global holder that lets banner code reach the ResourceManager from Koin without passing
 * it through constructors.
 */
package com.cyrorio.liketoknowit.compose.banner

import com.cyrorio.liketoknowit.utilities.ResourceManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * What the banners of the screens are built from: the app's resources (and through them the
 * Application, which the Braze calls of the tracking adapter use).
 */
object BannerContent : KoinComponent {
    /**
     * `by inject()` resolves the instance from Koin on the first read, not when the object is
     * created.
     */
    val resourceManager: ResourceManager by inject()
}
