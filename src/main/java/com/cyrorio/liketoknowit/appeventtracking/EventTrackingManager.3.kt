package com.cyrorio.liketoknowit.appeventtracking

import api.posts.Posts
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AppState
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.model.Like
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

object EventTrackingManager : KoinComponent {
    private var _blockEvents: Boolean = false
    private var allowEventGateOpen: Boolean = false

    // Events pass when not blocked, or when blocked but the gate is open.
    val allow: Boolean
        get() = !_blockEvents || (_blockEvents && allowEventGateOpen)

    /**
     * The event is logged before the click action runs. With sendEvent false the action still
     * runs, just without logging.
     */
    fun analyticsClick(
        clickEventName: String,
        eventProperties: JSONObject = JSONObject(),
        sendEvent: Boolean = true,
        clickable: () -> Unit
    ) {
        if (sendEvent) {
            Eventing.logEvent(clickEventName, eventProperties)
        }
        clickable.invoke()
    }
    /**
     * Follow More - Events
     */
    fun followMoreShow(
        source: String,
        sourceType: String,
        profileId: String,
        ltkId: String,
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject().apply {
            try {
                put("source", source)
                put("source-type", sourceType)
                put("source-id", ltkId)
                put("source-influencer-id", profileId)
            } catch (e: JSONException) {
                // A JSONException only stops the remaining puts. The event below is still logged
                // with whatever keys were added before the failure.
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/follow-suggestions/activate", eventProperties)
        // The event is already logged here. The returned name and properties are the same object
        // that was sent, so the caller can reuse them without logging again.
        return Pair("/follow-suggestions/activate", eventProperties)
    }

    fun followMoreRecommendationShow(
        source: String,
        sourceType: String,
        ltkId: String,
        profileId: String,
        deliveryMethod: String
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject().apply {
            try {
                put("source", source)
                put("source-type", sourceType)
                put("source-id", ltkId)
                put("source-influencer-id", profileId)
                put("delivery-method", deliveryMethod)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/follow-suggestions/viewed", eventProperties)
        return Pair("/follow-suggestions/viewed", eventProperties)
    }

    fun followMoreRecommendationProfileView(
        source: String,
        sourceType: String,
        profileId: String,
        ltkId: String,
        viewedProfileId: String
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject().apply {
            try {
                put("source", source)
                put("source-type", sourceType)
                put("source-id", ltkId)
                put("source-influencer-id", profileId)
                put("viewed-influencer-id", viewedProfileId)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/follow-suggestions/profile-tap", eventProperties)
        return Pair("/follow-suggestions/profile-tap", eventProperties)
    }

    fun loadComplete(time: Long) {
        val eventProperties = JSONObject()
        try {
            // Load time is sent as a string, not a number. For example, 1520L becomes "1520".
            eventProperties.put("load-time-ms", time.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/application/load-complete", eventProperties)
    }

    fun loginStart(method: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("method", method)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/auth/onboard/login/start", eventProperties)
    }

    fun loginFailed(method: String, apiError: ApiError?, extraProperties: JSONObject? = null) {
        // A null apiError returns before anything is built, so no fail event is logged at all.
        val errorCode = (apiError ?: return).errorCode

        val eventProperties = JSONObject().apply {
            try {
                // Extra properties are copied first so that "method" and "error-code" overwrite
                // any same-named keys the caller passed in.
                extraProperties?.keys()?.forEach { key ->
                    put(key, extraProperties.get(key))
                }
                put("method", method)
                put("error-code", errorCode)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/auth/onboard/login/fail", eventProperties)
    }

    fun refreshTokenFail(apiError: Throwable?) {
        val eventProperties = JSONObject().apply {
            try {
                put("is-auth0-login", true)
                // With org.json, putting a null value removes the key, so a null throwable or
                // message leaves "exception-message" absent rather than null.
                put("exception-message", apiError?.message)
                // Only the first ten stack frames are kept, which bounds the payload size. A trace
                // shorter than ten is kept whole.
                put("stack-trace-partial", apiError?.stackTrace?.take(10))
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/tokenrefresh/fail", eventProperties)
    }

    fun auth0SigilToAuth0TokenMigration(success: Boolean, authEx: Exception? = null) {
        // Unlike the other builders, these puts are not wrapped in a try/catch, so a JSONException
        // reaches the caller and no event is logged.
        val eventProperties = JSONObject().apply {
            put("success", success)
            // Exception details are attached only when an exception is given. A plain success or
            // failure carries just the "success" flag.
            authEx?.let {
                put("is-auth0-login", true)
                put("exception-message", it.message)
                put("stack-trace-partial", it.stackTrace.take(10))
            }
        }

        Eventing.logEvent("/auth/auth0-sigil-token-migration", eventProperties)
    }

    fun loginSuccess(method: String, hasPassword: Boolean, extraProperties: JSONObject? = null) {
        val eventProperties = JSONObject().apply {
            try {
                // Extra keys go in first, so the fixed fields below take precedence over
                // caller-supplied ones with the same name.
                extraProperties?.keys()?.forEach { key ->
                    put(key, extraProperties.get(key))
                }
                put("method", method)
                // Any social login type reports has-password as false, whatever the caller passed.
                put("has-password", if (Auth0.auth0.loginType.socialAuthType != null) false else hasPassword)
                // With no current user this counts as a non-publisher, and "publisher-id" is left
                // out.
                val isPublisher = User.currentUser?.isPublisherById() ?: false
                put("publisher", isPublisher)
                if (isPublisher) {
                    put("publisher-id", User.currentUser?.getPublisherId().orEmpty())
                }
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/auth/onboard/login/success", eventProperties)
    }

    fun signUpStart(eventName: String, method: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("method", method)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent(eventName, eventProperties)
    }

    fun signUpFailed(eventName: String, apiError: ApiError?) {
        // A null apiError skips logging entirely, as in loginFailed.
        val errorCode = (apiError ?: return).errorCode

        val eventProperties = JSONObject().apply {
            try {
                // The method comes from the current Auth0 login type rather than from a parameter,
                // so it reflects whatever login type is active at call time.
                put("method", Auth0.auth0.loginType.eventValue)
                put("error-code", errorCode)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent(eventName, eventProperties)
    }

    fun signUpSuccess(eventName: String, method: String, isOnboardingOverhaul: Boolean = false) {
        val eventProperties = JSONObject().apply {
            try {
                put("method", method)
                put("is-new-onboarding", isOnboardingOverhaul)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent(eventName, eventProperties)
        // The Braze user is set before the Braze event so the event is attributed to that user.
        // With no current user, null is passed.
        Eventing.brazeEventing.setUser(User.currentUser?.userId)
        Eventing.brazeEventing.logBrazeEvent(eventName, eventProperties)
    }

    fun hashtagFollowSwitchSelected(viewDepth: Int = 0) {
        val eventProperties = JSONObject()
        try {
            // The hashtag value is fixed here and does not come from the caller.
            eventProperties.put("HASHTAG", "ltkgiftguide")
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            // The feed type comes from the shared posts API constant, which keeps it aligned with
            // the feed request's sub-path.
            eventProperties.put("type", Posts.Companion.FeedTypeSubPath.HASHTAG)
            eventProperties.put("view-depth", viewDepth)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/page/hashtag-ltks/creators-you-follow", eventProperties)
    }

    fun showWebPage(url: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("url", url)
            eventProperties.put("type", "pushed-to")
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/page/web-page", eventProperties)
    }

    fun like(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource?,
        isDoubleTap: Boolean = false,
        otherSource: String? = null
    ) {
        // Source precedence is the enum's source, then otherSource, then OTHER's source. For
        // example, a null likedSource with otherSource "feed" logs "feed".
        val source = likedSource?.source ?: otherSource ?: LikedSource.OTHER.source
        like(
            ltkWithPublisher = ltkWithPublisher,
            source = source,
            method = if (isDoubleTap) "double-tap" else null
        )
    }

    private fun like(ltkWithPublisher: LtkWithPublisher, source: String?, method: String? = null) {
        val eventProperties = JSONObject().apply {
            try {
                put("ltk-id", ltkWithPublisher.ltk.id)
                put("publisher-id", ltkWithPublisher.publisher?.profile?.id)
                put("source", source)
                // "page" deliberately repeats "source", so both keys always carry the same value.
                put("page", source)
                put("method", method)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        // Braze and the main event stream receive the same properties object. It is not copied
        // between the two calls.
        Eventing.brazeEventing.logBrazeEvent("/like", eventProperties)
        Eventing.logEvent("/like", eventProperties)

    }

    fun toggleLayout(eventName: String, layoutManager: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(
                "layout",
                if (LtksAdapterHelper.getLayoutManagerTypeByName(layoutManager) == 1) "grid" else "list"
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent(eventName, eventProperties)
    }

    fun notificationSent(ltkWithPublisher: LtkWithPublisher) {
        // If the LTK is null, nothing is built or logged.
        ltkWithPublisher.ltk?.also {
            val eventProperties = JSONObject()
            try {
                eventProperties.put("ltk-id", it.id)
                eventProperties.put("type", "ltk-match")
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
            Eventing.logEvent("/notification/local/sent", eventProperties)
        }
    }

    fun notificationTapped(ltkWithPublisher: LtkWithPublisher) {
        // If the LTK is null, nothing is logged. This mirrors notificationSent.
        ltkWithPublisher.ltk?.also {
            val eventProperties = JSONObject()
            try {
                eventProperties.put("ltk-id", it.id)
                eventProperties.put("type", "ltk-match")
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
            Eventing.logEvent("/notification/local/tapped", eventProperties)
        }
    }

    fun screenshotMatched(like: Like, assetAgeMin: Long) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("ltk-id", like.ltkId)
            eventProperties.put("type", "fingerprint")
            eventProperties.put("network", "unknown")
            eventProperties.put("asset-age-min", assetAgeMin)
            // The app state is captured at the moment of logging, not when the screenshot was
            // taken.
            eventProperties.put("appstate", AppState.getAppState().toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/screenshot/match", eventProperties)
    }

    fun screenshotDetected(count: Int) {
        val eventProperties = JSONObject()
        try {
            // The count is sent as a string, unlike "view-depth" and "asset-age-min", which go in
            // as numbers.
            eventProperties.put("count", count.toString())
            eventProperties.put("appstate", AppState.getAppState().toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/screenshot/detected", eventProperties)
    }

    fun searchLtks(searchTerm: String?) {
        val eventProperties = JSONObject()
        try {
            // A null term removes the key, so the search event carries no "search-string" at all.
            eventProperties.put("search-string", searchTerm)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/ltk-keyword-search/search", eventProperties)
    }

    fun searchPublishers(searchTerm: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("search-string", searchTerm)
            eventProperties.put(
                "search-string-length",
                searchTerm?.let { it.length } ?: 0
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent("/publisher-search/search", eventProperties)
    }

    /**
     * These properties are only assembled here. This method makes no logEvent call of its own.
     */
    fun startPublishersSearch(viewDepth: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("type", "influencer")
            eventProperties.put(
                "view-depth",
                viewDepth
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
    }

    fun startLtkSearch(viewDepth: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("type", "other")
            eventProperties.put(
                "view-depth",
                viewDepth
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // The same payload is sent to both the main event stream and Braze under one event name.
        Eventing.logEvent("/page/search", eventProperties)

        // for braze
        Eventing.brazeEventing.logBrazeEvent("/page/search", eventProperties)

    }

    fun postHasBeenPublishedOrDrafted(
        isPublished: Boolean,
        isGiftGuide: Boolean,
        title: String?,
        profileId: String?
    ) {
        val eventProperties = JSONObject()
        try {
            // Common attributes go in first. The gift-guide info and publisher id are then layered
            // on top and can overwrite them.
            basicAttributes(eventProperties)
            addGiftGuideInfo(eventProperties, isGiftGuide, title)
            eventProperties.put("publisher-id", profileId)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        // One builder serves both outcomes. Only the event name depends on isPublished.
        val eventName =
            if (isPublished) "/influencer/publish-ltk" else "/influencer/draft/save"

        Eventing.logEvent(eventName, eventProperties)
    }

    fun postPublishEvent(
        eventName: String, eventType: String?, isGiftGuide: Boolean, title: String?,
        profileId: String?
    ) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            addGiftGuideInfo(eventProperties, isGiftGuide, title)
            eventProperties.put("publisher-id", profileId)
            // "type" is added only when eventType is non-null, so it never overwrites a basic
            // attribute with null.
            eventType?.let {
                eventProperties.put("type", it)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent(eventName, eventProperties)
    }

    fun wishCollectionCreate(displayName: String?, name: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("wish-collection-display-name", displayName)
            eventProperties.put("wish-collection-name", name)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/wish-collection/create", eventProperties)
    }

    fun pageCreateWishCollection() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/page/create-wish-collection", eventProperties)
    }

    fun selectSuggestedName(name: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("suggested-name", name)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/wish-collection/create/select-suggested-name", eventProperties)
    }

}
