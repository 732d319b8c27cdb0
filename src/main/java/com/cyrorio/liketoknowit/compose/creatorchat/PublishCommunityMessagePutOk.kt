/*
 * Delegates the JPEG upload to CommunityChatPresignedUpload.putJpeg and returns its result.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

fun publishCommunityMessagePutOk(presigned: String, imageJpegBytes: ByteArray): Boolean {
    return CommunityChatPresignedUpload.putJpeg(presigned, imageJpegBytes)
}
