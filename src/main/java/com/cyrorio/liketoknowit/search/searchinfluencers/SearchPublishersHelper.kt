package com.cyrorio.liketoknowit.search.searchinfluencers

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publishers.api.ProfileIds

import io.reactivex.Single

class SearchPublishersHelper(context: Context) : BaseApiFetcher<ProfileIds>(context) {

    fun searchPublishers(query: String
    ): LiveData<ApiResponse<ProfileIds?>> {
        // The token is read on each call, so a search always uses the current authorization token.
        return ClientFactory.searchApiClient.searchPublishers(getAuthorizationToken(), query)
    }

    fun searchPublishersRx(query: String): Single<ProfileIds?> {
        // Same request as above through the Rx client; the Single emits the parsed profile ids or
        // errors.
        return ClientFactory.searchApiClientRx.searchPublishersRx(getAuthorizationToken(), query)
    }
}
