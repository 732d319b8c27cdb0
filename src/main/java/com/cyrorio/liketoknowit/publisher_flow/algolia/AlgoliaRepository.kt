/*
 * Fetches LTKs by id through LtksRepository and puts them back in the id order the search gave,
 * dropping any the fetch did not return. searchPostsUsingDisplayName chains two requests: the
 * creator's posts arrive as raw JSON and are parsed with Gson, then their ids are fetched with
 * creators and products and reordered. Every Single subscribes on the io scheduler, while the
 * conversion event goes through a coroutine on the IO dispatcher.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.api.Api
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxSingle
import models.PostsV3Response
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches and orders the LTKs and creators that searches return: search results come as ids in
 * ranking order, and the LTKs fetched for them are put back in that order.
 */
class AlgoliaRepository : KoinComponent {

    /**
     * Both dependencies are injected lazily by Koin on first use.
     */
    private val api: Api by inject()
    private val ltksRepository: LtksRepository by inject()

    /** The [ltks] with their creators and products. */
    fun fetchLtkWithProductDetails(ltks: List<Ltk>): Single<List<LtkWithPublisher>> =
        ltksRepository.fetchLtksRx(ltks.map { it.id }.toTypedArray(), "")
            .map { response -> response.ltksWithPublisher ?: listOf() }
            .subscribeOn(Schedulers.io())

    /**
     * A page of the posts of the creator of [profile], with the posts' creators and products;
     * the posts' meta carries the [page] asked for.
     */
    fun searchPostsUsingDisplayName(
        profile: ProfileLegacy,
        query: String,
        page: Int
    ): Single<Pair<LtksMainDelta, LtksMainDeltaResponse>> =
        rxSingle {
            // The suspend call runs inside rxSingle, so the Single emits the raw response string
            // that the Gson parse below reads.
            api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                profileID = profile.id,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
        }.flatMap { response ->
            val posts = LtksMainDelta().fromV3PostsResponse(
                GsonRs.gsonRs.fromJson(response, PostsV3Response::class.java)
            )
            // A missing meta is replaced by a fresh Meta, so the caller always gets the requested
            // page back in it.
            posts.meta = (posts.meta ?: Meta()).also { it.page = page }
            // Posts with no ltks give an empty id list, and fetchLtksRx is still called with an
            // empty array.
            val ids = posts.ltks?.map { it.id } ?: listOf()
            // The fetched list is rewritten into the posts' id order; the pair returns both the
            // parsed posts and the hydrated ones.
            ltksRepository.fetchLtksRx(ids.toTypedArray(), "").map { hydrated ->
                hydrated.ltksWithPublisher = orderLtksWithPublisher(ids, hydrated.ltksWithPublisher ?: listOf())
                Pair(posts, hydrated)
            }
        }.subscribeOn(Schedulers.io())

    /** Reports that the shopper went on to a product found by the search [queryId]. */
    fun convertedObjectIDsAfterSearch(scope: CoroutineScope, objectId: String, queryId: String) {
        // Launched in the caller's scope, so cancelling that scope before the coroutine runs drops
        // the event.
        scope.launch(Dispatchers.IO) {
            Eventing.logEvent(
                "/search/converted",
                JSONObject().put("object-id", objectId).put("query-id", queryId)
            )
        }
    }

    companion object {
        /** The LTKs of [list] in the order of the ids in [order]; LTKs not in [order] are left out. */
        fun orderLtksWithPublisher(order: List<String>, list: List<LtkWithPublisher>): List<LtkWithPublisher> {
            // associateBy keeps the last entry for a duplicate id, and LTKs without an id all
            // share the null key.
            val byId = list.associateBy { it.ltk?.id }
            // Example: order [b, a, c] with list [a, b] gives [b, a]; c is skipped, and an id
            // repeated in order repeats its LTK.
            return order.mapNotNull { byId[it] }
        }

        /**
         * JvmName keeps the two overloads apart on the JVM, where both take a List and would
         * otherwise clash after type erasure.
         */
        @JvmName("orderLtksWithPublisherByLtks")
        fun orderLtksWithPublisher(order: List<Ltk>, list: List<LtkWithPublisher>): List<LtkWithPublisher> =
            orderLtksWithPublisher(order.map { it.id }, list)

        /** The creators of [list] in the order of [profileIds]; others are left out. */
        fun orderPublisherWithLtks(profileIds: List<String>, list: List<PublisherWithLtks>): List<PublisherWithLtks> {
            // Same ordering as for LTKs, keyed by the creator's profile id; a duplicate profile id
            // keeps the last entry.
            val byId = list.associateBy { it.publisher.profile.id }
            return profileIds.mapNotNull { byId[it] }
        }
    }
}
