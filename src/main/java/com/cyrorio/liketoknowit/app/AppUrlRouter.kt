/*
 * Turns the referring parameters of an incoming link into in-app navigation. configureRoutes reads
 * the link URL twice: once in full, with its query, for analytics and parameters, and once reduced
 * to a bare path for matching. It then tests that path against route keywords in a fixed order,
 * and the first branch that matches decides the route. Most branches log a navigation event and
 * post a bus event at once; the post, profile and short-hash branches fetch data first and post
 * only when the fetch returns something. A single shared instance comes from the companion's
 * get(), and a nested broadcast receiver only logs push-notification intents.
 */
package com.cyrorio.liketoknowit.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BranchDelta
import com.cyrorio.liketoknowit.api.ReferringLinkDelta
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.api.model.LtkDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.api.Publishers
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.busevents.SearchEvent
import com.cyrorio.liketoknowit.utilities.CaptionHelper
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.gson.GsonUtilities
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.busevents.SharedCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Extends MainThreadMediatorLiveData so that publisher lookups can be attached as LiveData
 * sources. Each source detaches itself on its first response, so one link produces at most one
 * lookup result per source.
 */
class AppUrlRouter : MainThreadMediatorLiveData<ApiResponse<*>>(GlobalScope), KoinComponent {

    private val ltksRepository: LtksRepository by inject()
    private val ltksFetcher: LtksFetcher by inject()
    private val publishersRepository: PublishersRepository by inject()

