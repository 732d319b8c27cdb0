package com.cyrorio.liketoknowit.publisher_flow.progressrequestbody

import java.io.Serializable

/**
 * Names one media upload: the uploaded file's name and the two timestamps of the post round
 * (the video's and the image's) it belongs to.
 */
data class UploadId(
    val id: String,
    val timestamp: Long,
    val imageTimestamp: Long
) : Serializable
