/*
 * Reads follower statistics by passing the inherited authorizationToken and a user id to the
 * statistics client from ClientFactory, and returns that client's LiveData unchanged.
 */
package com.cyrorio.liketoknowit.publishers.followers.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowsStatisticsDelta

/**
 * The context is force-unwrapped, so constructing with a null context throws NullPointerException.
 */
class FollowsStatisticsApiHelper(context: Context?) : BaseApiFetcher<FollowsStatisticsDelta>(context!!) {

  fun getFollowsStatistics(userId: String?): LiveData<ApiResponse<FollowsStatisticsDelta>> {
    return ClientFactory.followsStatisticsApiClient.getFollowsStatistics(authorizationToken, userId)
  }
}
