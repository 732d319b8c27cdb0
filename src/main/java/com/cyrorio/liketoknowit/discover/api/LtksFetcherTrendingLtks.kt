/*
 * Publishes an API result through the MutableLiveData value setter, so callers must be on the main
 * thread.
 */
package com.cyrorio.liketoknowit.discover.api

import androidx.lifecycle.MutableLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

internal fun setTrendingLtksValue(retVal: MutableLiveData<ApiResponse<LtksMainDelta>>, apiResponse: ApiResponse<LtksMainDelta>) {
    retVal.value = apiResponse
}
