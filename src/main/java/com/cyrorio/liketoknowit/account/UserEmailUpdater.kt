/*
 * Changes the signed-in user's email through the user API, returning LiveData that delivers the
 * updated user info.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory

class UserEmailUpdater(context: Context) : BaseApiFetcher<UserInfoDelta>(context) {

    fun updateEmail(email: String): LiveData<ApiResponse<UserInfoDelta>> {
        // Throws if no authorization token is stored.
        return ClientFactory.userApiClient.updateEmail(authorizationToken!!, email)
    }

}
