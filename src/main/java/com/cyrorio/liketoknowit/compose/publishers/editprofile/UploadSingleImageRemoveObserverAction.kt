/*
 * A coroutine body that detaches one observer from a LiveData of upload responses.
 * UploadSingleImageListener launches it on the main dispatcher, which removeObserver requires.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import kotlinx.coroutines.CoroutineScope

class UploadSingleImageRemoveObserverAction(
    private val liveData: LiveData<ApiResponse<String>>,
    private val observer: UploadSingleImageObserver
) : SuspendFn {
    override suspend fun invoke(scope: CoroutineScope) {
        liveData.removeObserver(observer)
    }
}
