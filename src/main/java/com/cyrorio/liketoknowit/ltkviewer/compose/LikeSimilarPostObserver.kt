package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

/**
 * LiveData observer for the "like a similar post" request.
 *
 * On its first emission, removes itself and forwards whether the request succeeded
 * together with the resulting [Like] (or null) to [runWhenDone].
 */
class LikeSimilarPostObserver(
    private val result: MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>,
    private val runWhenDone: (Boolean, Like?) -> Unit,
) : Observer<ApiResponse<LikeUnlikeDelta>?> {
    override fun onChanged(apiResponse: ApiResponse<LikeUnlikeDelta>?) {
        // Removing itself first makes this a one-shot observer, so later emissions of the same
        // LiveData never call runWhenDone twice.
        result.removeObserver(this)

        // A null response counts as failure, so runWhenDone receives false rather than crashing on
        // a missing value.
        val isSuccessful = apiResponse?.isSuccessful == true
        // Like may be null even on success when the delta carries no ltkWithPublisher or like.
        val like = apiResponse?.data?.ltkWithPublisher?.like
        runWhenDone(isSuccessful, like)
    }
}
