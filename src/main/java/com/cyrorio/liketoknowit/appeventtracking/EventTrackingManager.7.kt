package com.cyrorio.liketoknowit.appeventtracking

import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

class EventTrackingManager : KoinComponent {

    /**
     * Logs the creator shop "search-results" event.
     *
     * @param query The search term.
     * @param creatorShopTtab The tab being viewed (e.g., "posts").
     * @param referringComponent The UI component that triggered the search.
     * @param resultCount How many results resulted from the query.
     * @param searchSessionId Unique ID of the search session.
     * @param sessionId Session ID.
     * @param isRedis Whether the results came from Redis.
     * @return The event name and properties.
     */
    fun creatorShopSearchResults(
        query: String = "",
        creatorShopTtab: String = "posts",
        referringComponent: String = "creator-shop",
        resultCount: Int = 0,
        searchSessionId: String = UUID.randomUUID().toString(),
        sessionId: String = "",
        isRedis: Boolean = false
    ): Pair<String, JSONObject> {
        // When the caller omits searchSessionId, the default expression runs on every call. Each
        // such call therefore gets a fresh random UUID, and separate calls never share a session
        // id unless one is passed in.
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("creator-shop-tab", creatorShopTtab)
        eventProperties.put("referring-component", referringComponent)
        eventProperties.put("result-count", resultCount)
        eventProperties.put("search-session-id", searchSessionId)
        eventProperties.put("session-id", sessionId)
        eventProperties.put("is-redis", isRedis)
        eventProperties.put("search-string", query)
        // The name logged here and the one returned must stay identical, since callers receive the
        // Pair as the record of what was sent.
        Eventing.logEvent("/ltk-keyword-search-shop/search-results", eventProperties)
        return Pair("/ltk-keyword-search-shop/search-results", eventProperties)
    }

    /**
     * Logs a "tap" event on an item in the search results.
     *
     * @param query The search term used.
     * @param clickPosition The position of the item clicked.
     * @param contentId The unique ID of the item selected.
     * @param contentType The type of the item selected (defaults to "post").
     * @param index The position within the list.
     * @param searchExperience The search experience the tap happened in.
     * @param first20PostIds IDs of the first 20 posts.
     * @param first20CreatorIds IDs of the first 20 creators.
     * @return The event name and properties.
     */
    fun creatorShopSearchTap(
        query: String = "",
        clickPosition: Int = 0,
        contentId: String = "",
        contentType: String = "post",
        index: Int = 0,
        searchExperience: String = "matching-posts-search",
        first20PostIds: List<String> = emptyList(),
        first20CreatorIds: List<String> = emptyList()
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("search-string", query)
        // Both click-position and index are sent. They are independent parameters, and both
        // default to 0 when not supplied.
        eventProperties.put("click-position", clickPosition)
        eventProperties.put("content-id", contentId)
        eventProperties.put("content-type", contentType)
        eventProperties.put("index", index)
        eventProperties.put("search-experience", searchExperience)
        // These keys use underscores, unlike the hyphenated keys around them, and the lists are
        // stored as passed.
        eventProperties.put("top_posts", first20PostIds)
        eventProperties.put("top_creators", first20CreatorIds)
        Eventing.logEvent("/search/tap", eventProperties)
        return Pair("/search/tap", eventProperties)
    }

