/*
 * Holds the Compose state for the sample of users following a brand or creator shop.
 * fetchFollowedBy loads that sample without blocked users, fetches consumer profiles for its user
 * ids, and sets each profile's following status from the sample. The UI observes brandFollowers
 * and loading, and isInitialBrandFollowedByRevealContentReady reads those together with the reveal
 * flag. The api and repo dependencies are injected through Koin.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

import api.brands.Brands

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked

import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions

import java.util.concurrent.CancellationException

import models.brands.request.UserIdsRequest
import models.brands.response.follows.sample.BrandFollowerSample
import models.brands.response.profiles.ConsumerProfile

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

data class BrandFollowedByVM(
    val brandId: MutableState<String?> = mutableStateOf(null),
    var isConnectedNodes: BrandFollowerSample? = null,
    var brandFollowers: SnapshotStateList<ConsumerProfile> = mutableStateListOf()
) : KoinComponent {

    val api: Api by inject()
    val repo: Repo by inject()

    val loading = mutableStateOf(false)

    /** Set by [markInitialBrandFollowedByRevealComplete]. */
    val isInitialBrandFollowedByRevealComplete = mutableStateOf(false)

    /** Set at the start of [fetchFollowedBy]; used to detect empty/error completion with no follower rows. */
    private var loadRequested = false

    /**
     * True once the reveal has completed, followers are present, or a requested load
     * has finished ([loading] is false).
     */
    fun isInitialBrandFollowedByRevealContentReady(): Boolean {
        if (isInitialBrandFollowedByRevealComplete.value) return true
        if (brandFollowers.isNotEmpty()) return true
        // Before any fetch, loadRequested is false, so this returns false even though loading is
        // false. After a fetch that yields no rows, it returns true.
        return loadRequested && !loading.value
    }

    suspend fun fetchFollowedBy(
        id: String?,
        isCreatorShop: Boolean
    ) {
        // A null id returns before loadRequested is set, so the readiness check stays false.
        if (id == null) return
        loadRequested = true
        loading.value = true
        try {
            val response = (if (isCreatorShop) api.follow.fetchCreatorShopFollowerSample(id).data
            else Brands.fetchBrandFollowerSample(id, useCacheFeatureFlag = false).data)?.filterBlocked()
            isConnectedNodes = response
            // Null nodes and null ids are dropped. If there are no nodes or profiles, the list is
            // replaced with a new empty list rather than cleared in place.
            brandFollowers = isConnectedNodes?.nodes?.let { KotlinExtensions.nullIfEmpty(it) }?.mapNotNull { it?.id }?.let {
                Brands.fetchConsumerProfiles(UserIdsRequest(it), false).data?.filterBlocked()?.consumerProfiles?.toMutableStateList()
            } ?: mutableStateListOf()
            // This must follow the profile fetch. Profiles whose userId matches no node keep their
            // current following state.
            isConnectedNodes?.nodes?.forEach { userSample ->
                brandFollowers.find { it.userId == userSample?.id }
                    ?.updateIsFollowing(userSample?.isConnected == true)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine stops instead of the cancellation
            // being logged as a fetch failure.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Unable to fetch brand followed-by sample for brandId=%s", id)
        } finally {
            // Resetting in finally clears loading after success, error or cancellation, which lets
            // the readiness check complete.
            loading.value = false
        }
    }

    fun markInitialBrandFollowedByRevealComplete() {
        isInitialBrandFollowedByRevealComplete.value = true
    }

    companion object Companion {
        const val trackingName = "BrandFollowedByScreen"

        /**
         * The page path is built from trackingName, giving "/page/BrandFollowedByScreen".
         */
        val trackingInfo = TrackingInfo(
                "/page/$trackingName",
                trackingName,
                trackingName,
                trackingName
        )
    }
}
