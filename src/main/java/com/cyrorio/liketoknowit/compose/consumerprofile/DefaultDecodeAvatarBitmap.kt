/*
 * Exposes avatar decoding as an object whose operator invoke forwards context and uri to
 * defaultDecodeAvatarBitmap.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal object DefaultDecodeAvatarBitmap {
    suspend operator fun invoke(context: Context, uri: Uri): Bitmap =
        defaultDecodeAvatarBitmap(context, uri)
}
