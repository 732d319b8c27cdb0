/*
 * Posts the API response to the LiveData, then hands only its data payload, which may be null, to
 * the callback.
 */
package com.cyrorio.liketoknowit.discover.api

import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

internal suspend fun fetchLtksByIdUpdate(
    resultSource: MutableLiveData<ApiResponse<LtksMainDelta>>,
    ltkMainDeltaApiResponse: ApiResponse<LtksMainDelta>,
    runWhenDone: (LtksMainDelta?) -> Unit
) {
    // postValue delivers later on the main thread, so runWhenDone may run first.
    resultSource.postValue(ltkMainDeltaApiResponse)
    runWhenDone(ltkMainDeltaApiResponse.data)
}
