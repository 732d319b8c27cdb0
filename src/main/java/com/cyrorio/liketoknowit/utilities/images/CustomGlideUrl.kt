package com.cyrorio.liketoknowit.utilities.images

import com.bumptech.glide.load.model.GlideUrl

class CustomGlideUrl(url: String, private val cacheKey: String?) : GlideUrl(url) {
    /**
     * Returns a String unique to the image request for use as a cache key.
     *
     * Falls back to the URL itself when no cache key is set.
     */
    override fun getCacheKey(): String {
        // An empty cacheKey is treated like null, so the full URL becomes the key.
        return cacheKey?.takeIf { it.isNotEmpty() } ?: this.toStringUrl()
    }
}
