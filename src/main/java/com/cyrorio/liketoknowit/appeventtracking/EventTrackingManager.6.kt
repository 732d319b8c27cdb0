package com.cyrorio.liketoknowit.appeventtracking

import android.content.Context
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

// Builds analytics event payloads and sends them through Eventing.
class EventTrackingManager : KoinComponent {

    /**
     * This overload sends "/share/collection/complete" (singular) with a share hash; the overload
     * without a hash below sends "/share/collections/complete" (plural), so the two reach
     * different event names.
     */
    fun shareSuccess(
        collectionId: String,
        displayName: String,
        shareHash: String,
        type: String
    ) {
        val dataMap = JSONObject()

        // A JSONException in any put is logged and the event is still sent, possibly with only the
        // keys written before the failure.
        try {
            dataMap.put("collection-id", collectionId)
            dataMap.put("display-name", displayName)
            dataMap.put("share-hash", shareHash)
            dataMap.put("type", type)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/share/collection/complete", dataMap)
    }

    fun shareSuccess(
        collectionId: String,
        displayName: String,
        type: String
    ) {
        val dataMap = JSONObject()

        try {
            dataMap.put("collection-id", collectionId)
            dataMap.put("display-name", displayName)
            dataMap.put("type", type)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/share/collections/complete", dataMap)
    }

    fun onboardingAge(age: Int?) {
        val dataMap = JSONObject()

        try {
            // A null age sends the localized "prefer not to say" string instead, so the "age"
            // value can be either a number or a string.
            dataMap.put("age", age ?: getResourceManager().getString(R.string.id_prefer_not_to_say))
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/onboard/age/submit", dataMap)
    }

    fun recommendationProfile(page: String, profileId: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            dataMap.put("profile-id", profileId)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/recommendation/view", dataMap)
    }

    /**
     * Sends the same payload to the main event log and to Braze; "autofollow" is fixed to false
     * here and to true in publisherAutoFollowed.
     */
    fun publisherFollowed(
        profileId: String,
        displayName: String?,
        source: String? = null
    ): Any {
        val dataMap = JSONObject()

        try {
            // Each ViewTracking value is read at call time, so the payload reflects the screen
            // state when this method runs, not when the action began.
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("profile-id", profileId)
            dataMap.put("creator-id", profileId)
            dataMap.put("creator-handle", displayName)
            // "source" falls back to the current view when no source is given, so the key is
            // always present; the override of "page" below happens only when a source was passed.
            dataMap.put("source", source ?: ViewTracking.getCurrentView())
            // Runs after "page" was set from the current view, so a non-null source replaces it;
            // moving this above the first put would let the current view win again.
            source?.let {
                dataMap.put("page", it)
            }
            // Kept explicit so follow events from this path can be told apart from auto-follows,
            // which set it to true.
            dataMap.put("autofollow", false)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/follow", dataMap)
        Eventing.brazeEventing.logBrazeEvent("/follow", dataMap)

        // The event name and payload are returned as a Pair typed as Any, so callers can inspect
        // what was sent; the same JSONObject was already passed to both loggers.
        return "/follow" to dataMap
    }

    /**
     * Uses the caller's page instead of the current view, and "source" is always the literal
     * "autofollow".
     */
    fun publisherAutoFollowed(
        profileId: String,
        page: String
    ): Any {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("profile-id", profileId)
            dataMap.put("source", "autofollow")
            dataMap.put("autofollow", true)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/follow", dataMap)
        Eventing.brazeEventing.logBrazeEvent("/follow", dataMap)

        // Returns the same Pair shape as publisherFollowed, so both follow paths can be handled
        // alike by callers.
        return "/follow" to dataMap
    }

    fun unfollowModalDisplayed() {
        val dataMap = JSONObject()

        try {
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("type", "presented")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/page/uialert-controller", dataMap)
    }

    fun unfollowModalCancel() {
        val dataMap = JSONObject()

        try {
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        // This name has no leading slash, unlike the other event names sent here.
        Eventing.logEvent("unfollow/cancel", dataMap)
    }

    fun unfollowStart(profileId: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("source", ViewTracking.getCurrentView())
            dataMap.put("referrer", ViewTracking.getPreviousView())
            // Only "page" is written twice here, so the second put overwrites the first with the
            // same value and the payload carries one "page" key.
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("profile-id", profileId)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/unfollow/start", dataMap)
    }

    fun unfollowConfirm(profileId: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("source", ViewTracking.getCurrentView())
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("profile-id", profileId)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/unfollow/confirm", dataMap)
    }

    fun partnerAttribution() {
        val dataMap = JSONObject()

        try {
            // The partner info is sent to Braze first and then to the main event log, both with
            // the same payload.
            dataMap.put("partner", AppConfig.getPartnerAttributionInfo())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.brazeEventing.logBrazeEvent("/partner-attribution", dataMap)
        Eventing.logEvent("/partner-attribution", dataMap)
    }

    /**
     * Sends an empty payload; no page or referrer attributes are attached.
     */
    fun consumerCta() {
        val dataMap = JSONObject()

        Eventing.logEvent("/influencer/become-an-influencer/learn-more-tapped", dataMap)
    }

    fun zoom(url: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("url", url)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/zoom", dataMap)
    }

    fun setBrazeUser(userId: String?) {
        Eventing.brazeEventing.setUser(userId)
    }

    fun publisherFlowCreatePostProgressUpdated(photo: Boolean, caption: Boolean, products: Boolean) {
        val dataMap = JSONObject()

        try {
            dataMap.put("photo-complete", photo)
            dataMap.put("caption-complete", caption)
            dataMap.put("products-complete", products)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/publish/create-post/progress-updated", dataMap)
    }

    fun publisherFlowCreatePostCancel(photo: Boolean, caption: Boolean, products: Boolean) {
        val dataMap = JSONObject()

        try {
            dataMap.put("photo-complete", photo)
            dataMap.put("caption-complete", caption)
            dataMap.put("products-complete", products)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/publish/cancel", dataMap)
    }

    fun publisherFlowAddCaptionComplete(title: String?, caption: String, hashTags: List<String>) {
        val dataMap = JSONObject()

        try {
            title?.let {
                dataMap.put("title", it)
            }
            dataMap.put("caption", caption)
            // The list is passed to JSONObject.put as an object, so its encoding depends on how
            // org.json wraps a List.
            dataMap.put("localized-hashtags", hashTags)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/publish/add-caption/complete", dataMap)
    }

    fun publisherFlowHashTagAdded(hashTag: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("localized-hashtag", hashTag)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/publish/add-caption/add-hashtag", dataMap)
    }

    fun publisherFlowLogEventWithPage(event: String, page: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(event, dataMap)
    }

    fun webPostingFlowShare(event: String, target: String, mediaType: String) {
        val data = JSONObject()

        try {
            data.put("share-target", target)
            data.put("media-type", mediaType)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(event, data)
    }

    fun publisherFlowAddProductsSearchStart(query: String, page: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            dataMap.put("search-string", query)
            // For example, a query of "red dress" gives a search-string-length of 9.
            dataMap.put("search-string-length", query.length)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/publish/add-products/search/start", dataMap)
    }

    fun publisherFlowAddProductsSearchComplete(query: String, page: String, numResults: Int) {
        // Add length of search results.
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            dataMap.put("search-string", query)
            dataMap.put("search-string-length", query.length)
            dataMap.put("search-results-length", numResults)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/publish/add-products/search/complete", dataMap)
    }

    fun publisherFlowProductAdded(page: String, product: IPublisherProduct, context: Context) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            // The commission, price and retailer are resolved through the Context, so they may be
            // localized or formatted text rather than raw numbers.
            dataMap.put("product-id", product.theProductId)
            dataMap.put("product-name", product.description)
            dataMap.put("product-commission", product.getEstimatedCommission(context))
            dataMap.put("product-price", product.getProductPrice(context))
            dataMap.put("product-brand", product.getRetailer(context))
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/publish/add-products/add", dataMap)
    }

    fun publisherFlowDrawerEvent(event: String, page: String, size: String, count: Int) {
        val dataMap = JSONObject()

        try {
            dataMap.put("page", page)
            dataMap.put("size", size)
            dataMap.put("product-count", count)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(event, dataMap)
    }

    /**
     * Here the page argument is the event name itself, and only the share target goes into the
     * payload.
     */
    fun publisherFlowLogSharePage(page: String, target: String) {
        val dataMap = JSONObject()

        try {
            dataMap.put("share-target", target)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(page, dataMap)
    }

    fun skippableAuthAuthWallStart() {
        val dataMap = JSONObject()

        // Each auth event starts from the shared page, referrer, root-referrer and source
        // attributes before any event-specific keys are added.
        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/auth-wall/start", dataMap)
    }

    fun skippableAuthAuthWallComplete() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/auth-wall/complete", dataMap)
    }

    fun skippableAuthUserAuthDrawer() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/user-auth-drawer", dataMap)
    }

    fun skippableAuthOnboardCarouselGuest(
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPosition: Int
    ) {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)
        // Carousel attributes are added after the basic ones, so a shared key name here would
        // override the basic value.
        skippableAuthGuestSignInSignUpAttributes(dataMap, assetName, title, subtitle, carouselPosition)

        Eventing.logEvent("/onboard-carousel/guest", dataMap)
    }

    fun skippableAuthOnboardCarouselSignIn(
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPosition: Int
    ) {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)
        skippableAuthGuestSignInSignUpAttributes(dataMap, assetName, title, subtitle, carouselPosition)

        Eventing.logEvent("/onboard-carousel/sign-in", dataMap)
    }

    fun skippableAuthOnboardCarouselSwipe(
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPositionTo: Int
    ): Any {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)
        skippableAuthGuestSignInSignUpAttributes(dataMap, assetName, title, subtitle, carouselPositionTo)

        Eventing.logEvent("/onboard-carousel/swipe", dataMap)

        // Returns the same Pair shape as the follow methods so callers can read the sent payload.
        return "/onboard-carousel/swipe" to dataMap
    }

    fun skippableAuthOnboardCarouselSignUp(
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPosition: Int
    ) {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)
        skippableAuthGuestSignInSignUpAttributes(dataMap, assetName, title, subtitle, carouselPosition)

        Eventing.logEvent("/onboard-carousel/sign-up", dataMap)
    }

    fun skippableAuthForgotPassword() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/forgot-password", dataMap)
    }

    fun skippableAuthLogIn() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/login", dataMap)
    }

    fun skippableAuthSignUp() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/signup", dataMap)
        // Sign-up goes to Braze as well as the main log, unlike the other auth page events.
        Eventing.brazeEventing.logBrazeEvent("/page/signup", dataMap)
    }

    fun skippableAuthCollectionsPrompt() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/user-auth-collections-prompt", dataMap)
    }

    fun skippableAuthLikesPrompt() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/user-auth-likes-prompt", dataMap)
    }

    fun skippableAuthProfilePrompt() {
        val dataMap = JSONObject()

        skippableAuthBasicAttributes(dataMap)

        Eventing.logEvent("/page/user-auth-profile-prompt", dataMap)
    }

    /**
     * Null asset name, title or subtitle are left out of the payload rather than sent as null
     * values.
     */
    private fun skippableAuthGuestSignInSignUpAttributes(
        eventProperties: JSONObject,
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPositionTo: Int? = null
    ) {
        try {
            assetName?.let { eventProperties.put("asset-name", it) }
            title?.let { eventProperties.put("title", it) }
            subtitle?.let { eventProperties.put("subtitle", it) }
            // Position 0 is still written; only a null position is skipped.
            carouselPositionTo?.let { eventProperties.put("carousel-position", carouselPositionTo) }
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * "page" and "source" both take the current view, so they carry the same value in every auth
     * event.
     */
    private fun skippableAuthBasicAttributes(eventProperties: JSONObject) {
        try {
            eventProperties.put("page", ViewTracking.getCurrentView())
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("source", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * Public so search callers can build their own payloads with the same basic attributes; it
     * matches skippableAuthBasicAttributes key for key.
     */
    fun globalSearchBasicAttributes(eventProperties: JSONObject) {
        try {
            eventProperties.put("page", ViewTracking.getCurrentView())
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("source", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun globalSearchHasResults(
        query: String,
        indexUsed: String,
        abTestId: String,
        numResults: Int = 0,
        isRedis: Boolean = false,
        sessionId: String? = null
    ): Any {
        // An empty query sends nothing and returns Unit instead of a pair, so callers that
        // destructure the result must check its type first.
        if (query.isEmpty()) {
            return Unit
        }
        // Unlike the other builders, these puts sit outside a try block, so a JSONException from
        // them is not caught here and propagates to the caller.
        val dataMap = JSONObject()

        globalSearchBasicAttributes(dataMap)

        dataMap.put("is-redis", isRedis)
        dataMap.put("search-string", query)
        dataMap.put("result-count", numResults)
        // The key is "sessionId" in camel case, unlike the hyphenated keys used elsewhere, and it
        // is omitted when no session id is given.
        sessionId?.let { dataMap.put("sessionId", it) }

        Eventing.logEvent("/ltk-keyword-search/search", dataMap)

        return "/ltk-keyword-search/search" to dataMap
    }

}
