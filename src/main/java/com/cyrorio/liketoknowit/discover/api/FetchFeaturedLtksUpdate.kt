/*
 * Stores an API response in the given LiveData, then passes that same LiveData to a completion
 * callback.
 */
package com.cyrorio.liketoknowit.discover.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

internal suspend fun fetchFeaturedLtksUpdate(
    retVal: MutableLiveData<ApiResponse<LtksMainDelta>>,
    ltkMainDeltaApiResponse: ApiResponse<LtksMainDelta>,
    runWhenDone: (LiveData<ApiResponse<LtksMainDelta>>) -> Unit
) {
    retVal.value = ltkMainDeltaApiResponse
    // This runs after the synchronous set, so the callback already sees the new value.
    runWhenDone(retVal)
}
