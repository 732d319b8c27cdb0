/*
 * Plain tag with no fields; OTHER covers any request that is neither upload nor edit.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums

/**
 * What the web page last asked for: a media upload, a video edit, or something else.
 */
enum class UploadEditMessageType {
    MEDIA_UPLOAD,
    EDIT_VIDEO,
    OTHER
}
