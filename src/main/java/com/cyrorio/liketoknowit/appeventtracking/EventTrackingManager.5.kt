package com.cyrorio.liketoknowit.appeventtracking

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher
import java.util.Locale
import java.util.UUID
import models.StaticHashTag
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Builds and logs screen, brand, onboarding, product, sharing and autofollow analytics events.
 */
class EventTrackingManager : KoinComponent {
    companion object {
        // Deal page events
        const val e_page_deal_main = "/page/deals-main-page"

        // Onboard events
        const val e_alert = "/page/onboard-alert"

        // Prompt events
        const val e_rating = "/prompt/rating/"
        const val e_rating_negative = "${e_rating}negative"
        const val e_rating_positive = "${e_rating}positive"

        const val e_feedback = "/prompt/feedback/"
        const val e_feedback_complete = "${e_feedback}complete"
        const val e_feedback_confirm = "confirmed"

        const val e_state = "state"

        // Onboard events
        const val e_onboard_action = "/page/onboard-auth-"
        const val e_onboard_start = "${e_onboard_action}start"
        const val e_onboard_validation = "/page/email-validation"

        // Home feed brand events
        const val e_home_feed_brand_carousel = "/home-feed/brand-profile-carousel"
        const val e_brand_profile_impression = "/brand-profile-impression"
        const val e_brand_profile_page = "/page/brand-page"
        const val e_brand_profile_see_all = "/page/brands-see-all"
    }

