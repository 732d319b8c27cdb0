/*
 * Registers a new account through the user API without any stored token, returning LiveData for
 * the result.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.api.ResponseDelta

class UserCreator(context: Context) : BaseApiFetcher<ResponseDelta>(context) {

    fun createNewUser(email: String, password: String): LiveData<ApiResponse<ResponseDelta>> {
        // The same password fills both password arguments of createUser.
        return ClientFactory.userApiClient.createUser(email, password, password)
    }
}
