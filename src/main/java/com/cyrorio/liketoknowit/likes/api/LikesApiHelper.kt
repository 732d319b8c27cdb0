/*
 * Builds like and unlike calls for a post from its ltk.id and the token held by BaseApiFetcher.
 * Each call sits inside authorizationToken?.let, so without a token no request is built at all,
 * and the caller must handle the null before observing or subscribing.
 */
package com.cyrorio.liketoknowit.likes.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.model.LikeDelta
import io.reactivex.Single

/**
 * Likes and unlikes LTKs; the calls answer null when no one is signed in.
 */
class LikesApiHelper(context: Context) : BaseApiFetcher<LikeDelta>(context) {

    /**
     * Liking sends the id in a LikeRequest body; unliking sends it in the path.
     */
    fun likeLtk(ltkWithPublisher: LtkWithPublisher): LiveData<ApiResponse<LikeDelta>>? =
        authorizationToken?.let { ClientFactory.likesApiClient.likeLtk(it, LikeRequest(ltkWithPublisher.ltk.id)) }

    fun likeLtkRx(ltkWithPublisher: LtkWithPublisher): Single<LikeDelta>? =
        authorizationToken?.let { ClientFactory.likesApiClientRx.likeLtkRx(it, LikeRequest(ltkWithPublisher.ltk.id)) }

    fun unlikeLtk(ltkWithPublisher: LtkWithPublisher): LiveData<ApiResponse<LikeDelta>>? =
        authorizationToken?.let { ClientFactory.likesApiClient.unlikeLtk(it, ltkWithPublisher.ltk.id) }

    fun unlikeLtkRx(ltkWithPublisher: LtkWithPublisher): Single<LikeDelta>? =
        authorizationToken?.let { ClientFactory.likesApiClientRx.unlikeLtkRx(it, ltkWithPublisher.ltk.id) }
}