    fun onDealMainPageLoad() {
        val eventName = e_page_deal_main
        val eventProperties = JSONObject()
        try {
            // Throws a NullPointerException if the flag has no value yet, and that exception is
            // not caught by the JSONException handler below. Deeplinked deals skip basicAttributes
            // and set both referrers to "deeplink".
            if (ScreenNavigation.isDealFromDeeplink.value!!) {
                eventProperties.put("referrer", "deeplink")
                eventProperties.put("root-referrer", "deeplink")
            } else {
                // In this branch referrer and root-referrer come from basicAttributes rather than
                // from the deeplink.
                basicAttributes(eventProperties)
            }
            // These puts come after basicAttributes, so they overwrite any "type" or "view-depth"
            // that basicAttributes may have set.
            eventProperties.put("type", "tabbar-select")
            eventProperties.put("view-depth", 1)
        } catch (e: JSONException) {
            // A JSONException only stops the remaining puts. The event is still logged below with
            // whatever properties were already added.
            Timber.e(e, e.cause.toString())
        }

        // Each event goes to the general log first and then to Braze under the same name and the
        // same JSONObject instance.
        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_page_deal_main, eventProperties)
    }

    fun onBrandCarouselAppear(referringComponent: String = "home-feed") {
        val eventName = e_home_feed_brand_carousel
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("referring-component", referringComponent)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_home_feed_brand_carousel, eventProperties)
    }


    fun onBrandImpressionVisible(
        brandName: String,
        brandId: String,
        referringComponent: String = "home-breaker"
    ) {
        val eventName = e_brand_profile_impression
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("brand-id", brandId)
            eventProperties.put("brand", brandName)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_brand_profile_impression, eventProperties)
    }

    /**
     * When no sessionId is passed, each call gets a fresh random UUID, so separate views never
     * share a session id unless the caller passes one.
     */
    fun onBrandProfileView(
        brandId: String,
        brandName: String,
        referringComponent: String = "search",
        entryPoint: String = "navigation",
        sessionId: String = UUID.randomUUID().toString()
    ) {
        val eventName = e_brand_profile_page
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("session-id", sessionId)
            eventProperties.put("brand-id", brandId)
            eventProperties.put("brand-name", brandName)
            eventProperties.put("entry-point", entryPoint)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_brand_profile_page, eventProperties)
    }

    /**
     * As with onBrandProfileView, omitting sessionId gives a new UUID per call.
     */
    fun onShowAllBrands(sessionId: String = UUID.randomUUID().toString()) {
        val eventName = e_brand_profile_see_all
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("session-id", sessionId)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_brand_profile_see_all, eventProperties)
    }

    /**
     * Declared as Any, but the value is always a Pair of the event name and its properties.
     * Callers must cast it to use it.
     */
    fun onboardAuthStart(): Any {
        val eventName = e_onboard_start
        val eventProperties = JSONObject()
        try {
            // Referrers are fixed strings here, not taken from ViewTracking, because this event
            // marks the start of the auth flow.
            eventProperties.put("referrer", "onboard-auth-start")
            eventProperties.put("root-referrer", "onboard-auth-start")
            eventProperties.put("type", "presented")
            eventProperties.put("view-depth", 1)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_onboard_start, eventProperties)

        return Pair(eventName, eventProperties)
    }

    fun onboardEmailValidate() {
        val eventName = e_onboard_validation
        val eventProperties = JSONObject()
        try {
            // Referrer is the previous view, while root-referrer and page are both the current
            // view.
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentView())
            eventProperties.put("page", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // Logged to the general log only, with no Braze event.
        Eventing.logEvent(eventName, eventProperties)
    }

    /**
     * The event name comes from the caller, so one method serves several signup events. A null
     * email is passed straight to JSONObject.put.
     */
    fun onboardSignup(event: String, email: String?) {
        val eventName = event
        val eventProperties = JSONObject()
        try {
            eventProperties.put("email", email)
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentView())
            eventProperties.put("page", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        // The caller-supplied name is sent to Braze as well.
        Eventing.brazeEventing.logBrazeEvent(event, eventProperties)
    }

    fun onboardLogin(email: String) {
        val eventName = "/page/login"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("email", email)
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentView())
            eventProperties.put("page", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // Logged to the general log only, with no Braze event.
        Eventing.logEvent(eventName, eventProperties)
    }

    fun wishForProduct(
        productId: String,
        publisherId: String,
        retailerDisplayName: String = ""
    ) {
        val eventName = "/wish"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("publisher-id", publisherId)
            eventProperties.put("ltk-product-id", productId)
            // On the deals tab the referrer is the tab itself and the retailer name is added.
            // Elsewhere the referrer is the previous view and no advertiser name is sent.
            if(ViewTracking.getCurrentTab() == "deals-main-page"){
                eventProperties.put("referrer", ViewTracking.getCurrentTab())
                // With the default argument, an empty advertiser-name is sent when the caller
                // supplies no retailer.
                eventProperties.put("advertiser-name", retailerDisplayName)
            }else {
                eventProperties.put("referrer", ViewTracking.getPreviousView())
            }
            // root-referrer is always the current tab, in both branches.
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("page", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun unWishForProduct(productId: String) {
        val eventName = "/unwish"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("ltk-product-id", productId)
            eventProperties.put("page", ViewTracking.getCurrentView())
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun feedbackNegative() {
        val eventName = e_rating_negative
        val eventProperties = JSONObject()
        try {
            eventProperties.put("rated-app", "negative")
        } catch (exception: JSONException) {
            Timber.e(exception, exception.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun feedbackPositive() {
        val eventName = e_rating_positive
        val eventProperties = JSONObject()
        try {
            eventProperties.put("rated-app", "positive")
        } catch (exception: JSONException) {
            Timber.e(exception, exception.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun feedbackComplete() {
        val eventName = e_feedback_complete
        val eventProperties = JSONObject()
        try {
            eventProperties.put(
                e_state,
                e_feedback_confirm
            )
        } catch (exception: JSONException) {
            Timber.e(exception, exception.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    /**
     * Returns the name and properties so the caller can reuse the same event payload.
     */
    fun selectPublisher(
        publisher: Publisher,
        hasCollections: Boolean,
        numberOfColetions: Int,
        type: String,
        source: String,
        searchTerm: String?,
        searchType: String?,
        referrerOverride: String?
    ): Pair<String, JSONObject> {
        val eventName = "/page/publisher"
        val eventProperties = JSONObject()
        try {
            // Runs first, so the fields put after it, including a non-null referrerOverride,
            // replace any matching keys it set.
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("count", numberOfColetions)
            eventProperties.put("has-collections", hasCollections)
            eventProperties.put("type", type)
            eventProperties.put("event-source",  "android ltk")
            // Sent as the string "true" or "false", not as a JSON boolean.
            eventProperties.put("is-following", if (publisher.profile.followerFlow.isFollowing.value) "true" else "false")
            Timber.d("IS_FOLLOWING_EVENT_PROPERTY: " + eventProperties.get("is-following"))
            // A null override keeps the referrer, if any, that basicAttributes set.
            if (referrerOverride != null) { eventProperties.put("referrer", referrerOverride) }
            // A blank or whitespace-only source is left out entirely.
            if (source.isNotBlank()) { eventProperties.put("source", source) }
            // Both the search term and the search type must be non-empty. If either one is
            // missing, neither key is sent.
            if (searchTerm != null && searchTerm.isNotEmpty() && searchType != null && searchType.isNotEmpty()) {
                eventProperties.put("referring-search", searchTerm)
                eventProperties.put("referring-search-keyword-type", searchType)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // Logged to the general log only, with no Braze event.
        Eventing.logEvent(eventName, eventProperties)

        return Pair(eventName, eventProperties)
    }

    fun selectHashtag(hashtag: StaticHashTag) {
        // Unlike the other event names, this one has a trailing slash and no leading slash.
        val eventName = "hashtag-ltks/"
        val eventProperties = JSONObject()
        try {
            // Lowercasing uses the device default locale, so the result can differ by locale; in
            // Turkish, for example, "I" becomes a dotless "ı".
            eventProperties.put("HASHTAG", hashtag.key.lowercase(Locale.getDefault()))
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun completePermissionAlert(type: String, state: String) {
        // The alert type itself is used as the event name, and the state goes under the shared
        // "state" key.
        val eventName = type
        val eventProperties = JSONObject()
        try {
            eventProperties.put(e_state, state)
        } catch (exception: JSONException) {
            Timber.e(exception, exception.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun shareProduct(
        ltkId: String,
        productId: String,
        publisherId: String = "",
        retailerDisplayName: String = ""
    ) {
        val eventName = "/share/product/start"
        val eventProperties = JSONObject()
        try {
            // With the default argument, publisher-id is sent as an empty string rather than left
            // out.
            eventProperties.put("publisher-id", publisherId)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("ltk-product-id", productId)
            // Source and advertiser-name are added only on the deals tab. On other tabs neither
            // key is sent.
            if(ViewTracking.getCurrentTab() == "deals-main-page"){
                eventProperties.put("source", ViewTracking.getCurrentTab())
                eventProperties.put("advertiser-name", retailerDisplayName)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun openProduct(ltkWithPublisher: LtkWithPublisher, product: Product?, type: String) {
        val eventName = "/page/product-peek"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("ltk-id", ltkWithPublisher.ltk.id)
            // A null product, or a missing publisher or profile, passes null to put. Under
            // org.json that removes the key or leaves it absent rather than storing a JSON null.
            eventProperties.put("product-id", product?.id)
            eventProperties.put("publisher-id", ltkWithPublisher.publisher?.profile?.id)
            eventProperties.put("type", type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun onboardAlert(type: String, resource: String) {
        val eventName = e_alert
        val eventProperties = JSONObject()
        try {
            eventProperties.put("type", type)
            eventProperties.put("resource", resource)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    /**
     * All autofollow events send scrape "1" only when a current user exists and has Instagram.
     * Otherwise they send "0", including when no user is logged in.
     */
    fun startAutofollow(iteration: Int) {
        val eventName = "/autofollow/start"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            // Counters are sent as strings, for example iteration 3 is sent as "3" rather than 3.
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun pendingAutofollow(iteration: Int) {
        val eventName = "/autofollow/pending"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun completeAutofollow(
        iteration: Int,
        followCount: Int,
        pollCount: Int,
    ) {
        val eventName = "/autofollow/complete"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            // The counts are strings too, for example 12 follows is sent as "12".
            eventProperties.put("follow-count", followCount.toString())
            eventProperties.put("poll-count", pollCount.toString())
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun timeoutAutofollow(iteration: Int, pollCount: Int) {
        val eventName = "/autofollow/timeout"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            eventProperties.put("poll-count", pollCount.toString())
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun errorCreateAutofollow(iteration: Int) {
        val eventName = "/autofollow/error/create"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun errorPollAutofollow(iteration: Int, pollCount: Int) {
        val eventName = "/autofollow/error/poll"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
            eventProperties.put("poll-count", pollCount.toString())
            eventProperties.put("iteration", iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun shareSelected(collectionId: String, displayName: String, shareHash: String) {
        val eventName = "/share/collection/start"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("collection-id", collectionId)
            eventProperties.put("display-name", displayName)
            eventProperties.put("share-hash", shareHash)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    /**
     * Despite the "get" name, this returns nothing; it only logs a "/page/uiactivity" event built
     * from the three arguments.
     */
    fun getShareMetaData(referrer: String, rootReferrer: String, type: String) {
        val eventName = "/page/uiactivity"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", referrer)
            eventProperties.put("root-referrer", rootReferrer)
            eventProperties.put("type", type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }
}
