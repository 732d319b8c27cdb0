/*
 * Fetches a user's followers, either from the followers API clients held by ClientFactory or, for
 * explicit profile ids, through FollowingListFlow, and returns them as LiveData, an Rx Observable
 * or an Rx Single. The methods that call the API read authorizationToken and currentUser from
 * BaseApiFetcher, and they return null instead of sending a request when either is missing. The
 * profile-id methods run FollowingListFlow.fetchFollowers off the main thread and turn each follow
 * into a Follower with fromNewFollow.
 */
package com.cyrorio.liketoknowit.publishers.followers.api

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import common.CoroutineScope
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.flows.followinglistflow.FollowingListFlow

class FollowersFetcher(context: Context) : BaseApiFetcher<Followers>(context) {

  companion object {
    const val DEFAULT_LIMIT = 20
  }

  fun fetchFollowersForCurrentUser(lastFollowerId: String? = null): LiveData<ApiResponse<Followers>>? {
    // A missing token or current user returns null, so callers must handle the absence of any
    // LiveData.
    val token = authorizationToken ?: return null
    val userId = currentUser?.userId ?: return null
    return ClientFactory.followersApiClient.fetchFollowers(token, userId, lastFollowerId)
  }

  /**
   * Suspends on Dispatchers.IO and wraps the result in LiveData that is already SUCCESS; if
   * fetchFollowers yields null, followers stays null but the status is still SUCCESS.
   */
  suspend fun fetchFollowersForProfileIds(profileIds: Array<String>): LiveData<ApiResponse<Followers>> {
    return withContext(Dispatchers.IO) {
      val response = Followers()
      response.followers = FollowingListFlow.fetchFollowers(profileIds.toList())?.follows?.map { Follower().fromNewFollow(it) }

      MutableLiveData(ApiResponse(ApiResponse.Status.SUCCESS, response))
    }
  }

  fun fetchFollowersForProfileIdsRx(profileIds: Array<String>, single: Single<Followers> = Single.just(Followers())): Observable<Followers> {
    // The observable emits the fetched result once it arrives.
    val fetched = SingleSubject.create<Followers>()
    // A SingleSubject completes once, so the Observable emits a single Followers and then
    // completes.
    val observable = fetched.toObservable()

    CoroutineScope.ioScope.launch {
      fetched.onSuccess(Followers().apply {
        followers = FollowingListFlow.fetchFollowers(profileIds.toList())?.follows?.map { Follower().fromNewFollow(it) }
      })
    }

    return observable
  }

  /**
   * Page size defaults to DEFAULT_LIMIT (20); lastFollowerId is passed as the paging cursor.
   */
  fun fetchFollowersRx(limit: Int? = DEFAULT_LIMIT, lastFollowerId: String? = null, forUserId: String? = null): Single<Followers>? {
    // The token is checked first, so a missing token yields null even when forUserId is given.
    val token = authorizationToken ?: return null
    // An explicit user id takes precedence over the current user
    val userId = forUserId ?: currentUser?.userId ?: return null
    return ClientFactory.followersApiClientRx.fetchFollowersRx(token, limit, userId, lastFollowerId)
  }
}
