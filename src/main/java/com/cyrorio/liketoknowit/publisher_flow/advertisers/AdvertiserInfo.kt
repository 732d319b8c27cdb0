/*
 * Caches advertisers for the whole process as a list sorted by displayName and as a map keyed by
 * id. initialize fetches them on the IO scope, then normalizes, sorts and stores them. Lookups and
 * searches only read what has been loaded so far, and before any load they find nothing.
 */
package com.cyrorio.liketoknowit.publisher_flow.advertisers

import com.google.common.annotations.VisibleForTesting
import com.cyrorio.liketoknowit.app.KotlinExtensions.toHttps
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfEmpty
import kotlinx.coroutines.launch

object AdvertiserInfo {

    /**
     * Stays false after an empty or null response, so the next request fetches again.
     */
    private var isInitialized = false
    private val advertiserViewModel: AdvertiserViewModel by lazy {
        AdvertiserViewModel()
    }
    private var advertiserInfo: Map<String, Advertiser> = mapOf()
    private var advertiserNamesSorted: List<Advertiser> = listOf()

    fun isAmazon(advertiser: String?) = advertiser?.contains(
        "amazon",
        ignoreCase = true
    ) ?: false

    fun getAdvertiserById(key: String): Advertiser? { return advertiserInfo[key] }
    fun getAdvertiserById(key: Int): Advertiser? { return advertiserInfo[key.toString()] }

    fun searchByName(name: String): List<Advertiser> {
        if (name.isBlank()) { return advertiserNamesSorted }

        // Terms are joined by OR: "nike shoes" returns every advertiser whose name or displayName
        // contains "nike" or contains "shoes".
        val searchTerms = name.lowercase().split(" ")

        return advertiserNamesSorted.filter { advertiser ->
            val match = searchTerms.firstOrNull { term ->
                advertiser.displayName.lowercase().contains(term) || advertiser.name.lowercase().contains(term)
            }
            match != null
        }
    }

    fun getAdvertisersSortedByName(runWhenDone: (advertisers: List<Advertiser>) -> Unit) {
        if (!isInitialized) {
            // The callback gets whatever the list holds after the fetch, which is still empty if
            // the response had no advertisers.
            initialize { runWhenDone(advertiserNamesSorted) }
        } else {
            runWhenDone(advertiserNamesSorted)
        }
    }

    fun initialize(runWhenDone: () -> Unit = { }) {
        if (isInitialized) return
        // A list already filled, for example through testFilterAndSortAdvertisers, counts as
        // loaded and skips the fetch.
        if (advertiserNamesSorted.nullIfEmpty() != null) {
            isInitialized = true
            runWhenDone()
        } else {
            CoroutineScope.ioScope.launch {
                advertiserViewModel.fetchAdvertisersRx {
                    // runWhenDone still runs on a null or empty response, but
                    // filterAndSortAdvertisers then leaves the earlier collections untouched.
                    if (!it?.mAdvertisers.isNullOrEmpty()) {
                        isInitialized = true
                    }
                    filterAndSortAdvertisers(it)
                    runWhenDone()
                }
            }
        }
    }

    private fun filterAndSortAdvertisers(advertiserList: ApiResponseAdvertiserList?) {
        advertiserList?.mAdvertisers.nullIfEmpty()?.let { notEmptyAdvertisers ->
            val advertisers = schemesToHttps(notEmptyAdvertisers)
            val advertisersSorted = advertisers.sortedBy {
                it.displayName
            }
            // If two advertisers share an id, the later one in sorted order wins but keeps the
            // first one's position.
            advertiserInfo = advertisersSorted.associateBy { it.id }
            // Replaces the list, so a second fetch lists each advertiser once and a reader keeps
            // the list it got; displayName order holds as associateBy preserves insertion order.
            advertiserNamesSorted = advertiserInfo.values.toList()
        }
    }

    @VisibleForTesting
    fun testFilterAndSortAdvertisers(advertiserList: ApiResponseAdvertiserList?) {
        filterAndSortAdvertisers(advertiserList)
    }

    /**
     * Changes each Advertiser in place, so the returned list holds the same objects with their
     * URLs rewritten.
     */
    private fun schemesToHttps(advertisers: Collection<Advertiser>) : List<Advertiser> {
        return advertisers.map { advertiser ->
            advertiser.urls = advertiser.urls.map { it.toHttps(true) }
            advertiser.url = advertiser.preferredUrl().toHttps(true)
            advertiser
        }
    }
}
