/*
 * Picks image URLs out of a creator post: getHeroImage returns an empty string when nothing
 * matches, while getProductImage returns null when the media list or a matching id is missing.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import models.CreatorPostResponse
import models.PostProduct
import models.ResponseMediaObject

fun getHeroImage(post: CreatorPostResponse): String {
    val heroMediaObject = getMediaObject(post)
    return heroMediaObject?.mediaCdnUrl ?: ""
}

fun getProductImage(product: PostProduct, mediaObjects: List<ResponseMediaObject>?): String?{
    return if (mediaObjects != null) {
        val mediaObject = mediaObjects.firstOrNull { it.id == product.mediaObjectIds?.firstOrNull() }
        mediaObject?.mediaCdnUrl
    } else null
}

private fun getMediaObject(post: CreatorPostResponse): ResponseMediaObject? {

    val productMediaObjectIds = post.postProducts?.flatMap { it.mediaObjectIds ?: listOf() }

    // A picture is the hero only if no product lists its id; with no products, the first picture
    // wins.
    return post.mediaObjects?.firstOrNull { mediaObject ->
        mediaObject.type == "picture" && productMediaObjectIds?.contains(mediaObject.id) != true
    }
}
