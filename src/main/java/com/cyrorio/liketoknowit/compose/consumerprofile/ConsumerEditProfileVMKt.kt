/*
 * Stateless helpers for profile editing: checks for a full name and for phone digits, and decoding
 * a picked avatar image into a Bitmap.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri

import java.util.concurrent.CancellationException

internal const val MAGIC_PHONE_FRESH_SAVE = "+15555550100"
internal const val MAGIC_PHONE_DUPLICATE = "+15555550101"
internal const val MAGIC_PHONE_RATE_LIMIT = "+15555550102"
internal const val MAGIC_PHONE_INVALID_CODE = "+15555550103"

/**
 * Blank names fail, and length counts UTF-16 chars, so 30 pass and 31 fail.
 */
internal fun consumerEditProfileNameValid(raw: String): Boolean =
    raw.isNotBlank() && raw.length <= 30

/**
 * Keeps only digit chars, so "(555) 123-4567" becomes "5551234567"; a leading plus is dropped too.
 */
internal fun consumerEditProfilePhoneNationalDigits(display: String): String =
    display.filter { it.isDigit() }

/**
 * This is only a lower bound: 9 digits fail, 10 pass, and longer strings are never rejected here.
 */
internal fun consumerEditProfilePhoneLooksValid(nationalDigits: String): Boolean =
    nationalDigits.length >= 10

private inline fun <T> coroutineRunCatching(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Result.failure(t)
    }

internal fun defaultDecodeAvatarBitmap(context: Context, uri: Uri): Bitmap {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    // A software allocator makes the Bitmap's pixels readable from CPU code.
    return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        decoder.isMutableRequired = false
    }
}
