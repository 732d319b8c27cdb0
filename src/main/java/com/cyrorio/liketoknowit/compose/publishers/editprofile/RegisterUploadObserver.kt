/*
 * Registers an UploadResponseObserver on a response LiveData from any coroutine, without a
 * lifecycle owner, so it stays attached until it removes itself.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.api.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// observeForever must be called on the main thread.
internal suspend fun LiveData<ApiResponse<String>>.registerUploadObserver(observer: UploadResponseObserver) {
    // Main.immediate skips a redispatch when the caller is already on the main thread.
    withContext(Dispatchers.Main.immediate) { observeForever(observer as Observer<ApiResponse<String>>) }
}
