package com.cyrorio.liketoknowit.appeventtracking

import com.cyrorio.liketoknowit.account.auth0.Auth0
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

// This file shows part of the class EventTrackingManager. This part holds the methods that build
// analytics event payloads (video, cart, navigation, onboarding and feed events) and log them.
// Members used here but declared in other parts:
//   fun basicAttributes(eventProperties: JSONObject)
class EventTrackingManager : KoinComponent {

    // START auth0 tracking
    fun ssoAuthEvent(ssoSource: String?) {
        val eventProperties = JSONObject()
        try {
            // If basicAttributes throws, the event is still logged below with whatever properties
            // were added before the failure.
            basicAttributes(eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // adding signupmethodsuffix

        val signupMethodSuffix: String? = ssoSource?.let{"/$it"}

        Eventing.logEvent(
            eventName = "/onboarding/sign-up-sso${signupMethodSuffix ?: ""}",
            eventProperties = eventProperties
        )
    }

    fun auth0Cancel() {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // The login type and the sign-up flag are both read from the shared Auth0.auth0
            // instance when the event is sent.
            eventProperties.put("method", Auth0.auth0.loginType.eventValue)
            eventProperties.put("platform", "android")
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent(
            eventName = if(Auth0.auth0.isInSignUpFlow()) "/auth/onboard/signup/cancel" else "/auth/onboard/login/cancel",
            eventProperties = eventProperties
        )
    }
    // end Auth0 tracking

    fun logInAppMatchMakingEvent(eventName: String, creatorId: String, creatorHandle: String): Any {
        val eventProperties = JSONObject()
        // There is no try/catch here, so a JSONException from basicAttributes or put propagates to
        // the caller and the event is not logged.
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("creator-id", creatorId)
        eventProperties.put("creator-handle", creatorHandle)
        Eventing.logEvent(eventName, eventProperties)
        // The returned Pair holds the same JSONObject instance that was logged, so changing it
        // afterwards changes the object passed to Eventing.
        return Pair(eventName, eventProperties)
    }

    fun logViewFollowingListEvent(): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("/page/creator-intro/following", eventProperties)
        return Pair("/page/creator-intro/following", eventProperties)
    }

    fun logNavigationEvent(pageName: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("page-selected", pageName)
        Eventing.logEvent("/navigation-click", eventProperties)
        return Pair("/navigation-click", eventProperties)
    }

    /**
     * Analytics for the Consumer Profile segment tab.
     */
    fun logConsumerProfileSegmentChange(segment: String, previousSegment: String?, source: String = "tap") {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("segment", segment)
            // The "previous-segment" key is left out entirely when previousSegment is null, rather
            // than sent as a JSON null, so consumers must treat the key as optional.
            previousSegment?.let { eventProperties.put("previous-segment", it) }
            eventProperties.put("source", source)
            eventProperties.put("page", "consumer-profile-tab")
            eventProperties.put("section", "consumer-profile-tab")
            // logEvent sits inside the try block here, so any failure while building the payload
            // skips logging altogether; in most other methods a failure is only logged with Timber
            // and the partial payload is still sent.
            Eventing.logEvent("consumer-profile-segment-change", eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "logConsumerProfileSegmentChange")
        }
    }

