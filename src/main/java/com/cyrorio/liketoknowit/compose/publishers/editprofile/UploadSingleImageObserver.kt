package com.cyrorio.liketoknowit.compose.publishers.editprofile

/** The one-shot upload response observer that UploadSingleImageListener removes on failure. */
typealias UploadSingleImageObserver = UploadResponseObserver
