/*
 * Takes a Throwable cause and, whatever the cause, launches in ioScope on Dispatchers.Main to
 * detach the given observer. Dispatchers.Main is needed because LiveData.removeObserver must be
 * called on the main thread.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import common.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadSingleImageListener(
    private val liveData: LiveData<ApiResponse<String>>,
    private val observer: UploadSingleImageObserver
) : (Throwable) -> Unit {

override  fun invoke(cause: Throwable) {
        CoroutineScope.ioScope.launch(
            Dispatchers.Main,
            block = UploadSingleImageRemoveObserverAction(liveData, observer)
        )
    }
}
