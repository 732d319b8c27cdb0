/*
 * Makes the given API response the current value of the LiveData; setting value is synchronous, so
 * active observers get it immediately.
 */
package com.cyrorio.liketoknowit.discover.api

import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

internal suspend fun fetchLtksByHashtagUpdate(
    response: MutableLiveData<ApiResponse<LtksMainDelta>>,
    ltkMainDeltaApiResponse: ApiResponse<LtksMainDelta>
) {
    response.value = ltkMainDeltaApiResponse
}
