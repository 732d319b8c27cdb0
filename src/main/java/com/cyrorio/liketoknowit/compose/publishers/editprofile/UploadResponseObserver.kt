package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.api.ApiResponse
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * A one-shot [Observer] that bridges a LiveData response into a coroutine continuation.
 * On the first received value it removes itself from the LiveData and resumes the
 * continuation if it is still active.
 */
class UploadResponseObserver internal constructor(
    private val liveData: LiveData<ApiResponse<String>>,
    private val cont: CancellableContinuation<Unit>
) : Observer<ApiResponse<String>> {
    override fun onChanged(value: ApiResponse<String>) {
        // Removing first makes the observer one-shot, so later emissions never reach a
        // continuation that has already been resumed.
        liveData.removeObserver(this)
        // A cancelled continuation is no longer active, and resuming it again would throw.
        if (cont.isActive) {
            cont.resume(Unit)
        }
    }
}
