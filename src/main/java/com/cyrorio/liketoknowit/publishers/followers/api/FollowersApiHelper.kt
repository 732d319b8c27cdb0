/*
 * Sends follower requests through ClientFactory clients, using the authorizationToken that
 * BaseApiFetcher supplies. The follow and unfollow methods return null when there is no token, so
 * no request is built and callers must handle that null. The statistics methods never return null.
 * Without a token they make the same call but leave the token to the interface default. LiveData
 * methods use followersApiClient, and Single methods use followersApiClientRx.
 */
package com.cyrorio.liketoknowit.publishers.followers.api

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publishers.followers.FollowType
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowResponse
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowerDelta
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.api.request.FollowersRequestData
import com.cyrorio.liketoknowit.publishers.followers.api.request.ProfileFollowed
import com.cyrorio.liketoknowit.publishers.model.Publisher

import io.reactivex.Single

/**
 * The FollowerDelta type argument matches the payload that unfollowPublisher returns.
 */
class FollowersApiHelper(
    context: Context
) : BaseApiFetcher<FollowerDelta>(context) {

    /**
     * Unfollow a publisher.
     */
    fun unfollowPublisher(publisher: Publisher): LiveData<ApiResponse<FollowerDelta>>? =
        authorizationToken?.let {
            // Reached only when a token exists. The publisher's profile id becomes the
            // profile_ids[] query value.
            ClientFactory.followersApiClient
                .unfollowPublisher(authorizationToken, publisher.profile.id)
        }

    /**
     * Follow a publisher.
     */
    fun followPublisherRx(publisher: Publisher, followType: FollowType = FollowType.USER): Single<FollowResponse>? =
        authorizationToken?.let {
            // Builds a follows list with one entry. For example, a default call sends the
            // publisher's profile id with followType "user", and FollowType.AUTO would send
            // "auto".
            ClientFactory.followersApiClientRx
                .followPublisherRx(
                    it,
                    FollowersRequestData(
                        follows = mutableListOf(
                            ProfileFollowed(
                                profileId = publisher.profile.id,
                                followType = followType.toString()
                            )
                        )
                    )
                )
        }

    /**
     * Unfollow a publisher.
     */
    fun unfollowPublisherRx(publisher: Publisher): Single<Any>? =
        authorizationToken?.let {
            // Returns null without a token. Otherwise Retrofit's Single issues the DELETE only
            // once it is subscribed.
            ClientFactory.followersApiClientRx
                .unfollowPublisherRx(authorizationToken, publisher.profile.id)
        }

    /**
     * When authorizationToken is null, the let returns null and the elvis picks the call that
     * omits the token.
     */
    fun getFollowersStatisticsForProfileId(profileId: String): LiveData<ApiResponse<FollowersStatisticsDelta>> =
        authorizationToken?.let {
            ClientFactory.followersApiClient.getFollowersStatisticsForProfileId(
                it,
                profileId
            )
        } ?: ClientFactory.followersApiClient.getFollowersStatisticsForProfileId(
            profileId = profileId
        )

    /**
     * Rx form of the statistics fetch, with the same token fallback as the LiveData version.
     */
    fun getFollowersStatisticsForProfileIdRx(profileId: String): Single<FollowersStatisticsDelta> =
        authorizationToken?.let {
            ClientFactory.followersApiClientRx.getFollowersStatisticsForProfileIdRx(
                it,
                profileId
            )
        } ?: ClientFactory.followersApiClientRx.getFollowersStatisticsForProfileIdRx(
            profileId = profileId
        )
}
