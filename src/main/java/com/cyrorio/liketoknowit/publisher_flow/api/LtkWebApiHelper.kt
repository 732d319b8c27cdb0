/*
 * The profile create and update calls build a request only when BaseApiFetcher's token is present
 * and not blank, and otherwise return missingPublisherAuthLiveData. Media uploads run
 * synchronously up to the enqueue: they resolve a MIME type and extension, copy the source into
 * the app cache under the to-be-deleted prefix, and hand that file to MediaUploadManager, which
 * returns a work name. uploadMedia wraps that name, or a read error, in a LiveData that already
 * holds its value. removeAllToBeDeletedFiles deletes every cache file carrying the prefix,
 * whatever upload it belongs to.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestUpdateProfileInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.upload.MediaUploadManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import timber.log.Timber

/**
 * Profile calls of the ltk-web API, and the media uploads of a post: the picked media is copied
 * to a cache file (named with [getToBeDeletedFilename], removed after the upload or at the next
 * start) and handed to [MediaUploadManager], which PUTs it to the pre-signed upload URL.
 */
class LtkWebApiHelper(private val context: Context) : BaseApiFetcher<ApiResponsePublisherProfile>(context) {

    /**
     * A missing or blank token skips the request and returns missingPublisherAuthLiveData instead.
     */
    internal fun createProfile(profile: PublisherProfile): LiveData<ApiResponse<ApiResponsePublisherProfile>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            ClientFactory.ltkWebV1ApiClient.createProfile(token, profile)
        } ?: missingPublisherAuthLiveData()

    /**
     * Same token rule as createProfile, with the profile id sent along with the update.
     */
    internal fun updateProfileInfo(
        profileId: String,
        profileInfo: ApiRequestUpdateProfileInfo
    ): LiveData<ApiResponse<ApiResponsePublisherProfile>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            ClientFactory.ltkWebV1ApiClient.updateProfileInfo(token, profileId, profileInfo)
        } ?: missingPublisherAuthLiveData()

    /**
     * Starts the upload of [localUri] to [dest] and returns at once a LiveData holding the upload's
     * work name, or an error when the media could not be read.
     */
    fun uploadMedia(
        timestamp: Long,
        imageTimestamp: Long,
        dest: String,
        localUri: Uri,
        postId: String?
    ): LiveData<ApiResponse<String?>>? {
        // The copy runs on the calling thread, so a large file blocks the caller until it is fully
        // written.
        val workName = uploadMediaRx(timestamp, imageTimestamp, dest, localUri, postId)
        // The LiveData is created already holding its value, so observers receive it at once; a
        // null work name becomes the read error.
        return MutableLiveData(
            if (workName != null) ApiResponse.success(workName)
            else ApiResponse.error(ApiError("Unable to read the media to upload"))
        )
    }

    /**
     * Copies [localUri] to a temp file and enqueues its upload to the pre-signed [dest] URL.
     * Returns the upload's work name, or null when the media could not be read. The upload's
     * progress and end are posted through the global upload observer.
     */
    fun uploadMediaRx(
        timestamp: Long,
        imageTimestamp: Long,
        dest: String,
        localUri: Uri,
        postId: String?,
        publicReadAcl: Boolean = true
    ): String? {
        // The content resolver's type comes first, then the type of the URI's extension, and last
        // application/octet-stream.
        val contentType = mimeType(localUri)
        // Example: image/jpeg gives jpg; an unknown type falls back to the text after the last dot
        // of the URI's last segment, or to empty.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
            ?: localUri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: ""
        // Example: timestamp 1000 and imageTimestamp 7 give the prefix plus 1000_7.jpg; the shared
        // prefix is what lets removeAllToBeDeletedFiles find the file.
        val fileName = getToBeDeletedFilename(timestamp) + "_$imageTimestamp" +
            if (extension.isEmpty()) "" else ".$extension"
        // Two uploads with the same timestamps and extension get the same name, and the later copy
        // overwrites the earlier one.
        val tempFile = File(context.cacheDir, fileName)
        val copied = when (localUri.scheme) {
            // A URI with no scheme or the file scheme is copied from its path; a missing path or
            // missing file gives null.
            null, "file" -> localUri.path?.let { path ->
                File(path).takeIf { it.exists() }?.copyTo(tempFile, overwrite = true)
            }
            else -> try {
                // Other schemes, such as content, are read through the content resolver; a null
                // stream also gives null.
                context.contentResolver.openInputStream(localUri)?.use { input ->
                    FileOutputStream(tempFile).use { output -> input.copyTo(output) }
                    // Returning tempFile marks the copy as successful for the check below.
                    tempFile
                }
            } catch (e: IOException) {
                // Read errors and denied access both end as a null copy instead of an exception.
                null
            } catch (e: SecurityException) {
                null
            }
        }
        // A read that fails partway can leave a partial temp file, which a later
        // removeAllToBeDeletedFiles deletes by its prefix.
        if (copied == null) {
            Timber.e("upload: uploadMediaRx(), unable to read $localUri")
            return null
        }
        // publicReadAcl is inverted into omitAcl, and the source URI string and the destination go
        // along with the file.
        return MediaUploadManager.enqueue(
            context = context,
            serverUrl = dest,
            file = tempFile,
            contentType = contentType,
            omitAcl = !publicReadAcl,
            timestamp = timestamp,
            imageTimestamp = imageTimestamp,
            postId = postId,
            srcUri = localUri.toString(),
            destUri = dest
        )
    }

    /**
     * getFileExtensionFromUrl works on the URI string, so a content URI without an extension falls
     * through to the default type.
     */
    private fun mimeType(uri: Uri): String =
        context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()
            )
            ?: DEFAULT_CONTENT_TYPE

    companion object {
        /**
         * Both the name builder and the cleanup depend on this prefix, so changing it leaves files
         * from earlier runs behind.
         */
        private const val TO_BE_DELETED_PREFIX = "PUBLISHER_MEDIA_FILE_NEED_TO_DELETE"
        private const val DEFAULT_CONTENT_TYPE = "application/octet-stream"

        /** Start of the name of every temp file made for the upload of the given round. */
        @JvmStatic
        fun getToBeDeletedFilename(timestamp: Long): String = "$TO_BE_DELETED_PREFIX$timestamp"

        /** Removes the upload temp files that earlier runs left in the cache. */
        @JvmStatic
        fun removeAllToBeDeletedFiles(context: Context) {
            // listFiles returns null when the cache directory cannot be listed, and then nothing
            // is deleted.
            context.cacheDir?.listFiles()?.forEach { file ->
                if (file.name.startsWith(TO_BE_DELETED_PREFIX)) {
                    // A failed delete is only logged, and the file stays until a later run removes
                    // it.
                    val deleted = file.delete()
                    Timber.d("removeAllToBeDeletedFiles: ${file.name} deleted=$deleted")
                }
            }
        }
    }
}
