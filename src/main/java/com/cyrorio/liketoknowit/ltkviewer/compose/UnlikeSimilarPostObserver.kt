/*
 * One-shot observer for an unlike request. On the first emission it detaches from result and
 * passes true to runWhenDone only when the response is non-null and successful, so a null or
 * failed response reports false.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.lifecycle.Observer

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

internal class UnlikeSimilarPostObserver(
    private val result: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>,
    private val runWhenDone: (Boolean) -> Unit,
) : Observer<ApiResponse<LikeUnlikeDelta>?> {
    override fun onChanged(apiResponse: ApiResponse<LikeUnlikeDelta>?) {
        result.removeObserver(this)

        val isSuccess = apiResponse?.isSuccessful == true
        runWhenDone(isSuccess)
    }
}
