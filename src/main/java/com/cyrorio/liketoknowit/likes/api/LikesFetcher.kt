/*
 * Reads the user's likes and drives the likes import. The list reads are guarded by the token,
 * like the calls in LikesApiHelper, and return null without one. The two import calls are not
 * guarded: they always return LiveData and pass the token through as it is, so without a token the
 * request goes out with no Authorization header.
 */
package com.cyrorio.liketoknowit.likes.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import io.reactivex.Single

/**
 * Reads the user's likes; the calls answer null when no one is signed in.
 */
class LikesFetcher(context: Context) : BaseApiFetcher<LikesMainDelta>(context) {

    /** The page of likes made before [before] (a date cursor); null for the newest page. */
    fun fetchLikes(before: String?): LiveData<ApiResponse<LikesMainDelta>>? =
        authorizationToken?.let { ClientFactory.likesApiClient.fetchLikes(it, PAGE_SIZE, before) }

    /** The user's likes among the given LTKs. */
    fun fetchLikesForLtkIds(ltkIds: Array<String>): LiveData<ApiResponse<LikesMainDelta>>? =
        authorizationToken?.let { ClientFactory.likesApiClient.fetchLikesForLtkIds(it, ltkIds) }

    /**
     * The same lookup as a Single; null when there is no token.
     */
    fun fetchLikesForLtkIdsRx(ltkIds: Array<String>): Single<LikesMainDelta>? =
        authorizationToken?.let { ClientFactory.likesApiClientRx.fetchLikesForLtkIdsRx(it, ltkIds) }

    /** Starts importing the Instagram likes of the user. */
    fun importLikes(instagramToken: String?, instagramUserId: Long): LiveData<ApiResponse<LikesImportMainDelta>> =
        ClientFactory.likesApiClient.importLikes(authorizationToken, LikesImportRequest(instagramToken, instagramUserId))

    /** The state of the import [id]. */
    fun getImportedLikes(id: String): LiveData<ApiResponse<LikesImportDelta>> =
        ClientFactory.likesApiClient.getImportedLikes(authorizationToken, id)

    companion object {
        // The page size of every paged read; later pages are chosen by the before cursor, not by
        // an offset.
        private const val PAGE_SIZE = 20
    }
}