    fun logWatchTabFilterReload(interest: String, geo: String) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("interest", interest)
            eventProperties.put("geo", geo)
            eventProperties.put("component-id", "watch-video")
            eventProperties.put("section", "watch-tab")
            // Same ordering as the segment change event: a failed put means no
            // "filter-video-feed-reload" event is sent.
            Eventing.logEvent("filter-video-feed-reload", eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "logWatchTabFilterReload")
        }
    }

    fun logWatchTabRailAction(action: String, postId: String) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("action", action)
            // This key uses an underscore ("post_id"), unlike the hyphenated keys elsewhere; the
            // exact string must be kept.
            eventProperties.put("post_id", postId)
            eventProperties.put("section", "watch-tab")
            // As above, logging happens inside the try block, so this event is dropped on any
            // JSONException.
            Eventing.logEvent("watch-tab-rail-action", eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "logWatchTabRailAction")
        }
    }

    fun logNotificationEvent(url: String): Any {
        val eventProperties = JSONObject()
        // No try/catch: a JSONException here escapes to the caller before the event is logged.
        basicAttributes(eventProperties)

        eventProperties.put("url", url)

        Eventing.logEvent("/notification/remote/tapped", eventProperties)
        return Pair("/notification/remote/tapped", eventProperties)
    }

    fun logTOSLinkClickedEvent(): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("/onboarding/launch-screen/tos", eventProperties)
        return Pair("/onboarding/launch-screen/tos", eventProperties)
    }

    fun addedProductToCart(eventName: String, advertiserName: String) {
        val eventProperties = JSONObject()

        try {
            // This payload has no basicAttributes, so cart-added events carry only
            // "advertiser-name".
            eventProperties.put("advertiser-name", advertiserName)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun viewedMyCartPage(
        eventName: String, size: Int, advertiserNames: List<String?>
    ) {
        val eventProperties = JSONObject()

        try {
            basicAttributes(eventProperties)
            // "number-of-carts" is whatever size the caller passes and is not checked against the
            // length of advertiserNames.
            eventProperties.put("number-of-carts", size)
            // A List is not a JSONObject-native type; how it is serialised depends on how the JSON
            // library wraps it.
            eventProperties.put("advertiser-names", advertiserNames)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun cartDeleted(eventName: String, advertiserName: String) {
        val eventProperties = JSONObject()

        try {
            // As with addedProductToCart, basicAttributes is not called here, so a deleted-cart
            // event carries only "advertiser-name".
            eventProperties.put("advertiser-name", advertiserName)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun viewedSingleMyCartPage(
        eventName: String,
        advertiserName: String,
        totalNumberOfItems: Int,
        totalNumberOfUniqueItems: Int,
        subtotal: String,
        totalNumberOfUnavailableItems: Int,
        isAPriceDrop: Boolean = false
    ) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("advertiser-name", advertiserName)
            eventProperties.put("total-number-of-items", totalNumberOfItems)
            eventProperties.put("total-number-of-unique-items", totalNumberOfUniqueItems)
            eventProperties.put("subtotal", subtotal)
            // The key is spelled "total-numer-of-unavailable-items" where the sibling keys say
            // "number"; whatever reads this event matches on the exact string, so renaming it
            // changes what gets recorded.
            eventProperties.put("total-numer-of-unavailable-items", totalNumberOfUnavailableItems)
            eventProperties.put("has-price-drop", isAPriceDrop)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun cartLoadedCheckoutStart(
        eventName: String,
        advertiserName: String,
        totalNumberOfItems: Int,
        totalNumberOfUniqueItems: Int,
        subtotal: String,
        isAPriceDrop: Boolean = false
    ) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("advertiser-name", advertiserName)
            eventProperties.put("total-number-of-items", totalNumberOfItems)
            eventProperties.put("total-number-of-unique-items", totalNumberOfUniqueItems)
            // Subtotal is passed as a String and logged without any parsing, so its formatting is
            // set by the caller.
            eventProperties.put("subtotal", subtotal)
            eventProperties.put("has-price-drop", isAPriceDrop)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun logFullBleedVideoStartEvent(
        referrer: String,
        referringComponent: String,
        rootReferrer: String,
        type: String,
        viewDepth: Int
    ): Any {
        val eventProperties = JSONObject()

        try {
            basicAttributes(eventProperties)
            eventProperties.put("referrer", referrer)
            eventProperties.put("root-referrer", rootReferrer)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("type", type)
            eventProperties.put("view-depth", viewDepth)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // Start and close events for full-bleed video use the same base path, with "/closed" added
        // for the close event.
        Eventing.logEvent("/page/full-bleed-video", eventProperties)

        return Pair("/page/full-bleed-video", eventProperties)
    }

    fun logFullBleedVideoClosedEvent(
        creatorViewed: Int,
        referringComponent: String,
        totalAvailableVideoCount: Int,
        totalCreators: Int,
        totalWatchedVideoCount: Int,
        unseenVideoCount: Int,
        timeSinceFilterSelection: Double = 0.0,
        totalFiltersSelected: Int = 0,
        totalViewedVideosCount: Int = 0,
        totalTimeWatched: Double = 0.0
    ): Any {
        val eventProperties = JSONObject()

        try {
            basicAttributes(eventProperties)
            eventProperties.put("creators-viewed", creatorViewed)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("total-available-video-count", totalAvailableVideoCount)
            eventProperties.put("total-creators", totalCreators)
            eventProperties.put("total-video-count-watched", totalWatchedVideoCount)
            eventProperties.put("unseen-video-count", unseenVideoCount)
            // These four keys use camelCase while the rest of this payload is hyphenated; they
            // must stay as written for existing consumers.
            eventProperties.put("timeSinceFilterSelection", timeSinceFilterSelection)
            // All four camelCase values default to zero, so callers that leave them out still send
            // the keys with 0 or 0.0.
            eventProperties.put("totalFiltersSelected", totalFiltersSelected)
            eventProperties.put("totalViewedVideosCount", totalViewedVideosCount)
            eventProperties.put("totalTimeWatched", totalTimeWatched)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/page/full-bleed-video/closed", eventProperties)
        return Pair("/page/full-bleed-video/closed", eventProperties)
    }

    fun logInitialVideoStartEvent(
        aggregateStartupTime: String,
        experience: String,
        id: String
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("aggregate-startup-time", aggregateStartupTime)
            eventProperties.put("experience", experience)
            eventProperties.put("id", id)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // The initial and subsequent video start methods build identical payloads and differ only
        // in event name.
        Eventing.logEvent("/initial-video-start", eventProperties)
        return Pair("/initial-video-start", eventProperties)
    }

    fun logSubsequentVideoStartEvent(
        aggregateStartupTime: String,
        experience: String,
        id: String
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("aggregate-startup-time", aggregateStartupTime)
            eventProperties.put("experience", experience)
            eventProperties.put("id", id)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/subsequent-video-start", eventProperties)
        return Pair("/subsequent-video-start", eventProperties)
    }

    fun logCreatorVideoFeedStartEvent(
        entryIndex: Int,
        profileId: String,
        referringComponent: String,
        totalVideoCount: Int,
        unseenVideoCount: Int
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("entry-index", entryIndex)
            eventProperties.put("profile-id", profileId)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("total-video-count", totalVideoCount)
            eventProperties.put("unseen-video-count", unseenVideoCount)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // The creator-video-feed start and close events share "entry-index" and
        // "unseen-video-count", so the two can be paired by profile-id.
        Eventing.logEvent("/page/creator-video-feed", eventProperties)
        return Pair("/page/creator-video-feed", eventProperties)
    }

    fun logCreatorVideoFeedCloseEvent(
        entryIndex: Int,
        exitIndex: Int,
        profileId: String,
        referringComponent: String,
        referringListIndex: Int,
        totalVideoCount: Int,
        totalWatchedVideoCount: Int,
        unseenVideoCount: Int
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("entry-index", entryIndex)
            eventProperties.put("exit-index", exitIndex)
            eventProperties.put("profile-id", profileId)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("referring-list-index", referringListIndex)
            eventProperties.put("total-video-count", totalVideoCount)
            eventProperties.put("total-video-count-watched", totalWatchedVideoCount)
            eventProperties.put("unseen-video-count", unseenVideoCount)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/page/creator-video-feed/closed", eventProperties)
        return Pair("/page/creator-video-feed/closed", eventProperties)
    }

    fun logVideoStartEvent(
        captionsEnabled: Boolean,
        loadDelta: String,
        ltkId: String,
        mediaObjectId: String,
        playDelta: String,
        startupTime: String,
        viewerUserId: String,
        hasMediaEdits: Boolean = false,
        hasMusic: Boolean = false
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("captions-enabled", captionsEnabled)
            eventProperties.put("load-delta", loadDelta)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("media-object-id", mediaObjectId)
            eventProperties.put("play-delta", playDelta)
            eventProperties.put("startup-time", startupTime)
            eventProperties.put("viewer-user-id", viewerUserId)
            // The camelCase keys hasMediaEdits and hasMusic always appear in the payload and
            // default to false.
            eventProperties.put("hasMediaEdits", hasMediaEdits)
            eventProperties.put("hasMusic", hasMusic)

        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/video/start", eventProperties)
        return Pair("/video/start", eventProperties)
    }

    fun logVideoStopEvent(
        durationWatched: String,
        ltkId: String,
        numberOfLoops: Int,
        profileName: String,
        stalls: Int,
        timeWeightedBitrateInMbps: String
    ): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // Duration and bitrate arrive as Strings and are logged as given, with no numeric
            // conversion or range check.
            eventProperties.put("duration-watched", durationWatched)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("number-of-loops", numberOfLoops)
            eventProperties.put("profile-name", profileName)
            eventProperties.put("stalls", stalls)
            eventProperties.put("time-weighted-bitrate-in-mbps", timeWeightedBitrateInMbps)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/video/stop", eventProperties)
        return Pair("/video/stop", eventProperties)
    }

    fun logVideoMuteEvent(): Any {
        val eventProperties = JSONObject()
        try {
            // The mute and unmute events carry only basicAttributes; a failure there still sends
            // an empty or partial payload.
            basicAttributes(eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/video/mute", eventProperties)
        return Pair("/video/mute", eventProperties)
    }

    fun logVideoUnMuteEvent(): Any {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/video/unmute", eventProperties)
        return Pair("/video/unmute", eventProperties)
    }

    fun logSingleLtkPlayedEvent(
        aspectRatio: String,
        backInStock: Boolean,
        captionLength: Int,
        customCover: Int,
        hasOosProduct: Boolean,
        hasVideo: Boolean,
        isFollowing: Boolean,
        ltkId: String,
        outOfStock: Boolean,
        postCommentCount: Int?,
        postImageCount: Int?,
        postUserCommentCount: Int?,
        postVideoCount: Int,
        priceDrop: Boolean,
        productCount: Int,
        published: Boolean,
        publisherId: String,
        referrer: String,
        referrerExperience: String,
        referringComponent: String,
        referringListIndex: Int,
        rootReferrer: String,
        storytelling: Int,
        trendingBadge: Boolean,
        type: String,
        viewDepth: Int
    ): Any {
        // The nullable postCommentCount, postImageCount and postUserCommentCount parameters are
        // accepted but never put into the payload.
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("aspect-ratio", aspectRatio)
            eventProperties.put("back-in-stock", backInStock)
            eventProperties.put("caption-length", captionLength)
            eventProperties.put("custom-cover", customCover)
            eventProperties.put("has-oos-product", hasOosProduct)
            eventProperties.put("has-video", hasVideo)
            eventProperties.put("is-following", isFollowing)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("out-of-stock", outOfStock)
            eventProperties.put("post-video-count", postVideoCount)
            eventProperties.put("price-drop", priceDrop)
            eventProperties.put("product-count", productCount)
            eventProperties.put("published", published)
            eventProperties.put("publisher-id", publisherId)
            eventProperties.put("referrer", referrer)
            eventProperties.put("referrer-experience", referrerExperience)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("referring-list-index", referringListIndex)
            eventProperties.put("root-referrer", rootReferrer)
            eventProperties.put("storytelling", storytelling)
            eventProperties.put("trending-badge", trendingBadge)
            eventProperties.put("type", type)
            eventProperties.put("view-depth", viewDepth)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        Eventing.logEvent("/page/single-ltk", eventProperties)

        return Pair("/page/single-ltk", eventProperties)
    }

    /**
     * Later pairs overwrite earlier ones with the same key, because JSONObject.put replaces the
     * value; an empty list yields an empty object.
     */
    fun returnJSONObject(eventObject: List<Pair<String, String>>): JSONObject {
        val eventJsonObject = JSONObject()
        eventObject.forEach {
            eventJsonObject.put(it.first, it.second)
        }
        return eventJsonObject
    }

}
