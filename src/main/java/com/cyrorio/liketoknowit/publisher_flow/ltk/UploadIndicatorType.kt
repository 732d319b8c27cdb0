/*
 * Tells whether an upload holds an image or a video.
 */
package com.cyrorio.liketoknowit.publisher_flow.ltk

/**
 * Kind of media an upload carries.
 */
enum class UploadIndicatorType {
    IMAGE,
    VIDEO
}
