/*
 * Builds a CustomGlideUrl with the given cache key. It returns null when url is null or when
 * nullIfBlank gives null.
 */
package com.cyrorio.liketoknowit.utilities.images

import common.extensions.KotlinExtensions.nullIfBlank

object RsGlideUrl {
    fun getGlideUrl(url: String?, key: String?): CustomGlideUrl? =
            url?.nullIfBlank()?.let {
                CustomGlideUrl(
                        url = it,
                        cacheKey = key
                )
            }
}
