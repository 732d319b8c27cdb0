/*
 * Removes the current user's Instagram link by building a per-user address from their Instagram
 * user id and sending it, with the stored authorization token, to the Instagram API client.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory

/**
 * InstagramApiHelper is responsible for all Instagram-related endpoint interactions.
 */
class InstagramApiHelper(context: Context) : BaseApiFetcher<ResponseDelta>(context) {


    fun disconnectInstagram(): LiveData<ApiResponse<ResponseDelta>> {
        // The caller must already hold an authorization token, because the !! throws when none is
        // held.
        return ClientFactory.instagramApiClient
                .disconnectInstagram("https://auth.service.example/api/users/me/associations/instagram/${User.currentUser?.instagramUserId}/", authorizationToken!!)
    }
}
