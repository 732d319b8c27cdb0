/*
 * Loads the current profile's published posts a page at a time, pairs each post with its creator
 * analytics to build performance rows, and publishes those rows through LiveData; it can also
 * delete a post and open a share overlay. fetchLtks runs on an IO coroutine: it fetches up to 24
 * posts, maps them, fetches analytics for their ids, merges the two and appends the result to
 * ltkStats. ltkStats keeps rows across pages and is cleared when a fetch starts without a cursor.
 * ltkMeta.lastId keeps the next-page cursor, which callers pass back as lastId.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.app.Application
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import api.posts.Posts
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.meta.LtkMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtks
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ImageOverlayFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.LtkToShareDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.model.LtkStatModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.mappers.toLtkDataLtks
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.CoroutineScope
import common.Repo
import common.api.Api
import common.format
import kotlinx.coroutines.launch
import models.DeletePostSuccessResponse
import models.creatoranalytics.CreatorAnalyticsResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Repo, Api and LtksFetcher are injected through Koin.
 */
class PerformanceLtkViewModel(application: Application) : RsViewModel<DraftDataModel>(application),
    KoinComponent {

    private val repo: Repo by inject()
    val api: Api by inject()
    private val ltksFetcher: LtksFetcher by inject()

    /**
     * Set by the most recent fetchLtks call and read again inside its coroutine, so the coroutine
     * sees whatever value the latest call wrote.
     */
    var clearLtks = false
        private set

    val ltkStatLiveData : MainThreadMediatorLiveData<List<LtkStatModel>> =
        MainThreadMediatorLiveData(viewModelScope)

    val ltkProductsLiveData : MainThreadMediatorLiveData<LtkDataLtk> =
        MainThreadMediatorLiveData(viewModelScope)

    /**
     * Accumulated rows across all loaded pages. fetchLtks posts only the new page to
     * ltkStatLiveData, while deletePost posts this whole list.
     */
    val ltkStats: MutableList<LtkStatModel> = mutableListOf()

    /**
     * lastId changes only when a response has a non-null next cursor; otherwise the previous
     * cursor stays.
     */
    val ltkMeta = LtkMeta()

    fun fetchLtks(lastId: String? = null) {
        // fetchLtks() and fetchLtks("") both set true, so the first page is loaded;
        // fetchLtks("abc") sets false, so the page is appended.
        clearLtks = lastId.isNullOrEmpty()
        CoroutineScope.ioScope.launch {
            // With no current profile id the coroutine ends and nothing is posted.
            val profileId = PublisherFlowConfig.currentProfileId ?: return@launch
            try {
                val response = ltksFetcher.getPostsFromV3PostsApi(
                    listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS,
                        Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS
                    ),
                    listOf(profileId),
                    limit = 24,
                    next = lastId,
                    state = "published"
                )
                // Old rows are cleared only after the new response arrives, so they stay visible
                // until then.
                if (clearLtks) {
                    ltkStats.clear()
                }
                response?.meta?.next?.let { ltkMeta.lastId = it }

                // Extract LTKs using the mapper
                val ltks = response?.let { it.toLtkDataLtks() }

                // A null response or null posts list ends the coroutine without posting, even
                // though ltkStats may already have been cleared above.
                val postIds = response?.posts?.map { it.id } ?: return@launch
                val stats = ArrayList<LtkStatModel>()
                // With no signed-in user, analytics are requested with an empty creator id.
                val creatorId = User.currentUser?.authToken?.id ?: ""
                val networkCacheEnabled = IsFeatureFlag.useNetworkCache()

                (repo.creatorAnalyticsRepo.fetchCreatorAnalytics(
                    postIds.toTypedArray(),
                    creatorId,
                    networkCacheEnabled,
                    IsFeatureFlag.newCommissionsHeaderForCreatorsInThisFlag()
                ) as? CreatorAnalyticsResponse)?.postStats?.let { ltkStatsList ->
                    ltks?.forEach { ltk ->
                        // Fetch LTK stats associated with the post
                        val ltkStat = ltkStatsList.find {
                            // Analytics are matched to posts by post id. A post with no match
                            // still gets a row, using the defaults below.
                            KotlinExtensions.eq(it?.postId, ltk.id)
                        }
                        // Create LTK stat objects, defaulting when no stats were found
                        val date = ltk.date?.published ?: ltk.date?.created ?: ""

                        // The date comes from the published date, then the created date, then an
                        // empty string. The two PerformanceUtils values are derived from that same
                        // string. Commission defaults to "0", currency to "", and likes and items
                        // sold to 0.
                        val ltkStatModel = LtkStatModel(
                            ltk,
                            ltkStat?.commission?.toString() ?: "0",
                            ltkStat?.currency ?: "",
                            0,
                            0,
                            ltkStat?.likes ?: 0,
                            ltk.id ?: "",
                            ltkStat?.itemsSold ?: 0,
                            ltk.heroImage,
                            date,
                            PerformanceUtils.getDateAtMidnightMillis(date),
                            PerformanceUtils.getDateMillis(date)
                        )
                        stats.add(ltkStatModel)
                    }
                    // Rows are added only when the analytics result is a CreatorAnalyticsResponse
                    // with non-null postStats; otherwise this page posts nothing.
                    ltkStats.addAll(stats)
                    ltkStatLiveData.postValue(stats)
                }
            } catch (e: Exception) {
                Timber.d("fetchLtks -> Error: ${e.message}")
                // Any failure posts an empty list to observers but leaves ltkStats as it was.
                ltkStatLiveData.postValue(emptyList())
            }
        }
    }

    /**
     * For each post with a non-empty videoMediaId, assigns the matching media object found in the
     * same response's mediaObjects.
     */
    private fun attachMediaObjects(
        ltks: ApiResponseLtks
    ) {
        ltks.ltks.filter { !it.videoMediaId.isNullOrEmpty() }.toList()
            .forEach { ltk ->
                ltk.mediaObject =
                    Ltk.findMediaObject(
                        ltks.mediaObjects,
                        ltk.videoMediaId
                    )
            }
    }

    fun deletePost(postId: String) {
        CoroutineScope.ioScope.launch {
            try {
                val result = api.posts.deletePost(postId = postId)
                // The raw response string is decoded to read its status. A decode error falls into
                // the catch and is only logged.
                val status = format.decodeFromString(
                    DeletePostSuccessResponse.serializer(),
                    result,
                ).status

                // Only an "ok" status removes rows; any other status leaves the list and LiveData
                // unchanged.
                if (status == "ok") {
                    ltkStats.removeAll { it.ltk?.id == postId }
                    // After a delete, observers receive the full accumulated list, not a single
                    // page.
                    ltkStatLiveData.postValue(ltkStats)
                }

            } catch (e: Exception) {
                Timber.d("Failed to delete post: ${e.message}")
            }
        }
    }

    /**
     * The lifecycle host fragment must implement both DialogDismissedDelegate and
     * LtkToShareDelegate; if it does not, an error is logged and no overlay is shown.
     */
    fun shareLtk(ltk: LtkDataLtk, lifeCycleDelegate: LifeCycleDelegate) {
        val host = lifeCycleDelegate.lifeCycleFragment
        val dialogDismissed = host as? DialogDismissedDelegate
        val ltkShare = host as? LtkToShareDelegate
        if (dialogDismissed == null || ltkShare == null) {
            Timber.e(
                "shareLtk: lifecycle host must implement DialogDismissedDelegate and LtkToShareDelegate (got %s)",
                host.javaClass.simpleName,
            )
            return
        }
        // The host receives the post before the overlay opens. The overlay also gets it in its
        // arguments under "LTK_TO_SHARE", and its delegates are wired back to the host once it is
        // created.
        ltkShare.ltkToShare = ltk
        KotlinExtensions.showComposableFragment(
            ImageOverlayFragment::class.java,
            args = bundleOf("LTK_TO_SHARE" to ltk),
            onFragmentCreated = { fragment: Fragment, _: LtkNavKey ->
                val overlay = fragment as ImageOverlayFragment
                overlay.dialogDismissedDelegate = dialogDismissed
                overlay.ltkToShareDelegate = ltkShare
            },
        )
    }

}