    /**
     * Logs a "search results" event for the main global search view.
     *
     * @param query User's search string.
     * @param indexUsed The specific search index or strategy used.
     * @param abTestId Identifier for the A/B test variation.
     * @param queryType The classification of the query; only logged when not NONE.
     * @param isRedis Whether the results came from Redis.
     * @param sessionId Session ID; only logged when present.
     * @return The event name and properties.
     */
    fun globalSearchZeroPlusResults(
        query: String,
        indexUsed: String,
        abTestId: String,
        queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE,
        isRedis: Boolean = false,
        sessionId: String? = null
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("is-redis", isRedis)
        eventProperties.put("search-string", query)

        // NONE is left out entirely instead of being written as a value. The enum is stored as an
        // object, not as a string.
        if (queryType != AutoCompleteQueryType.NONE) {
            eventProperties.put("query-type", queryType)
        }
        // A null sessionId omits the key. The key here is "sessionId", not the "session-id"
        // written by creatorShopSearchResults, so consumers must match on this exact spelling.
        if (sessionId != null) {
            eventProperties.put("sessionId", sessionId)
        }
        Eventing.logEvent("/page/ltk-search-results", eventProperties)
        return Pair("/page/ltk-search-results", eventProperties)
    }

    /**
     * Simple log for when a search query is submitted.
     *
     * @param query The search term.
     * @param source Where the submission happened from.
     */
    fun logSearchQuerySubmitted(query: String, source: String) {
        val eventProperties = JSONObject()
        // Here the try also wraps the logEvent call. A JSONException at any step means nothing is
        // logged at all, whereas the select and visit methods below still log with whatever
        // properties were set.
        try {
            globalSearchBasicAttributes(eventProperties)
            eventProperties.put("search-string", query)
            eventProperties.put("source", source)
            eventProperties.put("page", "search")
            Eventing.logEvent("search-query-submitted", eventProperties)
        } catch (e: JSONException) {
            Timber.e(e, "logSearchQuerySubmitted")
        }
    }

    /**
     * Log when a search result page tab is opened.
     *
     * @param query The search term.
     * @param tab The specific tab.
     */
    fun logSearchResultsPage(query: String, tab: String) {
        // Same shape as logSearchQuerySubmitted. A failure while building the properties skips the
        // logEvent call entirely.
        val eventProperties = JSONObject()
        try {
            globalSearchBasicAttributes(eventProperties)
            eventProperties.put("search-string", query)
            eventProperties.put("tab", tab)
            eventProperties.put("page", "search")
            Eventing.logEvent("search-results-page", eventProperties)
        } catch (e: JSONException) {
            Timber.e(e, "logSearchResultsPage")
        }
    }

