/*
 * Starts a password-reset request for an email address, with no stored authorization token sent.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.api.ResponseDelta

class ForgotPasswordHelper(context: Context) : BaseApiFetcher<ResponseDelta>(context) {

    /**
     * The email goes to the client as given; callers observe the returned LiveData for the
     * outcome.
     */
    fun forgotPassword(email: String): LiveData<ApiResponse<ResponseDelta>> {
        return ClientFactory.userApiClient.forgotPassword(email)
    }
}
