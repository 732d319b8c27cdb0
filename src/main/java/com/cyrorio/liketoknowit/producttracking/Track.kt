/*
 * A process-wide singleton that, for one advertiser, sends every registered pixel whose matches
 * accepts that advertiser.
 */
package com.cyrorio.liketoknowit.producttracking

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.app.RsApplication

/**
 * Sends the impression pixel of the retailers that have one when a product of theirs is shown.
 */
class Track private constructor(private val pixels: List<IPixel>) {

    /** A product of [advertiser] was shown to the user [userId]. */
    fun track(advertiser: String, userId: String) {
        // The process lifecycle scope outlives any screen, so a send is not cut off when the
        // screen that showed the product goes away.
        val owner = ProcessLifecycleOwner.get()
        pixels.filter { it.matches(advertiser) }.forEach { pixel ->
            pixel.sendPixel(RsApplication.appContext, owner, owner.lifecycleScope, userId)
        }
    }

    companion object {
        private val instance by lazy { Track(listOf(WalmartPixelImpl())) }

        @JvmStatic
        fun get(): Track = instance
    }
}
