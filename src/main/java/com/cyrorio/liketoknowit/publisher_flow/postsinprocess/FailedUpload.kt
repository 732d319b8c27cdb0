/*
 * Pairs an upload entity with a flag saying whether it may be retried.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import com.cyrorio.liketoknowit.app.UploadEntity

data class FailedUpload(
    val entity: UploadEntity,
    val retryable: Boolean
)
