/*
 * Classifies a media item as an image, a video or anything else.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums

enum class MediaType {
    IMAGE,
    VIDEO,
    OTHER
}
