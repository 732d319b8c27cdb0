/*
 * Loads the user's info from the user API using a token the caller supplies.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory

class UserInfoFetcher(context: Context) : BaseApiFetcher<UserInfoDelta>(context) {

    fun getUserInfo(token: AuthToken): LiveData<ApiResponse<UserInfoDelta>> {
        // Uses the given token's header value rather than the fetcher's stored authorizationToken.
        return ClientFactory.userApiClient.getUserInfo(token.authorization)
    }


}