    /**
     * Logs the start of a global search session.
     *
     * @return The event name and properties.
     */
    fun globalSearchBegin(): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // Logged under two event names and also sent to Braze
        Eventing.logEvent("/ltk-keyword-search/begin", eventProperties)
        Eventing.logEvent("/page/search", eventProperties)
        Eventing.brazeEventing.logBrazeEvent("/page/search", eventProperties)
        return Pair("/ltk-keyword-search/begin", eventProperties)
    }

    /**
     * Logs when the user selects the search button.
     *
     * @param query The current text in the search box.
     * @return The event name and properties.
     */
    fun globalSearchSelectButton(query: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("search-string", query)
        Eventing.logEvent("/ltk-keyword-search/select/button", eventProperties)
        return Pair("/ltk-keyword-search/select/button", eventProperties)
    }

    /**
     * Logs when a user taps on a "Recent Search" item.
     *
     * @param query The recent search term selected.
     * @return The event name and properties.
     */
    fun globalSearchSelectRecent(query: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // Only the put is guarded. If it throws, the event is still logged and returned, just
        // without "search-string".
        try {
            eventProperties.put("search-string", query)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/ltk-keyword-search/select/recent", eventProperties)
        return Pair("/ltk-keyword-search/select/recent", eventProperties)
    }

    /**
     * Logs when a user taps on a "Related Search" suggestion.
     *
     * @param query The full suggested query.
     * @param typedString What the user actually typed before selecting the suggestion.
     * @return The event name and properties.
     */
    fun globalSearchSelectRelated(query: String, typedString: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // If the first put throws, "search-string" is never written, yet the event is still
        // logged.
        try {
            eventProperties.put("typed-search-string", typedString)
            eventProperties.put("search-string", query)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // This event name has no leading slash, unlike most names in this class. Anything matching
        // on the name must use it exactly as written.
        Eventing.logEvent("ltk-keyword-search/select/related", eventProperties)
        return Pair("ltk-keyword-search/select/related", eventProperties)
    }

    /**
     * Logs when a user taps on a "Suggested Search" item.
     *
     * @param query The suggested query selected.
     * @return The event name and properties.
     */
    fun globalSearchSelectSuggested(query: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put("search-string", query)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // As with the related event, this name is sent without a leading slash.
        Eventing.logEvent("ltk-keyword-search/select/suggested", eventProperties)
        return Pair("ltk-keyword-search/select/suggested", eventProperties)
    }

    /**
     * Logs when a user taps on an influencer in the "Suggested Influencers" section.
     *
     * @param publisher The influencer object clicked.
     * @return The event name and properties.
     */
    fun globalSearchSuggestedInfluencerVisit(publisher: Publisher): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            // A null display name is written as "unknown" here, while
            // favoriteProductBasicAttributes writes an empty string for the same case.
            eventProperties.put("display-name", publisher.profile.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/search/suggested/influencer-visit", eventProperties)
        return Pair("/search/suggested/influencer-visit", eventProperties)
    }

    /**
     * Logs when a user taps on an influencer from their recent influencer visits.
     *
     * @param publisher The influencer recently visited.
     * @return The event name and properties.
     */
    fun globalSearchRecentInfluencerVisit(publisher: Publisher): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put("display-name", publisher.profile.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/search/recent/influencer-visit", eventProperties)
        return Pair("/search/recent/influencer-visit", eventProperties)
    }

    /**
     * Logs when a user visits an influencer mid-search.
     *
     * @param publisher The influencer selected.
     * @return The event name and properties.
     */
    fun globalSearchMidSearchInfluencerVisit(publisher: Publisher): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put("display-name", publisher.profile.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/search/mid-search/influencer-visit", eventProperties)
        return Pair("/search/mid-search/influencer-visit", eventProperties)
    }

    /**
     * Logs when the user taps "See All" for suggested influencers.
     */
    fun globalSearchSuggestedInfluencerSeeAll(): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // This event carries only the shared search attributes and no fields of its own.
        Eventing.logEvent("/search/suggested/influencer-see-all", eventProperties)
        return Pair("/search/suggested/influencer-see-all", eventProperties)
    }

    /**
     * Logs when a user visits an influencer from the search results.
     *
     * @param publisher The influencer selected.
     * @param isFollow When true, the event is marked with "search-result": "follow".
     * @return The event name and properties.
     */
    fun globalSearchResultsInfluencerVisit(publisher: Publisher, isFollow: Boolean = false): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put("display-name", publisher.profile.displayName ?: "unknown")
            // The "search-result" key appears only for follows. Otherwise it is absent rather than
            // false.
            if (isFollow) {
                eventProperties.put("search-result", "follow")
            }
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/search/search-result/influencer-visit", eventProperties)
        return Pair("/search/search-result/influencer-visit", eventProperties)
    }

    // region Search Analytics
    /**
     * Logs an impression for the AI Breaker feature.
     *
     * @param query Current search string.
     * @return The event name and properties.
     */
    fun searchAiBreakerImpression(query: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("search-string", query)
        Eventing.logEvent("/search/ai-breaker/impression", eventProperties)
        return Pair("/search/ai-breaker/impression", eventProperties)
    }

    /**
     * Logs when the user switches tabs within the search results.
     *
     * @param previousTab The tab name before the switch.
     * @param currentTab The tab name after the switch.
     * @return The event name and properties.
     */
    fun searchTabChange(previousTab: String, currentTab: String): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // These keys use underscores, not the hyphens used elsewhere in this class.
        eventProperties.put("previous_tab", previousTab)
        eventProperties.put("current_tab", currentTab)
        Eventing.logEvent("/search/tab-change", eventProperties)
        return Pair("/search/tab-change", eventProperties)
    }

    /**
     * Logs when the "Posts" toggle is selected in the search results.
     *
     * @return The event name and properties.
     */
    fun globalSearchResultsPostsToggle(): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        Eventing.logEvent("/search/matching/toggle-posts", eventProperties)
        return Pair("/search/matching/toggle-posts", eventProperties)
    }

    /**
     * Logs when the "Influencers" toggle is selected in the search results.
     *
     * @return The event name and properties.
     */
    fun globalSearchResultsInfluencersToggle(): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        Eventing.logEvent("/search/matching/toggle-influencers", eventProperties)
        return Pair("/search/matching/toggle-influencers", eventProperties)
    }
    // endregion

    /**
     * Adds the current page, referrer, root referrer and source from the view tracking,
     * then applies the product carousel referrer filter.
     *
     * @param eventProperties The JSONObject to populate.
     */
    fun basicAttributes(eventProperties: JSONObject) {
        try {
            // "page" and "source" both take the current view, while "root-referrer" takes the
            // current tab rather than a view.
            eventProperties.put("page", ViewTracking.currentView)
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.currentTab)
            eventProperties.put("source", ViewTracking.currentView)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // The filter runs outside the try, after the four puts. It therefore still runs when one
        // of them threw, and sees whatever keys were written before the failure.
        productCarouselReferrerFilter(eventProperties)
    }

    /**
     * Adds the wish, product and publisher attributes shared by favorite-product events.
     * Missing values are logged as empty strings.
     *
     * @param publisher The publisher of the product, if any.
     * @param wish The wish for the product, if any.
     * @param eventProperties The JSONObject to populate.
     */
    fun favoriteProductBasicAttributes(publisher: Publisher?, wish: Wish?, eventProperties: JSONObject) {
        // The price change is stored as a fraction and reported as a negated percentage
        val priceChangePercent = (wish?.pricePercentChange ?: 0.0) * -100.0
        // Without an active wish, fall back to the product's own wished state
        val isWished = if (wish?.id.isNullOrEmpty() || wish?.removed == true) {
            // Without a usable wish, the product's own flag decides. A null wish, an empty or null
            // id, or a removed wish all land here, so a null wish gives false. Any other wish
            // counts as wished whatever the product flag says.
            wish?.product?.isWishedFor == true
        } else {
            true
        }
        try {
            // The id is reported only while the product counts as wished. When the fallback path
            // reports wished from the product flag, the wish id is still sent; when it reports not
            // wished, the key holds an empty string rather than being left out.
            eventProperties.put("wish-id", (if (isWished) wish?.id else null) ?: "")
            eventProperties.put("WISHED", isWished)
            // The price is sent as its string form, not as a number, so the key holds text even
            // when a price exists.
            eventProperties.put("product-price", wish?.product?.productDetails?.price?.toString() ?: "")
            eventProperties.put("advertiser-name", wish?.product?.productDetails?.advertiserName ?: "")
            eventProperties.put("advertiser-id", wish?.retailerId ?: "")
            eventProperties.put("product-id", wish?.productDetailsId ?: "")
            // The product's ltkId takes precedence, and the wish's own ltkId is used only when the
            // product or its id is null.
            eventProperties.put("ltk-id", wish?.product?.ltkId ?: wish?.ltkId ?: "")
            eventProperties.put("ltk-product-id", wish?.productId ?: "")
            // Worked example: pricePercentChange 0.25 is reported as -25.0 and -0.1 as 10.0. With
            // no wish, 0.0 * -100.0 gives negative zero under IEEE arithmetic.
            eventProperties.put("price-change-percent", priceChangePercent)
            eventProperties.put("publisher-id", publisher?.profile?.id ?: "")
            eventProperties.put("display-name", publisher?.profile?.displayName ?: "")
            // This is a fixed marker added to every favorite-product event, independent of the
            // wish or publisher.
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }
}
