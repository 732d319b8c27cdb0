/*
 * Turns a picked image, given either as a content URI or as an already cropped bitmap, into a
 * downscaled JPEG and uploads it as the consumer avatar through a media service. Both public
 * upload entry points share one path: decode, scale to at most 500 pixels per side, JPEG-encode,
 * request upload authorization, PUT the bytes to the presigned URL, then poll the media status.
 * Work runs on the IO dispatcher, and every failure ends as a false result rather than an
 * exception.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import api.media.ConsumerAvatarMediaApi

import com.fullstory.FS

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Together with POLL_DELAY_MS this allows 30 one-second waits, so a status that stays non-terminal
 * ends the upload after roughly thirty seconds plus request time.
 */
private const val MAX_POLL_RETRIES = 30

private const val POLL_DELAY_MS = 1000L

/**
 * Upper bound in pixels for both the width and the height of the encoded avatar.
 */
private const val AVATAR_TARGET_SIZE = 500

private const val AVATAR_JPEG_QUALITY = 90

/**
 * Uses the resolver's type only when it is non-blank and starts with "image/"; a null, blank or
 * non-image type falls back to "image/jpeg".
 */
fun avatarMimeTypeForUpload(context: Context, uri: Uri): String {
    val fromResolver = context.contentResolver.getType(uri)
    if (!fromResolver.isNullOrBlank() && fromResolver.startsWith("image/")) {
        return fromResolver
    }
    return "image/jpeg"
}

private suspend fun prepareAvatarBytes(context: Context, contentUri: Uri): ByteArray? =
    withContext(Dispatchers.IO) {
        try {
            // A null stream and any exception thrown while opening or decoding both give null.
            val stream = context.contentResolver.openInputStream(contentUri) ?: return@withContext null
            // decodeStream returns null when the data is not a decodable image, which also ends in
            // null.
            val original = BitmapFactory.decodeStream(stream)
            stream.close()
            if (original == null) {
                return@withContext null
            }
            prepareAvatarBytesFromBitmap(original, recycleOriginal = true)
        } catch (t: Throwable) {
            Timber.w(t, "prepareAvatarBytes")
            null
        }
    }

/**
 * Scales the bitmap to fit inside [AVATAR_TARGET_SIZE] (aspect ratio preserved) and encodes JPEG.
 *
 * @param recycleOriginal when true, recycles [original] after scaling (caller must not use it afterward).
 */
private suspend fun prepareAvatarBytesFromBitmap(
    original: Bitmap,
    recycleOriginal: Boolean,
): ByteArray? =
    withContext(Dispatchers.IO) {
        try {
            val width = original.width
            val height = original.height
            // Example: 2000×1000 gives ratios 0.25, 0.5 and 1, so 0.25 wins and the output is
            // 500×250; a 300×200 image gets 1 and keeps its size.
            val scaleRatio = minOf(
                AVATAR_TARGET_SIZE.toFloat() / width.toFloat(),
                AVATAR_TARGET_SIZE.toFloat() / height.toFloat(),
                1f,
            ) // only scale down; never enlarge past natural resolution
            // Extreme aspect ratios could round to zero, e.g. 5000×4 scales by 0.1 to 4×0.1=0.4,
            // truncated to 0; coercing to 1 keeps createScaledBitmap from getting a zero
            // dimension.
            val outW = (width * scaleRatio).toInt().coerceAtLeast(1)
            val outH = (height * scaleRatio).toInt().coerceAtLeast(1)
            val resized = if (outW == width && outH == height) {
                original
            } else {
                Bitmap.createScaledBitmap(original, outW, outH, true)
            }
            val baos = ByteArrayOutputStream()
            resized.compress(Bitmap.CompressFormat.JPEG, AVATAR_JPEG_QUALITY, baos)
            // Recycling runs only after compress has finished. A scaled copy is always recycled
            // here, while the original is recycled only when recycleOriginal is set, so the same
            // bitmap is never recycled twice.
            if (resized !== original) {
                FS.bitmap_recycle(resized)
            }
            if (recycleOriginal) {
                FS.bitmap_recycle(original)
            }
            baos.toByteArray()
        } catch (t: Throwable) {
            Timber.w(t, "prepareAvatarBytesFromBitmap")
            null
        }
    }

suspend fun uploadConsumerAvatarViaMediaService(context: Context, imageUri: Uri): Boolean =
    withContext(Dispatchers.IO) {
        // When preparation fails, false is returned before any network call is made.
        val bytes = prepareAvatarBytes(context, imageUri)
        if (bytes == null) {
            Timber.w("uploadConsumerAvatar: failed to prepare image bytes")
            return@withContext false
        }
        uploadConsumerAvatarBytes(bytes)
    }

/**
 * Uploads an avatar from [croppedBitmap]; the bitmap is recycled afterward.
 */
suspend fun uploadConsumerAvatarViaMediaService(croppedBitmap: Bitmap): Boolean =
    withContext(Dispatchers.IO) {
        val bytes = prepareAvatarBytesFromBitmap(croppedBitmap, recycleOriginal = true)
        if (bytes == null) {
            Timber.w("uploadConsumerAvatar: failed to prepare cropped bitmap bytes")
            return@withContext false
        }
        uploadConsumerAvatarBytes(bytes)
    }

private suspend fun uploadConsumerAvatarBytes(imageBytes: ByteArray): Boolean =
    withContext(Dispatchers.IO) {
        // Upload authorization supplies both the presigned URL for the PUT and the mediaId used
        // for polling.
        val mediaApi = ConsumerAvatarMediaApi()

        val auth = mediaApi.requestUploadAuthorization()
        if (auth == null) {
            Timber.w("uploadConsumerAvatar: failed to get media upload authorization")
            return@withContext false
        }
        Timber.d("uploadConsumerAvatar: got auth mediaId=%s", auth.mediaId)

        val putOk = mediaApi.uploadBinary(auth.presignedUploadUrl, imageBytes)
        if (!putOk) {
            Timber.w("uploadConsumerAvatar: binary PUT failed")
            return@withContext false
        }
        Timber.d("uploadConsumerAvatar: binary PUT succeeded, polling status")
        // Poll until the media service reports a terminal state or the retries run out.
        for (i in 1..MAX_POLL_RETRIES) {
            // The delay comes before each fetch, so the first status check happens one second
            // after the PUT.
            delay(POLL_DELAY_MS)
            val state = mediaApi.fetchMediaStatus(auth.mediaId)
            Timber.d("uploadConsumerAvatar: poll %d state=%s", i, state)
            // A null state and a non-terminal state both fall through to the next poll.
            if (state != null) {
                when {
                    state.isTerminalSuccess() -> return@withContext true
                    state.isTerminalFailure() -> {
                        Timber.w("uploadConsumerAvatar: terminal failure state=%s", state)
                        return@withContext false
                    }
                }
            }
        }
        // Running through every poll without a terminal state counts as failure.
        Timber.w("uploadConsumerAvatar: timed out after %d polls", MAX_POLL_RETRIES)
        false
    }
