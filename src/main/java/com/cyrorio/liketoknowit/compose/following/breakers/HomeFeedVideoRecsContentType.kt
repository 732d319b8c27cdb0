/*
 * Content-type lambda for video recommendations: every valid index yields null, so all thumbnails
 * share one content type.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal class HomeFeedVideoRecsContentType(
    private val items: List<LtkWithPublisher>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
