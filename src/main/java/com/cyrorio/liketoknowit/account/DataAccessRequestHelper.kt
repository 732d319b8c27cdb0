/*
 * Sends data requests for the signed-in user: each wraps a kind string in DataRequestObject and
 * returns the API call's LiveData.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.gdpr.DataRequestObject

class DataAccessRequestHelper(context: Context) : BaseApiFetcher<UserInfoDelta>(context) {

    /**
     * Both calls need a stored token; the !! throws when authorizationToken is null.
     */
    fun requestAccountDelete(): LiveData<ApiResponse<DataRequestObject>> {
        return ClientFactory.userApiClient.requestAccountDelete(authorizationToken!!, DataRequestObject("erasure"))
    }

    fun sendDataAccessRequest(): LiveData<ApiResponse<DataRequestObject>> {
        return ClientFactory.userApiClient.sendDataAccessRequest(authorizationToken!!, DataRequestObject("access"))
    }

}
