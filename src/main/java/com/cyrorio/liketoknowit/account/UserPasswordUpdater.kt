/*
 * Changes the signed-in user's password, picking a client overload by whether the old password is
 * given.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.api.ResponseDelta

class UserPasswordUpdater(context: Context) : BaseApiFetcher<ResponseDelta>(context) {

    fun updatePassword(newPassword: String, oldPassword: String?) : LiveData<ApiResponse<ResponseDelta>> {
        // A null oldPassword uses the shorter overload; both branches send newPassword twice and
        // throw if no token is stored.
        return if (oldPassword == null) {
            ClientFactory.userApiClient.updatePassword(authorizationToken!!, newPassword, newPassword)
        } else {
            ClientFactory.userApiClient.updatePassword(authorizationToken!!, newPassword, newPassword, oldPassword)
        }
    }
}