    /**
     * Picks the first key present in this priority order: android deeplink path, deeplink path,
     * app_url, canonical URL. If none is present, the whole parameter JSON is deserialized
     * instead, into BranchDelta when it contains "+non_branch_link" and into ReferringLinkDelta
     * otherwise. With isFullUrl false the result is reduced by stripScheme, then stripServer, then
     * stripParams, and is never null (an empty string stands for no URL). With isFullUrl true the
     * raw value is returned and may be null.
     */
    private fun getAppUrl(referringParams: JSONObject, isFullUrl: Boolean = false): String? {
        var appUrl: String? = null
        val referringParamsString = referringParams.toString()
        try {

            if (referringParams.has("\$android_deeplink_path")) {
                appUrl = referringParams["\$android_deeplink_path"] as String
            } else if (referringParams.has("\$deeplink_path")) {
                appUrl = referringParams["\$deeplink_path"] as String
            } else if (referringParams.has("app_url")) {
                appUrl = referringParams["app_url"] as String
            } else if (referringParams.has("\$canonical_url")) {
                appUrl = referringParams["\$canonical_url"] as String
            } else {

                // Reached only when none of the known keys exist, so the fallback has to read the
                // URL from the JSON string as a whole.
                if (referringParamsString.contains("+non_branch_link")) {
                    val branchDelta = GsonUtilities.networkGson().fromJson(referringParamsString, BranchDelta::class.java)
                    if (branchDelta.url != null && branchDelta.url?.isNotEmpty() == true) {
                        // Only the non-branch form strips the scheme here; the full-URL caller
                        // otherwise gets the value unchanged.
                        appUrl = stripScheme(branchDelta.url ?: "")
                    }
                } else {
                    val referringLinkDelta = GsonUtilities.networkGson().fromJson(referringParamsString, ReferringLinkDelta::class.java)
                    if (referringLinkDelta?.data?.appUrl?.isNotEmpty() == true) {
                        appUrl = referringLinkDelta.data?.appUrl ?: ""
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return if (!isFullUrl) stripParams(stripServer(stripScheme(appUrl ?: ""))) else appUrl
    }

    private fun stripParams(appUrl: String): String {
        // Keeps everything before the first "?", or the whole string if there is none; for
        // example, "search?keyword=red" becomes "search".
        return appUrl.substring(0, if (appUrl.contains("?")) appUrl.indexOf("?") else appUrl.length)
    }

    private fun stripScheme(appUrl: String): String {
        var appUrlTrimmed = appUrl
        if (appUrl.contains("://")) {
            appUrlTrimmed = appUrl.substring(appUrl.lastIndexOf("://") + 3)
        }
        // Handles the JSON-escaped form ":\/\/" that appears when the URL came out of a JSON
        // string; the +5 skips exactly those five characters.
        if (appUrlTrimmed.contains(":\\/\\/")) {
            appUrlTrimmed = appUrlTrimmed.substring(appUrlTrimmed.lastIndexOf(":\\/\\/") + 5)
        }
        return appUrlTrimmed
    }

    /**
     * For every entry of CUSTOM_SERVERS found anywhere in the URL, cuts everything up to and
     * including the last "entry/" or its JSON-escaped "entry\/". Matches are processed in list
     * order, and each one works on the string already trimmed by the one before it. Blank input is
     * returned untouched.
     */
    private fun stripServer(appUrl: String): String {
        if (appUrl.isBlank())
            return appUrl
        var appUrlTrimmed = appUrl
        val matches = CUSTOM_SERVERS.filter { appUrl.contains(it) }
        if (matches.isNotEmpty()) {
            for (scheme in matches) {
                val slashScheme = "$scheme/"
                val regexScheme = "$scheme\\/"
                if (appUrlTrimmed.contains(slashScheme)) {
                    appUrlTrimmed = appUrlTrimmed.substring(appUrlTrimmed.lastIndexOf(slashScheme) + slashScheme.length)
                }
                if (appUrlTrimmed.contains(regexScheme)) {
                    appUrlTrimmed = appUrlTrimmed.substring(appUrlTrimmed.lastIndexOf(regexScheme) + regexScheme.length)
                }
            }
        }
        return appUrlTrimmed
    }

    /**
     * Returns the product query parameter of the canonical URL, or null when the key, the URL or
     * the parameter is missing. Any exception while parsing is printed and also yields null.
     */
    private fun getProductIdFromCanonicalUrl(referringParams: JSONObject): String? {

        var product: String? = null

        try {
            if (referringParams.has("\$canonical_url")) {
                val canonicalUrl = referringParams["\$canonical_url"] as String
                if (!TextUtils.isEmpty(canonicalUrl)) {
                    val uri = Uri.parse(canonicalUrl)
                    if (uri.queryParameterNames.contains("product")) {
                        product = uri.getQueryParameter("product")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return product

    }

    /**
     * True only when the stripped path is non-empty; the same test configureRoutes uses to decide
     * whether to route at all.
     */
    fun isThereAppUrl(referringParams: JSONObject): Boolean {
        val appUrl = getAppUrl(referringParams)
        return !appUrl.isNullOrEmpty()
    }

    /**
     * Returns the receiver itself when it contains any of the given fragments, otherwise "". Used
     * as a when-branch condition against the same string, a branch matches exactly when the path
     * contains one of its fragments, because "" never equals the non-empty path checked at the
     * start of configureRoutes.
     */
    fun String.has(vararg list: String): String {
        val isSubRoute = list.any { this.contains(it) }
        return if (isSubRoute) {
            this
        } else {
            ""
        }
    }

    /**
     * Branches are tested top to bottom by substring, so their order decides ties. For example,
     * "account/favorites" also contains "account", but the liked/favorites branch comes first and
     * opens the likes screen rather than the menu.
     */
    fun configureRoutes(referringParams: JSONObject, context: Context) {
        val appUrlLong = getAppUrl(referringParams, true) ?: ""
        val appUrlNoParams = getAppUrl(referringParams) ?: ""
        // An empty path returns before any tracking, so ViewTracking is not updated either.
        if (appUrlNoParams == "") {
            return
        }
        when (appUrlNoParams) {
            appUrlNoParams.has(SEARCH_ROUTE) -> {
                // Only '+' and "%20" are turned into spaces; other percent-escapes stay as they
                // are. For example, "search?keyword=red+dress" gives "red dress". An empty keyword
                // posts nothing and logs nothing.
                val keyword = getParamValue(appUrlLong, KEYWORD_PARAM).replace("+", " ").replace("%20", " ")
                if (keyword.isNotEmpty()) {
                    AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, SEARCH_ROUTE, KEYWORD_PARAM, keyword))
                    MainBus.sBus.post(SearchEvent(keyword))
                }
            }
            appUrlNoParams.has(INDEX_ROUTE) -> {
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, INDEX_ROUTE, null, null))
            }
            appUrlNoParams.has(FEED_ROUTE) -> {
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, FEED_ROUTE, TYPE_KEY, FOLLOWING_TYPE))
                MainBus.sBus.post(ShowFragmentEvent(HomeActivity.FEED_FRAGMENT))
            }
            appUrlNoParams.has(HASHTAGS_ROUTE, CATEGORIES_ROUTE) -> {
                // Categories is checked first, so a path containing both keywords counts as
                // categories.
                val route = if (appUrlNoParams.contains(CATEGORIES_ROUTE)) CATEGORIES_ROUTE else HASHTAGS_ROUTE
                if (appUrlNoParams.contains("/")) {
                    // The name is the last path segment; for example, "hashtags/summer" gives
                    // "summer". A path without any "/" opens the hashtag screen with no name.
                    val nameAndSource = appUrlNoParams.substring(appUrlNoParams.lastIndexOf("/") + 1, appUrlNoParams.length)
                    showHashtag(appUrlLong, if (route == CATEGORIES_ROUTE) "$nameAndSource" else nameAndSource, context, route)
                } else{
                    showHashtag(appUrlLong, null, context, route)
                }
            }
            appUrlNoParams.has(DISCOVER_ROUTE, FEATURED_ROUTE, HOME_ROUTE) -> {
                // Precedence is discover, then featured, then home; all three open the same
                // discover screen and differ only in the tracked route.
                val route = when {
                    appUrlNoParams.contains(DISCOVER_ROUTE) -> DISCOVER_ROUTE
                    appUrlNoParams.contains(FEATURED_ROUTE) -> FEATURED_ROUTE
                    else -> HOME_ROUTE
                }
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, route, null, null))
                MainBus.sBus.post(ShowFragmentEvent(HomeActivity.DISCOVER_FRAGMENT))
            }
            appUrlNoParams.has(LIKED_ROUTE, FAVORITES_ROUTE) -> {
                val route = if (appUrlNoParams.contains(LIKED_ROUTE)) LIKED_ROUTE else FAVORITES_ROUTE
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, route, null, null))
                MainBus.sBus.post(ShowFragmentEvent(HomeActivity.MY_LIKES_FRAGMENT))
            }
            appUrlNoParams.has(ACCOUNT_ROUTE) -> {
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, ACCOUNT_ROUTE, null, null))
                MainBus.sBus.post(ShowFragmentEvent(HomeActivity.MENU_FRAGMENT))
            }
            appUrlNoParams.has(LTK_ROUTE, POST_ROUTE) -> {
                val route = if (appUrlNoParams.contains(LTK_ROUTE)) LTK_ROUTE else POST_ROUTE
                val productId = getProductIdFromCanonicalUrl(referringParams)
                // The hash is the text after the last "/" of the stripped path.
                val hash: String =
                        if (appUrlNoParams.contains("?")) {
                            appUrlNoParams.substring(appUrlNoParams.lastIndexOf("/") + 1, appUrlNoParams.indexOf("?"))
                        } else {
                            appUrlNoParams.substring(appUrlNoParams.lastIndexOf("/") + 1)
                        }
                // A segment longer than 30 characters is treated as an LTK id and fetched through
                // ltksFetcher; anything shorter is treated as a hash and fetched through the
                // repository. For example, a 36-character id takes the first branch and a
                // 10-character code takes the second.
                if (hash.length > 30) {
                    fetchLtkById(appUrlLong, hash, productId, route)
                } else {
                    fetchLtkByHash(appUrlLong, hash, productId, route)
                }
            }
            appUrlNoParams.has(PROFILE_ROUTE, EXPLORE_ROUTE) -> {
                val route = if (appUrlNoParams.contains(PROFILE_ROUTE)) PROFILE_ROUTE else EXPLORE_ROUTE
                // The last segment is first tried as a profile id; if that lookup succeeds but
                // finds no profile, it is retried as a display name.
                val appUrlProfileId = appUrlNoParams.substring(appUrlNoParams.lastIndexOf("/") + 1)
                getPublisherById(appUrlLong, appUrlProfileId, route)
            }
            appUrlNoParams.has(SHARED_COLLECTION_ROUTE) -> {
                // Skip the "sharedcollection/" prefix
                val hash = appUrlNoParams.substring(17)
                processSharedCollectionHash(hash, appUrlLong)
            }
            else -> {
                // Any unmatched path is taken as a short hash when it is 7 characters or fewer and
                // as a publisher display name otherwise. For example, "abc1234" is fetched as a
                // short hash, while "some_creator_name" is looked up as a name.
                val scheme = stripParams(stripScheme(appUrlNoParams))
                if (scheme.length <= 7) {
                    val productId = getProductFromQueryParam(referringParams)
                    fetchLtkByShortHashes(appUrlLong, scheme, productId)
                } else {
                    getPublisherByDisplayName(appUrlLong, scheme, NO_ROUTE)
                }
            }
        }

        // Runs for every non-empty path, right away, even when the selected branch is still
        // waiting on an asynchronous fetch.
        ViewTracking.setCurrentTab("deeplink")
    }

    /**
     * Reads the product parameter from the deserialized url field, not from the canonical URL; it
     * returns null when that URL or the parameter is absent.
     */
    private fun getProductFromQueryParam(referringParams: JSONObject): String? {
        val branchDelta = GsonUtilities.networkGson().fromJson(referringParams.toString(), BranchDelta::class.java)
        var productId: String? = null
        val appUrl = branchDelta.url
        if (appUrl != null) {
            val uri = Uri.parse(appUrl)
            if (uri.queryParameterNames.contains("product")) {
                productId = uri.getQueryParameter("product")
            }
        }
        return productId
    }

    /**
     * Decodes the hash into a user and collection pair. A hash owned by the current user opens
     * that user's own collection by collection id, while any other hash is passed on whole as a
     * shared collection. An IllegalStateException from decoding is logged, and nothing is posted
     * or tracked.
     */
    private fun processSharedCollectionHash(hash: String, appUrlLong: String) {
        try {
            val (userId, collectionId) = ShareHash.getUserIdCollectionIdPair(hash.trim())
            val isCurrentUser = ShareHash.isUserIdCurrentUser(userId)
            if (isCurrentUser) {
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, SHARED_COLLECTION_ROUTE, COLLECTION_HASH_KEY, collectionId))
                //A wish collection owned by the current user
                MainBus.sBus.post(WishCollectionSelectedEvent(collectionId))
            } else {
                AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, SHARED_COLLECTION_ROUTE, COLLECTION_HASH_KEY, hash))
                //A shared collection owned by another user
                MainBus.sBus.post(SharedCollectionSelectedEvent(hash))
            }

        } catch (ex: IllegalStateException) {
            Timber.e(ex, "Invalid Shared Collection hash from deep link %s", hash)
        }

    }

    /**
     * Only the first and only element of the array is sent. A null response falls back to a
     * display-name lookup with the same text. A non-null but empty result posts nothing.
     */
    private fun fetchLtkByShortHashes(appUrlLong: String, appUrlNoParams: String, productId: String?) {
        val shortHashes = arrayOf(appUrlNoParams.trim())
        ltksRepository.fetchLtksByShortHashes(shortHashes[0]) { ltksDelta: LtksMainDelta? ->
                if (ltksDelta != null) {
                    val publisherLtk = ltksDelta.getLtksWithPublisher()
                    if (publisherLtk.isNotEmpty()) {
                        val eventProps = getDeepLinkEventProperties(appUrlLong, SHORT_HASH_ROUTE, SHORT_HASH_KEY, appUrlNoParams)
                        if (productId != null && productId.isNotEmpty()) {
                            // The product may come back null when no id matches; it is still put
                            // in the event properties and passed to the event.
                            val product = getProductFromLtk(productId.trim(), publisherLtk[0])
                            eventProps.put(SELECTED_PRODUCT_KEY, product)
                            AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                            MainBus.sBus.post(LtkSelectedEvent(publisherLtk[0], product))
                        } else {
                            AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                            MainBus.sBus.post(LtkSelectedEvent(publisherLtk[0]))
                        }
                    }
                } else {
                    val nameAndSource = appUrlNoParams
                    getPublisherByDisplayName(appUrlLong, nameAndSource, NO_ROUTE)
                }
        }
    }

    /**
     * Case-insensitive id match over the LTK's products; the first match wins. The result is null
     * when any input is null or empty or when nothing matches.
     */
    private fun getProductFromLtk(productId: String?, publisherLtk: LtkWithPublisher?): Product? {
        var product: Product? = null
        if (productId != null && productId.isNotEmpty() && publisherLtk != null) {
            if (publisherLtk.products != null) {
                val products = publisherLtk.products

                if (products != null && products.isNotEmpty()) {
                    for (p in products) {
                        if (p.id.equals(productId.trim(), ignoreCase = true)) {
                            product = p
                            break
                        }
                    }
                }
            }
        }
        return product
    }

    /**
     * Only the first LTK of the response is used. A null or empty response posts and tracks
     * nothing and, unlike the short-hash path, has no fallback.
     */
    private fun fetchLtkById(appUrlLong: String, appUrlNoParams: String, productId: String?, route: String) {
        ltksFetcher.fetchLtksById(arrayOf(appUrlNoParams.trim())) { ltksDelta: LtksMainDelta? ->

                val dataLtk = ltksDelta?.getLtksWithPublisher()?.firstOrNull()
                if (dataLtk != null) {
                    val product = getProductFromLtk(productId?.trim(), dataLtk)
                    val eventProps = getDeepLinkEventProperties(appUrlLong, route, LTK_ID_KEY, appUrlNoParams)
                    if (product != null) {
                        eventProps.put(SELECTED_PRODUCT_KEY, product)
                        AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                        MainBus.sBus.post(LtkSelectedEvent(dataLtk, product))
                    } else {
                        AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                        MainBus.sBus.post(LtkSelectedEvent(dataLtk))
                    }
                }
        }
    }

    /**
     * The product match here repeats getProductFromLtk inline: case-insensitive, first match wins,
     * null when no product id was given.
     */
    private fun fetchLtkByHash(appUrlLong: String, appUrlNoParams: String, productId: String?, route: String) {
        val hashes = arrayOf(appUrlNoParams.trim())
        ltksRepository.fetchLtksByHashes(hashes, GlobalScope) { ltksDelta: LtksMainDelta? ->
                if (ltksDelta != null) {
                    val publisherLtk = ltksDelta.getLtksWithPublisher()
                    if (publisherLtk.isNotEmpty()) {
                        val ltk = publisherLtk[0]
                        var product: Product? = null
                        if (productId != null && productId.isNotEmpty()) {
                            val products = ltk.products
                            if (products != null && products.isNotEmpty()) {
                                for (p in products) {
                                    if (p.id.equals(productId.trim(), ignoreCase = true)) {
                                        product = p
                                        break
                                    }
                                }
                            }
                        }
                        // Tracks the hash under the short-hash key even though the route recorded
                        // is the LTK or post route.
                        val eventProps = getDeepLinkEventProperties(appUrlLong, route, SHORT_HASH_KEY, hashes[0])
                        if (product != null) {
                            eventProps.put(SELECTED_PRODUCT_KEY, product)
                            AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                            MainBus.sBus.post(LtkSelectedEvent(ltk, product))
                        } else {
                            AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                            MainBus.sBus.post(LtkSelectedEvent(ltk))
                        }
                    }
                }
        }
    }

    /**
     * The source is removed as soon as its first value arrives, so a later emission from the same
     * LiveData cannot route again. A failed response does nothing. A successful response with no
     * profiles retries by display name, keeping the same route.
     */
    private fun getPublisherById(appUrlLong: String, appUrlProfileId: String, route: String) {
        val apiSource = publishersRepository.getPublishersByIds(ProfileIds(appUrlProfileId.trim()), GlobalScope)
        addSource(apiSource) { response ->
            removeSource(apiSource)
            if (response != null && response.isSuccessful) {
                val publishers = response.data as? Publishers?
                if (publishers?.profiles?.isNotEmpty() == true) {
                    val publisher = Publisher(publishers.profiles!![0])
                    // Tracks the display name from the fetched profile, not the id taken from the
                    // link.
                    val eventProps = getDeepLinkEventProperties(appUrlLong, route, DISPLAY_NAME_KEY, publisher.profile.displayName)
                    AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                    MainBus.sBus.post(PublisherSelectedEvent(publisher))
                } else {
                    //Couldn't find publisher, try retrieving by name instead
                    val nameAndSource = appUrlProfileId.trim()
                    getPublisherByDisplayName(appUrlLong, nameAndSource, route)
                }
            }
        }

    }

    /**
     * Looks up a single name. Nothing is posted on failure or when no profile is found, so this is
     * the end of every fallback chain.
     */
    private fun getPublisherByDisplayName(appUrlLong: String, displayName: String, route: String) {
        val names = arrayOf(displayName.trim())
        val apiSource = publishersRepository.getPublisherByDisplayName(names, GlobalScope)
        addSource(apiSource){ response ->
            removeSource(apiSource)
            if (response != null && response.isSuccessful) {
                val publishers = response.data as Publishers?
                if (publishers?.profiles?.isNotEmpty() == true) {
                    val publisher = Publisher(publishers.profiles!![0])
                    // Tracks the requested name rather than the profile's own display name.
                    val eventProps = getDeepLinkEventProperties(appUrlLong, route, DISPLAY_NAME_KEY, displayName)
                    AmplitudeTrackingManager.navigatedIntoAppFromLink(eventProps)
                    MainBus.sBus.post(PublisherSelectedEvent(publisher))
                }
            }
        }
    }

    /**
     * Always records the full URL and the route. The extra name/data pair is added only when both
     * are non-null; for example, showHashtag with a null name records no name key. Campaign name
     * and source are added only when their query parameters appear in the URL.
     */
    private fun getDeepLinkEventProperties(appUrl: String, route: String, name: String?, data: String?): JSONObject {
        val deepLinkProperties = JSONObject().apply {
            put(URL_KEY, appUrl)
            put(ROUTE_KEY, route)
            if (name != null && data != null) {
                put(name, data)
            }
        }

        if (appUrl.contains(CAMPAIGN_NAME_PARAM)) {
            deepLinkProperties.put(CAMPAIGN_NAME_KEY, getParamValue(appUrl, CAMPAIGN_NAME_PARAM))
        }

        if (appUrl.contains(CAMPAIGN_SOURCE_PARAM)) {
            deepLinkProperties.put(CAMPAIGN_SOURCE_KEY, getParamValue(appUrl, CAMPAIGN_SOURCE_PARAM))
        }

        return deepLinkProperties
    }

    /**
     * Returns "" when the parameter is absent. When the parameter directly follows the last "&"
     * (or the last "?" if there is no "&"), the value is everything after the last "="; otherwise
     * it runs from the "=" after the parameter to the next "&". For example, in
     * "search?keyword=red&utm_source=x", keyword gives "red" through the second case and
     * utm_source= gives "x" through the first.
     */
    private fun getParamValue(appUrl: String, param: String): String {
        if (!appUrl.contains(param)) {
            return ""
        }
        val paramIndex = appUrl.indexOf(param)
        val lastQuestionMarkIndex = if (appUrl.contains("&")) appUrl.lastIndexOf("&") else appUrl.lastIndexOf("?")
        return if (paramIndex == lastQuestionMarkIndex + 1) {
            appUrl.substring(appUrl.lastIndexOf("=") + 1)
        } else {
            appUrl.substring(appUrl.indexOf("=", paramIndex) + 1, appUrl.indexOf("&", appUrl.indexOf("=", paramIndex) + 1))
        }
    }

    /**
     * Runs on the main dispatcher, and tracking happens before the lookup. An empty or null name
     * posts an empty selection event, while a named hashtag is resolved on the IO dispatcher and
     * then posted back on main.
     */
    private fun showHashtag(appUrlLong: String, hashtagName: String?, context: Context, route: String) {
        GlobalScope.launch(Dispatchers.Main) {
            AmplitudeTrackingManager.navigatedIntoAppFromLink(getDeepLinkEventProperties(appUrlLong, route, NAME_KEY, hashtagName))
            if (hashtagName.isNullOrEmpty()) {
                MainBus.sBus.post(HashtagSelectedEvent())
            } else {
                val hashtag = withContext(Dispatchers.IO) {
                    CaptionHelper.getHashtagByName(hashtagName, context)
                }
                MainBus.sBus.post(HashtagSelectedEvent(hashtag))
            }
        }
    }

    companion object {
        private const val ROUTE_KEY = "route"
        private const val INDEX_ROUTE = "index"
        private const val FEED_ROUTE = "feed"
        private const val TYPE_KEY = "type"
        private const val FOLLOWING_TYPE = "following"
        private const val DISCOVER_ROUTE = "discover"
        private const val ACCOUNT_ROUTE = "account"
        private const val SEARCH_ROUTE = "search"
        private const val LTK_ROUTE = ""
        private const val POST_ROUTE = "post"
        private const val PROFILE_ROUTE = "profile"
        private const val EXPLORE_ROUTE = "explore"
        private const val SHORT_HASH_ROUTE = "short-hash"
        private const val SHORT_HASH_KEY = "short-hash"
        private const val HASHTAGS_ROUTE = "hashtags"
        private const val FEATURED_ROUTE = "featured"
        private const val HOME_ROUTE = "home"
        private const val LIKED_ROUTE = "liked"
        private const val KEYWORD_PARAM = "keyword"
        private const val FAVORITES_ROUTE = "account/favorites"
        private const val URL_KEY = "url"
        private const val CATEGORIES_ROUTE = "categories"
        private const val CAMPAIGN_NAME_KEY = "campaign-name"
        private const val CAMPAIGN_SOURCE_KEY = "campaign-source"
        private const val CAMPAIGN_NAME_PARAM = "utm_campaign="
        private const val CAMPAIGN_SOURCE_PARAM = "utm_source="
        private const val DISPLAY_NAME_KEY = "display-name"
        private const val NAME_KEY = "name"
        private const val SELECTED_PRODUCT_KEY = "selected-product"
        private const val SHARED_COLLECTION_ROUTE = "sharedcollection"
        private const val COLLECTION_HASH_KEY = "collection-hash"
        private const val NO_ROUTE = "none"
        private const val LTK_ID_KEY = ""

        /**
         * Paired with the lock in get(), so the instance is created once and every thread sees the
         * same assigned reference.
         */
        @Volatile
        private lateinit var sAppUrlRouter: AppUrlRouter

        /**
         * Host names stripped by stripServer. The list order is the order in which they are cut,
         * and a shorter name that is part of a longer one is processed after it.
         */
        private val CUSTOM_SERVERS = listOf(
                "www.staging-site.example",
                "",
                "",
                "www.shop-links.example",
                "www.short-links.example",
                "shop-links.example",
                "short-links.example",
                "main.app-links.example",
                "alternate.app-links.example",
                "com.cyrorio.liketoknowit",
                "main.test-app-links.example",
                "alternate.test-app-links.example",
                "shop-app.example",
                "",
                "",
                "",
                "staging-site.example",
                "dev-vue.staging-site.example")

        /**
         * Scheme names recognized by hasScheme; each is tested with "://" appended.
         */
        private val CUSTOM_SCHEMES = listOf(
                "com.cyrorio.liketoknowit",
                "",
                "alternate.test-app-links.example",
                "main.test-app-links.example",
                "alternate.app-links.example",
                "main.app-links.example")

        /**
         * Creates the router lazily under the class lock, so concurrent first calls still share
         * one instance.
         */
        fun get(): AppUrlRouter {
            synchronized(AppUrlRouter::class.java) {
                if (!::sAppUrlRouter.isInitialized) {
                    sAppUrlRouter = AppUrlRouter()
                }
                return sAppUrlRouter
            }
        }

        /**
         * True when tapUrl starts with any listed scheme followed by "://"; the check is
         * case-sensitive and looks only at the prefix.
         */
        fun hasScheme(tapUrl: String): Boolean {
            for (scheme in CUSTOM_SCHEMES) {
                val slashScheme = "$scheme://"
                if (tapUrl.startsWith(slashScheme)) {
                    return true
                }
            }
            return false
        }
    }

    class BrazeDeepLinkReceiver : BroadcastReceiver() {

        /**
         * Only logs. Even the notification-opened branch just reads and prints the deep link and
         * does not pass it to the router.
         */
        override fun onReceive(context: Context, intent: Intent) {
            // The action names are built from the package name, so only actions namespaced to this
            // app match.
            val pushIntent = "${context.packageName}.intent.APPBOY_PUSH_RECEIVED"
            val notificationOpenedIntent = "${context.packageName}.intent.APPBOY_NOTIFICATION_OPENED"
            val pushDeletedIntent = "${context.packageName}.intent.APPBOY_PUSH_DELETED"
            when (intent.action) {
                pushIntent -> {
                    Timber.d("Braze push notification received.")
                }
                notificationOpenedIntent -> {
                    Timber.d("Braze push notification received.")
                    val url = intent.getBrazeDeepLink
                    Timber.d("Braze push notification: Deep Link url: $url")
                }
                pushDeletedIntent -> {
                    Timber.d("Braze push notification deleted.")
                }
                else -> {
                    Timber.d("Unknown action.")
                }
            }
        }
    }
}

/**
 * True only when the extras exist and their "source" string equals "Appboy"; missing extras give
 * false.
 */
fun Intent.isFromAppboy() = extras?.getString("source") == "Appboy"

/**
 * Reads the "uri" extra and gives "" when the extras or the value are missing, so callers never
 * get null.
 */
val Intent.getBrazeDeepLink: String
    get() = extras?.getString("uri", "") ?: ""
