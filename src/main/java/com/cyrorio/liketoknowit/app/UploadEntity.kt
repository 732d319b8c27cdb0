package com.cyrorio.liketoknowit.app

import android.net.Uri
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId

/** One media upload of a post: the local file [srcUri], its destination [destUri], its id and post. */
data class UploadEntity(
    val srcUri: Uri,
    val destUri: Uri,
    val uploadId: UploadId,
    val postId: String?,
)
