/*
 * Pages the user's followed creators for a caller that implements NotifyDelegate. Each fetch asks
 * FollowersRepository for follows starting from an id, observes the returned LiveData for exactly
 * one answer, and reports the list size before and after. State lives in three fields: the loaded
 * list, the follow id of the last loaded creator, and whether more may come. The two lookup
 * methods return the repository's LiveData unchanged, or null.
 */
package com.cyrorio.liketoknowit.publishers.followers.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.Publisher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The creators the user follows, page by page, and follower lookups for one creator.
 */
class FollowersViewModel : ViewModel(), KoinComponent {

    private val followersRepository: FollowersRepository by inject()

    /**
     * Creators loaded so far; each successful answer replaces the whole list.
     */
    private val followers = mutableListOf<Publisher>()
    /**
     * Follow id of the last loaded creator, used as the start point when no fromFollowerId is
     * given.
     */
    private var lastFollowerId: String? = null
    private var moreFollowers = true

    /** False once a fetch brought no new followers (or failed); a refresh starts over. */
    fun areThereMoreFollowers(): Boolean = moreFollowers

    /**
     * Loads the next page of followed creators (the first page when [refresh] is set or
     * [fromFollowerId] is given) and tells [notifyDelegate] the list that results.
     */
    fun fetchFollowers(notifyDelegate: NotifyDelegate, refresh: Boolean, fromFollowerId: String?) {
        // The reset happens before startId is computed, so a refresh starts from null unless
        // fromFollowerId is given.
        if (refresh) {
            followers.clear()
            lastFollowerId = null
            moreFollowers = true
        }
        val startId = fromFollowerId ?: lastFollowerId
        // The size before the fetch becomes the start index passed to notifyChange. With 20
        // creators before and 35 after, the delegate gets (MORE_CONTENT, 20, 35, list).
        val sizeBefore = followers.size
        val source = followersRepository.fetchFollowers(startId, viewModelScope)
        // A null source is handled like an empty last page: paging stops and the delegate is told
        // nothing changed.
        if (source == null) {
            moreFollowers = false
            notifyDelegate.notifyChange(NotifyType.END_OF_CONTENT, sizeBefore, sizeBefore, null)
            return
        }
        // observeForever needs no lifecycle owner; the observer removes itself on the first value,
        // so each fetch handles one answer and leaves no observer behind once it has fired.
        source.observeForever(object : androidx.lifecycle.Observer<ApiResponse<List<Publisher?>?>> {
            override fun onChanged(value: ApiResponse<List<Publisher?>?>) {
                source.removeObserver(this)
                if (value.isSuccessful) {
                    // A null list and null entries both drop out, leaving an empty or shorter list
                    // rather than a failure.
                    val loaded = value.data?.filterNotNull().orEmpty()
                    // The repository answers with every follow stored so far.
                    followers.clear()
                    followers.addAll(loaded)
                    // The previous id is kept when the answer is empty or its last creator carries
                    // no follow.
                    lastFollowerId = loaded.lastOrNull()?.follower?.id ?: lastFollowerId
                    // More content only when the list grew. An answer of 20 creators after 20
                    // before, meaning the same follows again, ends paging.
                    val type = if (loaded.size > sizeBefore) NotifyType.MORE_CONTENT else NotifyType.END_OF_CONTENT
                    moreFollowers = type == NotifyType.MORE_CONTENT
                    // toList hands the delegate a copy, so the next fetch's clear does not empty
                    // what the delegate holds.
                    notifyDelegate.notifyChange(type, sizeBefore, followers.size, followers.toList())
                } else {
                    // A failed answer also ends paging; a later call with refresh set turns it
                    // back on.
                    moreFollowers = false
                    notifyDelegate.notifyChange(NotifyType.END_OF_CONTENT, sizeBefore, sizeBefore, null)
                }
            }
        })
    }

    fun getFollowerByUserId(profileId: String, userId: String): LiveData<Follower>? =
        followersRepository.getFollowerByUserId(profileId, userId)

    fun getFollowersStatisticsForProfileId(profileId: String): LiveData<ApiResponse<FollowersStatisticsDelta>>? =
        followersRepository.getFollowersStatisticsForProfileId(profileId)
}
