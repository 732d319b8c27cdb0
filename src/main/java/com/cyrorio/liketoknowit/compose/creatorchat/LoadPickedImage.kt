/*
 * Converts a picked image URI to JPEG bytes, then publishes the result to Compose state on the
 * main thread and shows an error toast when no bytes come back.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Load a picked image into pending-image state on the main thread.
 */
suspend fun loadPickedImage(
    context: Context,
    uri: Uri,
    pendingImageBytes: MutableState<ByteArray?>
) {
    // Runs on the caller's dispatcher; a null result is treated as a failed conversion.
    val bytes = CommunityChatImagePrep.uriToJpegBytes(context, uri)
    withContext(Dispatchers.Main) {
        // Null is stored too, so a failed pick clears any previously pending image.
        pendingImageBytes.value = bytes
        if (bytes == null) {
            Toast.makeText(
                context,
                context.getString(R.string.group_chat_publish_error_generic),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
