/*
 * Turns app actions into named analytics events. A typical method fills a fresh JSONObject with
 * hyphenated keys from the constants below, logs any JSONException through Timber, and passes the
 * name and properties to a logging helper. Most events go to the Amplitude instance named
 * "development", the fingerprint and false-positive diagnostics go to the "diagnostics" instance,
 * and user ids and user properties are written to both. Favorite-product events can also be copied
 * to Braze. Page, referrer and root referrer are read from ViewTracking at call time, so a call
 * must come after that state reflects the screen being tracked. Several methods also return the
 * event name with its properties as a Pair, so callers can inspect what was sent.
 */
package com.cyrorio.liketoknowit.api

import android.content.Context

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appboy.Appboy
import com.appboy.models.outgoing.AppboyProperties
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AppState
import com.cyrorio.liketoknowit.app.FragmentType
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.hashtags.model.Hashtag
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.onboarding.OnboardingControllerActivity
import com.cyrorio.liketoknowit.productcard.CarouselData
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import java.util.Arrays
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Provides methods & constants for tracking specific events through the Amplitude SDK.
 */
object AmplitudeTrackingManager : KoinComponent {

    /**
     * Koin resolves this lazily on first access. Only onboardingAge reads it, to fetch the
     * localized text sent in place of a missing age.
     */
    private val resourceManager: ResourceManager by inject()
    /**
     * Koin resolves this lazily on first access. Only logBrazeEvent uses it, taking its latest
     * activity as the Context for the Braze instance.
     */
    private val videoManager: VideoManager by inject()

    /**
     * Keys for the autofollow events. Under scrape the value is the text "1" or "0", and iteration
     * is also sent as text rather than as a number.
     */
    private const val SCRAPE = "scrape"
    private const val ITERATION = "iteration"
    /**
     * Only screenshotMatched and screenshotDetected use the network and app state keys. The app
     * state is read through AppState when the event is built.
     */
    private const val NETWORK = "network"
    private const val APPSTATE = "appstate"
    private const val COUNT = "count"
    /**
     * Private keys are only used inside this object. Public ones such as PUBLISHER_ID are visible
     * outside it, so properties built elsewhere can use the same spelling.
     */
    private const val LTK_ID = "ltk-id"
    const val PUBLISHER_ID = "publisher-id"
    /**
     * toggleLayout sends GRID or LIST under LAYOUT, depending on the layout type that
     * LtksAdapterHelper resolves.
     */
    private const val LAYOUT = "layout"
    private const val LIST = "list"
    private const val GRID = "grid"

    /**
     * Public keys. Code outside this object can build properties, for example for
     * navigatedIntoAppFromLink, with exactly the keys used by the events built here.
     */
    const val DISPLAY_NAME = "display-name"
    const val TITLE = "title"
    const val SUBTITLE = "subtitle"
    const val SOURCE = "source"
    const val SOURCE_TYPE = "source-type"
    const val SOURCE_INFLUENCER_ID = "source-influencer-id"
    const val SOURCE_ID = "source-id"
    const val LAST_PAGE = "last-page"
    /**
     * Only completeAutofollow uses this key. It carries the follow count as a string.
     */
    private const val FOLLOW_COUNT = "follow-count"
    const val TYPE = "type"
    const val CAROUSEL_POSITION = "carousel-position"
    const val RESULTS_COUNT = "results-count"
    const val ASSET_NAME = "asset-name"
    const val USER_TYPE = "user-type"
    const val EMAIL = "email"
    const val DELIVERY_METHOD = "delivery-method"
    const val FOLLOWED_INFLUENCER = "followed-influencer"
    const val FOLLOW = "follow"
    const val VIEW_DEPTH = "view-depth"
    const val VIEWED_INFLUENCER_ID = "viewed-influencer-id"
    const val PROFILE_ID = "profile-id"


    /**
     * favoriteProductBasicAttributes fills these keys from a Wish. Price change is sent as a
     * percentage derived from the wish's fractional change.
     */
    private const val ADVERTISER_ID = "advertiser-id"
    private const val PRODUCT_ID = "product-id"
    private const val PRICE_CHANGE_PERCENT = "price-change-percent"

    /**
     * ltkSearchResults sends this as the root referrer instead of reading the current tab.
     */
    const val SEARCH_LTK_KEYWORD = "search/ltk-keyword"
    const val SEARCH_STRING = "search-string"
    const val SEARCH_STRING_LENGTH = "search-string-length"
    const val MID_SEARCH_RESULT = "mid-search-result"

    /**
     * SEARCH_RESULT carries "follow" in globalSearchResultsInfluencerVisit. LTK_SEARCH_RESULTS is
     * itself the event name that ltkSearchResults logs.
     */
    const val SEARCH_RESULT = "search-result"
    const val LTK_SEARCH_RESULTS = "ltk-search-results"
    const val PAGE_PREFIX = "page-"
    const val PAGE_ROOT_PREFIX = "/page/"
    /**
     * favoriteProductsWithPriceDrop uses this as the key for the number of favorited products
     * whose price dropped.
     */
    const val PRODUCTS_WITH_PRICE_DROP = "products-with-price-drop"
    const val PRE_SEARCH_POPULAR_LIST = "pre-search-popular-list"
    const val PRE_SEARCH_RECENT_LIST = "pre-search-recent-list"
    const val CLOSED = "closed"
    const val COMPACT = "compact"
    const val OPEN = "open"

    /**
     * Event names for the publish drawer of added products. publisherFlowDrawerEvent logs whatever
     * name it receives, so these fit as its event argument.
     */
    const val PUB_DRAWER_EVENT = "/drawer/publish/added-products"
    const val PUB_DRAWER_EDIT = "/drawer/publish/added-products/edit"
    const val PUB_DRAWER_EDIT_CANCEL = "/drawer/publish/added-products/edit/cancel"
    const val PUB_DRAWER_EDIT_REMOVE = "/drawer/publish/added-products/edit/remove"

    /**
     * Besides keys, this block holds fixed values. NEGATIVE, POSITIVE, CONFIRMED, EXTERNAL,
     * UNKNOWN, FINGERPRINT, OTHER, INFLUENCER, SEARCH, AGE and LTK_MATCH are each sent as a
     * property value somewhere below.
     */
    private const val STATE = "state"
    private const val EXTERNAL = "external"
    private const val UNKNOWN = "unknown"
    private const val WISHED = "wished"
    private const val RATED_APP = "rated-app"
    /**
     * favoriteProductBasicAttributes always writes this under event-source, so each
     * favorite-product event carries it.
     */
    private const val ANDROID_SDK = "android ltk"
    private const val EVENT_SOURCE = "event-source"
    private const val WISH_COLLECTION_NAME = "wish-collection-name"
    private const val WISH_COLLECTION_DISPLAY_NAME = "wish-collection-display-name"
    private const val WISH_COLLECTION_SUGGESTED_NAME = "suggested-name"
    private const val WISH_COLLECTION_ID = "wish-collection-id"
    private const val WISH_ID = "wish-id"
    /**
     * Keys for the publish flow. The three completion flags are sent as booleans by the progress
     * and cancel events.
     */
    private const val PUB_LOCALIZED_HASHTAGS = "localized-hashtags"
    private const val PUB_LOCALIZED_HASHTAG = "localized-hashtag"
    private const val PUB_CAPTION = "caption"
    private const val PUB_PRODUCTS_COMPLETE = "products-complete"
    private const val PUB_PHOTO_COMPLETE = "photo-complete"
    private const val PUB_CAPTION_COMPLETE = "caption-complete"
    private const val RESULTS = "results"
    private const val METHOD = "method"
    private const val PAGE = "page"
    private const val COLLECTION_HASH = "collection-hash"
    private const val SHARE_HASH = "share-hash"
    private const val SHARE_TARGET = "share-target"
    private const val COLLECTION_ID = "collection-id"
    private const val AGE = "age"
    private const val SIZE = "size"
    private const val FINGERPRINT = "fingerprint"
    private const val CATEGORIES_IDS = "categories-ids"
    private const val CATEGORIES_LOCALIZED = "categories-localized"
    private const val GENDER = "gender"
    private const val INFLUENCER = "influencer"
    private const val PRODUCT_COUNT = "product-count"
    private const val PRODUCT_NAME = "product-name"
    private const val PRODUCT_COMMISSION = "product-commission"
    private const val PRODUCT_PRICE = "product-price"
    private const val PRODUCT_BRAND = "product-brand"
    private const val CONFIRMED = "confirmed"
    private const val NEGATIVE = "negative"
    private const val POSITIVE = "positive"
    /**
     * screenshotMatched sends the caller's value under this key unchanged.
     */
    private const val ASSET_AGE_MIN = "asset-age-min"
    private const val REFERRER = "referrer"
    private const val ROOT_REFERRER = "root-referrer"
    private const val ROUTE = "route"
    private const val FORGIVEN = "forgiven"
    private const val FAILURES = "failures"
    private const val OTHER = "other"
    private const val POLL_COUNT = "poll-count"
    private const val ERROR_CODE = "error-code"
    private const val LIKE_NETWORK = "like-network"
    private const val LIKE_TYPE = "like-type"
    private const val URL = "url"
    private const val CHOSEN_OVERLAY = "chosen-overlay"
    private const val POOLS = "pools"
    private const val ASPECT_RATIO = "aspect-ratio"
    private const val LTK_PRODUCT_ID = "ltk-product-id"
    private const val LTK_MATCH = "ltk-match"
    /**
     * The publish product search sends this key with the number of results found, next to the
     * query length.
     */
    private const val SEARCH_RESULTS_LENGTH = "search-results-length"
    private const val SEARCH_KEYWORD_TYPE = "search-keyword-type"
    /**
     * These three referring-search keys are added together or not at all, in selectLtk,
     * openProductInBrowser and productCarouselEvent. selectPublisher adds only the first two.
     */
    private const val REFERRING_SEARCH = "referring-search"
    private const val REFERRING_SEARCH_KEYWORD_TYPE = "referring-search-keyword-type"
    private const val REFERRING_LIST_INDEX = "referring-list-index"
    private const val SEARCH = "search"
    private const val RESOURCE = "resource"
    private const val HAS_PASSWORD = "has-password"
    private const val HASHTAG = "hashtag"
    private const val LOAD_TIME_MS = "load-time-ms"

    /*region Coach Mark Events*/
    const val postsAndPublisherViewerFragmentsCoachMark = "postsAndPublisherViewerFragmentsCoachMark"
    /**
     * These coach mark names, together with the one just above, are matched in
     * getCoachMarkDisplayedEventName and getCoachMarkDismissedEventName. Any name not listed there
     * maps to an empty event name.
     */
    const val favoritesContainerFragmentProductsPillCoachMark =
            "FavoritesContainerFragmentProductsPillCoachMark"
    const val favoritesContainerFragmentPostsPillCoachMark =
            "FavoritesContainerFragmentPostsPillCoachMark"
    const val favoritesContainerFragmentMyListsPillCoachMark =
            "FavoritesContainerFragmentMyListsPillCoachMark"
    const val homeActivityFavoritesTabCoachMark = "HomeActivityFavoritesTabCoachMark"
    /*endregion*/

    /*region Follow Suggestions*/
    fun followMoreShow(source: String, sourceType: String, profileId: String, ltkId: String): Pair<String, JSONObject> {
        // Logs the follow-suggestions activation and returns the same name and properties. The
        // parameters take profileId before ltkId, but ltkId is stored under source-id and
        // profileId under source-influencer-id.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SOURCE, source)
            eventProperties.put(SOURCE_TYPE, sourceType)
            eventProperties.put(SOURCE_ID, ltkId)
            eventProperties.put(SOURCE_INFLUENCER_ID, profileId)
        } catch (e: JSONException) {
            // A failed put is only written to the log. The event is still sent, carrying whatever
            // keys were added before the failure. Most builders below handle errors the same way.
            Timber.e(e, e.cause.toString())
        }

        // The event is logged before the Pair is returned, so the returned properties are the ones
        // sent.
        logEvent("/follow-suggestions/activate", eventProperties)
        return Pair("/follow-suggestions/activate", eventProperties)
    }

    fun followMoreRecommendationShow(
            source: String,
            sourceType: String,
            ltkId: String,
            profileId: String,
            deliveryMethod: String
    ): Pair<String, JSONObject> {
        // Uses the same keys as followMoreShow plus delivery-method. Here ltkId comes before
        // profileId in the parameter list, so positional callers must not assume one order for
        // both methods.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SOURCE, source)
            eventProperties.put(SOURCE_TYPE, sourceType)
            eventProperties.put(SOURCE_ID, ltkId)
            eventProperties.put(SOURCE_INFLUENCER_ID, profileId)
            eventProperties.put(DELIVERY_METHOD, deliveryMethod)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/follow-suggestions/viewed", eventProperties)
        return Pair("/follow-suggestions/viewed", eventProperties)
    }

    fun followMoreRecommendationProfileView(
            source: String,
            sourceType: String,
            profileId: String,
            ltkId: String,
            viewedProfileId: String
    ): Pair<String, JSONObject> {
        // Adds the tapped suggested profile under viewed-influencer-id, next to the profile and
        // ltk where the suggestions appeared.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SOURCE, source)
            eventProperties.put(SOURCE_TYPE, sourceType)
            eventProperties.put(SOURCE_ID, ltkId)
            eventProperties.put(SOURCE_INFLUENCER_ID, profileId)
            eventProperties.put(VIEWED_INFLUENCER_ID, viewedProfileId)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/follow-suggestions/profile-tap", eventProperties)
        return Pair("/follow-suggestions/profile-tap", eventProperties)
    }
    /*endregion*/

    /*region Onboarding Events*/
    fun loadComplete(time: Long) {
        val eventProperties = JSONObject()
        try {
            // The load time in milliseconds is sent as a string, so 1500 arrives as "1500" rather
            // than as a number.
            eventProperties.put(LOAD_TIME_MS, time.toString())
        } catch (e: JSONException) {
            Timber.e(e, "" + e.cause)
        }

        logEvent("/application/load-complete", eventProperties)
    }

    fun loginStart(type: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(TYPE, type)
        } catch (e: JSONException) {
            Timber.e(e, "" + e.cause)
        }

        logEvent("/auth/onboard/login/start", eventProperties)
    }

    /**
     * Nothing is logged when loginError is null, so a failure without an ApiError leaves no event
     * at all.
     */
    fun loginFailed(type: String, loginError: ApiError?) {

        loginError?.let {
            val errorCode = loginError.errorCode
            val eventProperties = JSONObject()
            try {
                eventProperties.put(TYPE, type)
                eventProperties.put(ERROR_CODE, errorCode)
            } catch (e: JSONException) {
                Timber.e(e, "" + e.cause)
            }

            logEvent("/auth/onboard/login/fail", eventProperties)
        }
    }

    fun loginSuccess(type: String, hasPassword: Boolean) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(TYPE, type)
            eventProperties.put(HAS_PASSWORD, hasPassword)
            // With no current user, isPublisher is false and the publisher-id key is left out. A
            // publisher whose id is null is sent with an empty string instead.
            val isPublisher = User.currentUser?.isPublisher ?: false
            eventProperties.put("publisher", isPublisher)
            if (isPublisher) {
                val publisherId = User.currentUser?.publisherId ?: ""
                // This literal is the same text as PUBLISHER_ID, so the key matches the other
                // events that carry a publisher.
                eventProperties.put("publisher-id", publisherId)
            }
        } catch (e: JSONException) {
            Timber.e(e, "" + e.cause)
        }

        logEvent("/auth/onboard/login/success", eventProperties)

    }

    /**
     * Signup is tracked only for email, so the type is fixed to "email" in the start, fail and
     * success events.
     */
    fun signUpStart() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(TYPE, "email")
        } catch (e: JSONException) {
            Timber.e(e, "" + e.cause)
        }

        logEvent("/auth/onboard/signup/start", eventProperties)
    }

    /**
     * As in loginFailed, a null apiError means no fail event is logged.
     */
    fun signUpFailed(apiError: ApiError?) {
        apiError?.let {
            val errorCode = apiError.errorCode
            val eventProperties = JSONObject()
            try {
                eventProperties.put(TYPE, "email")
                eventProperties.put(ERROR_CODE, errorCode)
            } catch (e: JSONException) {
                Timber.e(e, "" + e.cause)
            }

            logEvent("/auth/onboard/signup/fail", eventProperties)
        }
    }

    fun signUpSuccess() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(TYPE, "email")
        } catch (e: JSONException) {
            Timber.e(e, "" + e.cause)
        }

        logEvent("/auth/onboard/signup/success", eventProperties)
    }
    /*endregion*/

    fun showWebPage(url: String) {
        // The url is stored under the literal "url", which is the same text as URL, and the page
        // is marked as a pushed navigation.
        val eventProperties = JSONObject()
        try {
            eventProperties.put("url", url)
            eventProperties.put("type", NavigationType.PUSHED)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/web-page", eventProperties)
    }

    fun like(ltkWithPublisher: LtkWithPublisher, source: String, method: String) {
        val eventProperties = JSONObject()
        try {
            // JSONObject.put removes a key whose value is null, so a missing ltk or publisher id
            // leaves that key out instead of sending null.
            eventProperties.put(LTK_ID, ltkWithPublisher.ltk?.id)
            eventProperties.put(PUBLISHER_ID, ltkWithPublisher.publisher?.profile?.id)
            eventProperties.put(SOURCE, source)
            eventProperties.put(METHOD, method)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/like", eventProperties)
    }

    fun toggleLayout(eventName: String, layoutManager: String, context: Context) {
        val eventProperties = JSONObject()
        try {
            // LtksAdapterHelper turns the layout manager name into a type. A type of 1 is reported
            // as grid, and any other result, including one for an unknown name, is reported as
            // list.
            eventProperties.put(LAYOUT, if (LtksAdapterHelper.getLayoutManagerTypeByName(layoutManager, context) == 1) GRID else LIST)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent(eventName, eventProperties)
    }

    fun notificationSent(ltkWithPublisher: LtkWithPublisher) {
        // The event is logged only when the item has an ltk. The type is always ltk-match.
        ltkWithPublisher.ltk?.let {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(LTK_ID, it.id)
                eventProperties.put(TYPE, LTK_MATCH)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent("/notification/local/sent", eventProperties)
        }
    }

    /**
     * Logged under the same condition and with the same properties as notificationSent, but under
     * the tapped event name.
     */
    fun notificationTapped(ltkWithPublisher: LtkWithPublisher) {
        ltkWithPublisher.ltk?.let {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(LTK_ID, it.id)
                eventProperties.put(TYPE, LTK_MATCH)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent("/notification/local/tapped", eventProperties)
        }
    }

    /**
     * The type is fixed to fingerprint and the network to unknown. The app state is read at the
     * moment of the match.
     */
    fun screenshotMatched(like: Like, assetAgeMin: Long) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_ID, like.ltkId)
            eventProperties.put(TYPE, FINGERPRINT)
            eventProperties.put(NETWORK, UNKNOWN)
            eventProperties.put(ASSET_AGE_MIN, assetAgeMin)
            eventProperties.put(APPSTATE, AppState.getAppState().toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/screenshot/match", eventProperties)
    }

    fun screenshotDetected(count: Int) {
        val eventProperties = JSONObject()
        try {
            // The screenshot count is sent as text. The app state comes from AppState at call
            // time.
            eventProperties.put(COUNT, count.toString())
            eventProperties.put(APPSTATE, AppState.getAppState().toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/screenshot/detected", eventProperties)
    }

    fun searchLtks(searchTerm: String?) {
        val eventProperties = JSONObject()
        try {
            // A null term gives a length of 0 and, because put drops null values, no search-string
            // key. An empty term is sent with an empty string and a length of 0.
            val stringLength = searchTerm?.length ?: 0
            eventProperties.put(SEARCH_STRING, searchTerm)
            eventProperties.put(SEARCH_STRING_LENGTH, stringLength)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/ltk-keyword-search/search", eventProperties)
    }

    /**
     * Same properties and null handling as searchLtks, logged under the publisher search event.
     */
    fun searchPublishers(searchTerm: String?) {
        val eventProperties = JSONObject()
        try {
            val stringLength = searchTerm?.length ?: 0
            eventProperties.put(SEARCH_STRING, searchTerm)
            eventProperties.put(SEARCH_STRING_LENGTH, stringLength)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/publisher-search/search", eventProperties)
    }

    /**
     * Shares /page/search with startLtkSearch. The two are told apart only by type: influencer
     * here, other there.
     */
    fun startPublishersSearch(viewDepth: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(TYPE, INFLUENCER)
            eventProperties.put(VIEW_DEPTH, viewDepth)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/search", eventProperties)
    }

    /**
     * Same event and keys as startPublishersSearch, with type set to other.
     */
    fun startLtkSearch(viewDepth: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(TYPE, OTHER)
            eventProperties.put(VIEW_DEPTH, viewDepth)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/search", eventProperties)
    }

    fun wishCollectionCreate(displayName: String?, name: String?) {
        val eventProperties = JSONObject()
        try {
            // A null display name or name removes that key, so the event can arrive with only one
            // of the two names.
            eventProperties.put(WISH_COLLECTION_DISPLAY_NAME, displayName)
            eventProperties.put(WISH_COLLECTION_NAME, name)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/wish-collection/create", eventProperties)
    }

    /**
     * Logs the create-list page view with only the navigation context taken from ViewTracking.
     */
    fun pageCreateWishCollection() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/create-wish-collection", eventProperties)
    }

    /**
     * A null name leaves the event with no properties, since the put removes the key.
     */
    fun selectSuggestedName(name: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(WISH_COLLECTION_SUGGESTED_NAME, name)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/wish-collection/create/select-suggested-name", eventProperties)
    }

    /**
     * The list id is sent under wish-collection-id. A null id or display name drops that key.
     */
    fun wishCollectionEdit(displayName: String?, listId: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(WISH_COLLECTION_DISPLAY_NAME, displayName)
            eventProperties.put(WISH_COLLECTION_ID, listId)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/edit-list", eventProperties)
    }

    /**
     * The product id goes under product-id, not ltk-product-id as in the wish events.
     */
    fun addToCollection(productId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(PRODUCT_ID, productId)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/wish-add-to-collection", eventProperties)
    }

    /**
     * Declared as Any but always returns a Pair. It is either the logged event, or an empty name
     * with an empty object when ltkWithPublisher is null, in which case nothing is logged.
     */
    fun selectLtk(
            ltkWithPublisher: LtkWithPublisher?,
            referrer: String?,
            type: String,
            searchTerm: String?,
            searchType: String?,
            resultsCount: Int?,
            aspectRatio: String
    ): Any {

        val eventName = "/page/single-ltk"

        ltkWithPublisher?.let {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(LTK_ID, ltkWithPublisher.ltk?.id)
                eventProperties.put(PUBLISHER_ID, ltkWithPublisher.publisher?.profile?.id)
                // An explicit referrer takes precedence. Only when it is null is the previous view
                // from ViewTracking used.
                eventProperties.put(REFERRER, referrer ?: ViewTracking.getPreviousView())
                eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
                // If the ltk or its product id list is missing, the product count is sent as 0.
                eventProperties.put(PRODUCT_COUNT, ltkWithPublisher.ltk?.productIds?.size
                        ?: 0)
                eventProperties.put(TYPE, type)
                eventProperties.put(ASPECT_RATIO, aspectRatio)
                // Source is added only for the home feed. A referrer of "home-feed" adds it, and
                // so does a null referrer while the previous view is "home-feed". A referrer of
                // "search" with a previous view of "home-feed" does not.
                if ((referrer == null && ViewTracking.getPreviousView() == "home-feed")|| referrer == "home-feed")
                    eventProperties.put(SOURCE, ViewTracking.getSource())

                // The three referring-search fields are written only when term and type are
                // non-empty and a count is given. A count of 0 still qualifies; a null count skips
                // all three.
                if (!searchTerm.isNullOrEmpty() && !searchType.isNullOrEmpty() && resultsCount != null) {
                    eventProperties.put(REFERRING_SEARCH, searchTerm)
                    eventProperties.put(REFERRING_SEARCH_KEYWORD_TYPE, searchType)
                    eventProperties.put(REFERRING_LIST_INDEX, resultsCount)
                }
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent(eventName, eventProperties)
            return Pair(eventName, eventProperties)
        }

        return Pair("", JSONObject())
    }

    /**
     * Null or empty terms log nothing. Referrer and root referrer are fixed values here rather
     * than read from ViewTracking, and the bare constant ltk-search-results is the event name.
     */
    fun ltkSearchResults(searchTerm: String?, type: String?, viewDepth: Int) {
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(REFERRER, SEARCH)
                eventProperties.put(ROOT_REFERRER, SEARCH_LTK_KEYWORD)
                eventProperties.put(SEARCH_KEYWORD_TYPE, OTHER)
                eventProperties.put(SEARCH_STRING, searchTerm)
                eventProperties.put(TYPE, type)
                eventProperties.put(VIEW_DEPTH, viewDepth)

            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent(LTK_SEARCH_RESULTS, eventProperties)
        }
    }

    /**
     * Only non-empty terms are logged. The length is that of the term as given, so "coat" sends 4.
     */
    fun selectSuggestedSearchTerm(searchTerm: String?) {
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(SEARCH_STRING, searchTerm)
                eventProperties.put(SEARCH_STRING_LENGTH, searchTerm.length)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent("/ltk-keyword-search/select/suggested", eventProperties)
        }
    }

    /**
     * Same rule and properties as selectSuggestedSearchTerm, under the recent-search event.
     */
    fun selectRecentlySearched(searchTerm: String?) {
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(SEARCH_STRING, searchTerm)
                eventProperties.put(SEARCH_STRING_LENGTH, searchTerm.length)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent("/ltk-keyword-search/select/recent", eventProperties)
        }
    }

    /**
     * Same rule and properties as selectSuggestedSearchTerm, under the search-button event.
     */
    fun selectSearchTerm(searchTerm: String?) {
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            val eventProperties = JSONObject()
            try {
                eventProperties.put(SEARCH_STRING, searchTerm)
                eventProperties.put(SEARCH_STRING_LENGTH, searchTerm.length)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }

            logEvent("/ltk-keyword-search/select/button", eventProperties)
        }
    }

    /**
     * Logs a product carousel event built from a carousel data object, including the
     * like source and the referring search when they are present.
     */
    fun productCarouselEvent(carouselData: CarouselData, event: String) {
        val eventProperties = JSONObject()
        try {
            // The like network and like type are lower-cased with the default locale and sent only
            // when both are non-empty.
            if(carouselData.likeNetwork.isNotEmpty() && carouselData.likeType.isNotEmpty()) {
                eventProperties.put(LIKE_NETWORK, carouselData.likeNetwork.lowercase(Locale.getDefault()))
                eventProperties.put(LIKE_TYPE, carouselData.likeType.lowercase(Locale.getDefault()))
            }

            // searchIndex is sent only alongside a non-empty term and type, so an index is never
            // reported without its search.
            if(carouselData.searchTerm.isNotEmpty() && carouselData.searchType.isNotEmpty()) {
                eventProperties.put(REFERRING_SEARCH, carouselData.searchTerm)
                eventProperties.put(REFERRING_SEARCH_KEYWORD_TYPE, carouselData.searchType)
                eventProperties.put(REFERRING_LIST_INDEX, carouselData.searchIndex)
            }
            eventProperties.put(LTK_ID, carouselData.ltkId)
            eventProperties.put(PRODUCT_COUNT, carouselData.productCount)
            eventProperties.put(PUBLISHER_ID, carouselData.publisherId)
        } catch (jx: JSONException) {
            Timber.e(jx,"JSon or NPE exception in carouselData")
        } catch (npe: NullPointerException) {
            Timber.e(npe, "JSon or NPE exception in carouselData")
        }
        logEvent(event, eventProperties)
    }

    /**
     * Logs directly to the development instance, the same one logEvent uses. Referrer and root
     * referrer are both the fixed page name, and the view depth is always 1.
     */
    fun onboardAuthStart(): Any {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, "onboard-auth-start")
            eventProperties.put(ROOT_REFERRER, "onboard-auth-start")
            eventProperties.put(TYPE, NavigationType.PRESENTED)
            eventProperties.put(VIEW_DEPTH, 1)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Amplitude.getInstance("development").logEvent("/page/onboard-auth-start", eventProperties)
        return Pair("/page/onboard-auth-start", eventProperties)
    }

    /**
     * Unlike most page events, the root referrer here is the current view rather than the current
     * tab, and the page key repeats that value.
     */
    fun onboardEmailValidate() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentView())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Amplitude.getInstance("development").logEvent("/page/email-validation", eventProperties)
    }

    /**
     * After the page event, stores the email and a user type of email as user properties on both
     * instances through setProperty.
     */
    fun onboardSignup(email: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EMAIL, email)
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentView())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Amplitude.getInstance("development").logEvent("/page/signup", eventProperties)
        setProperty(EMAIL, email)
        setProperty(USER_TYPE, "email")
    }

    /**
     * Same properties and user property updates as onboardSignup, under the login page event.
     */
    fun onboardLogin(email: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(EMAIL, email)
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentView())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Amplitude.getInstance("development").logEvent("/page/login", eventProperties)
        setProperty(EMAIL, email)
        setProperty(USER_TYPE, "email")
    }

    /**
     * The product id goes under ltk-product-id. The current, previous and tab views give the page
     * context.
     */
    fun wishForProduct(productId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_PRODUCT_ID, productId)
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/wish", eventProperties)
    }

    /**
     * Same keys as wishForProduct under the unwish event. The order of the puts does not affect
     * the event.
     */
    fun unWishForProduct(productId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_PRODUCT_ID, productId)
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/unwish", eventProperties)
    }

    /**
     * The rated-app value is fixed per method: negative here, positive in feedbackPositive.
     */
    fun feedbackNegative() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(RATED_APP, NEGATIVE)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/prompt/rating/negative", eventProperties)
    }

    fun feedbackPositive() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(RATED_APP, POSITIVE)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/prompt/rating/positive", eventProperties)
    }

    /**
     * The feedback completion always sends state confirmed.
     */
    fun feedbackComplete() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(STATE, CONFIRMED)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/prompt/feedback/complete", eventProperties)
    }

    /**
     * A referrerOverride replaces the previous view. Source is added only if it is not blank, so "
     * " is dropped. The referring search needs both term and type, and no list index is sent here.
     */
    fun selectPublisher(
            publisher: Publisher,
            type: String,
            source: String,
            searchTerm: String?,
            searchType: String?,
            referrerOverride: String?
    ): Pair<String, JSONObject> {
        val eventName = "/page/publisher"
        val eventProperties = JSONObject()
        try {
            val referrer = referrerOverride ?: ViewTracking.getPreviousView()

            eventProperties.put(PUBLISHER_ID, publisher.profile.id)
            eventProperties.put(REFERRER, referrer)
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(TYPE, type)
            if (source.isNotBlank()) eventProperties.put(SOURCE, source)
            if (!searchTerm.isNullOrEmpty() && !searchType.isNullOrEmpty()) {
                eventProperties.put(REFERRING_SEARCH, searchTerm)
                eventProperties.put(REFERRING_SEARCH_KEYWORD_TYPE, searchType)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun selectHashtag(hashtag: Hashtag) {
        val eventProperties = JSONObject()
        try {
            // The hashtag name is lower-cased with the default locale, so "Summer" is sent as
            // "summer".
            eventProperties.put(HASHTAG, hashtag.name.lowercase(Locale.getDefault()))
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/hashtag-ltks", eventProperties)
    }

    /**
     * The type argument is used as the event name itself. Only the state is sent as a property.
     */
    fun completePermissionAlert(type: String, state: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(STATE, state)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent(type, eventProperties)
    }

    fun openProductInBrowser(
            ltkId: String,
            publisherId: String,
            productId: String,
            url: String,
            isWishedFor: Boolean,
            searchTerm: String?,
            searchType: String?,
            resultsIndex: Int?
    ) {
        // When ABTest.showNewFavoritesTab is on, this returns before building anything, so no
        // browser event is logged.
        if (ABTest.showNewFavoritesTab) return
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_ID, ltkId)
            eventProperties.put(METHOD, EXTERNAL)
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(PRODUCT_ID, productId)
            eventProperties.put(PUBLISHER_ID, publisherId)
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(URL, url)
            eventProperties.put(WISHED, isWishedFor)
            // As in selectLtk, the three referring-search fields go together and need a non-null
            // resultsIndex.
            if (!searchTerm.isNullOrEmpty() && !searchType.isNullOrEmpty() && resultsIndex != null) {
                eventProperties.put(REFERRING_SEARCH, searchTerm)
                eventProperties.put(REFERRING_SEARCH_KEYWORD_TYPE, searchType)
                eventProperties.put(REFERRING_LIST_INDEX, resultsIndex)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/product-browser", eventProperties)
    }

    fun shareProduct(ltkId: String, productId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_ID, ltkId)
            eventProperties.put(LTK_PRODUCT_ID, productId)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/share/product/start", eventProperties)
    }

    /**
     * A null product, ltk or publisher profile removes the matching id key. The type is always
     * sent.
     */
    fun openProduct(ltkWithPublisher: LtkWithPublisher, product: Product?, type: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(LTK_ID, ltkWithPublisher.ltk?.id)
            eventProperties.put(PRODUCT_ID, product?.id)
            eventProperties.put(PUBLISHER_ID, ltkWithPublisher.publisher?.profile?.id)
            eventProperties.put(TYPE, type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/product-peek", eventProperties)
    }

    /*region Onboarding*/
    fun onboardAlert(type: String, resource: String) {
        // Sends the alert type and resource together under /page/onboard-alert.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(TYPE, type)
            eventProperties.put(RESOURCE, resource)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/onboard-alert", eventProperties)
    }

    /**
     * Tracks the end of the tutorial: [skip] 1 when skipped, the [swipes] made, the [page] left
     * from, the [pageCount] and the number of [uniquePages] seen.
     */
    fun onboardComplete(skip: Int, swipes: Int, page: String, pageCount: Int, uniquePages: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("skip", skip)
            eventProperties.put("swipe-count", swipes)
            eventProperties.put("current-page", page)
            eventProperties.put("page-count", pageCount)
            eventProperties.put("unique-page-count", uniquePages)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/onboard/complete", eventProperties)
    }

    /**
     * Tracks the type [type] of navigation to the screen of [clazz], adding the [extra]
     * key value pairs to the event.
     */
    fun trackNavigation(clazz: Class<*>, type: String, vararg extra: Map.Entry<String, String>) {
        // Extras are added after type, so an extra with the key type replaces it. These puts sit
        // outside the try block.
        val eventProperties = JSONObject()
        try {
            eventProperties.put( TYPE, type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        for (entry in extra) {
            eventProperties.put(entry.key, entry.value)
        }

        // FragmentType maps the class to an event name. A class with no mapping returns null, and
        // then nothing is logged.
        FragmentType.getTypeByClass(clazz)?.let {
            logEvent(it, eventProperties)
        }

    }

    /*region Diagnostics*/
    fun fpsearchStart(count: Int, pools: Int) {
        // Diagnostics go to the diagnostics instance. As elsewhere in this region, the counts are
        // sent as strings.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(COUNT, count.toString())
            eventProperties.put(POOLS, pools.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/fpsearch/start", eventProperties)
    }

    /**
     * All five counts are converted to text before being put, so 0 failures is sent as "0".
     */
    fun fpsearchComplete(count: Int, pools: Int, forgiven: Int, failures: Int, results: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(COUNT, count.toString())
            eventProperties.put(POOLS, pools.toString())
            eventProperties.put(FORGIVEN, forgiven.toString())
            eventProperties.put(FAILURES, failures.toString())
            eventProperties.put(RESULTS, results.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/fpsearch/complete", eventProperties)
    }

    /**
     * Only the number of items to check is sent, as text.
     */
    fun falseposStart(count: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(COUNT, count.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/falsepos/start", eventProperties)
    }

    fun falseposImageLoad(url: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(URL, url)
            // The error code is always "500" for this event, whatever stopped the image at url
            // from loading.
            eventProperties.put(ERROR_CODE, "500")
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/falsepos/imageload/error", eventProperties)
    }

    fun falseposMatch(passes: Int, failures: Int) {
        val eventProperties = JSONObject()
        try {
            // The passes are sent under count and the failures under failures, both as text.
            eventProperties.put(COUNT, passes.toString())
            eventProperties.put(FAILURES, failures.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/falsepos/match", eventProperties)
    }

    fun falseposForgiven(forgiven: Int, failures: Int) {
        val eventProperties = JSONObject()
        try {
            // The forgiven number goes under count here, paired with failures.
            eventProperties.put(COUNT, forgiven.toString())
            eventProperties.put(FAILURES, failures.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/falsepos/forgiven", eventProperties)
    }

    fun falseposReject(failures: Int) {
        val eventProperties = JSONObject()
        try {
            // The failures number goes under count, since this event has no separate failures key.
            eventProperties.put(COUNT, failures.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logDiagnosticsEvent("/falsepos/reject", eventProperties)
    }

    fun falseposAbandon() {
        // Logged to the diagnostics instance with no properties.
        logDiagnosticsEvent("/falsepos/abandon")
    }

    /*region Autofollow*/

    fun startAutofollow(iteration: Int) {
        val eventProperties = JSONObject()
        try {
            // scrape is "1" only when there is a current user whose hasInstagram() returns true.
            // No user, or false, gives "0". Each autofollow event applies this same rule.
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/start", eventProperties)
    }

    fun pendingAutofollow(iteration: Int) {
        val eventProperties = JSONObject()
        try {
            // Same scrape rule and iteration as startAutofollow, under the pending event.
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/pending", eventProperties)
    }

    fun completeAutofollow(iteration: Int, followCount: Int, pollCount: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            // The follow count and poll count are sent as text alongside the iteration.
            eventProperties.put(FOLLOW_COUNT, followCount.toString())
            eventProperties.put(POLL_COUNT, pollCount.toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/complete", eventProperties)
    }

    /**
     * A timeout carries the poll count reached, so 12 polls is sent as "12".
     */
    fun timeoutAutofollow(iteration: Int, pollCount: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            eventProperties.put(POLL_COUNT, pollCount.toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/timeout", eventProperties)
    }

    /**
     * Sends only the scrape flag and iteration, under the create error event.
     */
    fun errorCreateAutofollow(iteration: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/error/create", eventProperties)
    }

    /**
     * Carries the poll count at which polling failed, with the same scrape rule.
     */
    fun errorPollAutofollow(iteration: Int, pollCount: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(SCRAPE, if (User.currentUser?.hasInstagram() == true) (1).toString() else (0).toString())
            eventProperties.put(POLL_COUNT, pollCount.toString())
            eventProperties.put(ITERATION, iteration.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/autofollow/error/poll", eventProperties)
    }
    /*endregion*/

    /*region Share*/
    fun shareSelected(collectionId: String, displayName: String, shareHash: String) {
        // Identifies the shared collection by id, display name and share hash at the start of a
        // share.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(COLLECTION_ID, collectionId)
            eventProperties.put(DISPLAY_NAME, displayName)
            eventProperties.put(SHARE_HASH, shareHash)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/share/collection/start", eventProperties)
    }

    /**
     * Logs /page/uiactivity with the referrer, root referrer and type exactly as passed. Nothing
     * is returned.
     */
    fun getShareMetaData(referrer: String, rootReferrer: String, type: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, referrer)
            eventProperties.put(ROOT_REFERRER, rootReferrer)
            eventProperties.put(TYPE, type)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/uiactivity", eventProperties)
    }

    /**
     * Same keys as shareSelected, plus the share type, under the completion event.
     */
    fun shareSuccess(collectionId: String, displayName: String, shareHash: String, type: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(COLLECTION_ID, collectionId)
            eventProperties.put(DISPLAY_NAME, displayName)
            eventProperties.put(SHARE_HASH, shareHash)
            eventProperties.put(TYPE, type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/share/collection/complete", eventProperties)
    }
    /*endregion*/

    fun navigatedIntoAppFromLink(eventProperties: JSONObject): Pair<Any, Any> {
        logEvent("/deeplink", eventProperties)
        return Pair("/deeplink", eventProperties)
    }

    fun onboardingAge(age: Int?) {
        val eventProperties = JSONObject()
        try {
            // A null age is replaced by the localized prefer-not-to-say string, so the age key
            // holds either an Int or text.
            eventProperties.put(AGE, age
                    ?: resourceManager.getString(R.string.id_prefer_not_to_say))
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/onboard/age/submit", eventProperties)
    }

    fun onboardingPageAge() {
        val eventProperties = JSONObject()
        try {
            // When ViewTracking has no current tab, the onboarding activity's tracking name is
            // used as the root referrer.
            val currentTab = ViewTracking.getCurrentTab() ?: OnboardingControllerActivity.staticTrackingName
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, currentTab)
            eventProperties.put(TYPE, AGE)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/age", eventProperties)
    }

    /**
     * Logs two events in order: first the categories page view, then the submission.
     */
    fun onboardingCategories(categoryIds: Array<String>, categoryNames: Array<String>, gender: String?) {
        val eventProperties = JSONObject()
        try {
            val currentTab = ViewTracking.getCurrentTab() ?: OnboardingControllerActivity.staticTrackingName
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, currentTab)
            eventProperties.put(TYPE, "categories")
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/categories", eventProperties)

        val eventProperties2 = JSONObject()
        try {
            // Arrays.toString joins the values with brackets and commas, so ids "12" and "34" are
            // sent as the single string "[12, 34]".
            eventProperties2.put(CATEGORIES_IDS, Arrays.toString(categoryIds))
            eventProperties2.put(CATEGORIES_LOCALIZED, Arrays.toString(categoryNames))
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/onboard/categories/submit", eventProperties2)
    }

    fun recommendationsPanel() {
        val eventProperties = JSONObject()
        try {
            // Uses the same fallback for the root referrer as the age and categories pages.
            val currentTab = ViewTracking.getCurrentTab() ?: OnboardingControllerActivity.staticTrackingName
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, currentTab)
            eventProperties.put(TYPE, "recommendations-panel")
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/shoproll.-load-recommendations-panel", eventProperties)
    }

    /**
     * The page is passed in by the caller here instead of being read from ViewTracking.
     */
    fun recommendationProfile(page: String, profileId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, page)
            eventProperties.put(PROFILE_ID, profileId)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/recommendation/view", eventProperties)
    }

    /**
     * When no source is given, it defaults to the current view. Always returns a Pair of the name
     * and properties, though it is declared as Any.
     */
    fun publisherFollowed(profileId: String, source: String? = null): Any {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(PROFILE_ID, profileId)
            eventProperties.put(SOURCE, source ?: ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/follow", eventProperties)
        return Pair("/follow", eventProperties)

    }

    /**
     * The unfollow dialog is tracked as a presented page under the alert controller event.
     */
    fun unfollowModalDisplayed() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(TYPE, "presented")
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/page/uialert-controller", eventProperties)
    }

    /**
     * Only the referrer and root referrer are sent when the unfollow dialog is cancelled.
     */
    fun unfollowModalCancel() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("unfollow/cancel", eventProperties)
    }

    /**
     * Page and source both take the current view. Putting page twice leaves one key with that
     * value.
     */
    fun unfollowStart(profileId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(SOURCE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(PROFILE_ID, profileId)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/unfollow/start", eventProperties)
    }

    /**
     * Same properties as unfollowStart, under the confirm event.
     */
    fun unfollowConfirm(profileId: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(SOURCE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(PROFILE_ID, profileId)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/unfollow/confirm", eventProperties)
    }

    /**
     * Records the zoomed image url with the usual page, referrer and root referrer.
     */
    fun zoom(url:String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(URL, url)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        logEvent("/zoom", eventProperties)

    }

    fun incrementProperty(property: String, value: Int) {
        // Identify.add increments the user property by value on both instances. Two calls with 1
        // raise it by 2, and a negative value lowers it.
        val identify = Identify().add(property, value)
        identifyBoth(identify)
    }

    /**
     * A Date is formatted with the tracking date format. Any other value is sent as its
     * toString(), so 3 becomes "3" and true becomes "true".
     */
    fun setProperty(property: String, value: Any) {
        val identify = Identify()
        if (value is Date) {
            identify.set(property, DateFormatter.getFormattedDate(value, DateFormat.AMPLITUDE_TRACKING_DATE_FORMAT))
        } else {
            identify.set(property, value.toString())
        }
        identifyBoth(identify)
    }

    /**
     * setOnce only writes a property the user does not have yet, so a later call with a new value
     * leaves the first one in place.
     */
    fun setOnce(property: String, value: Any) {
        val identify = Identify()
        if (value is Date) {
            identify.setOnce(property, DateFormatter.getFormattedDate(value, DateFormat.AMPLITUDE_TRACKING_DATE_FORMAT))
        } else {
            identify.setOnce(property, value.toString())
        }
        identifyBoth(identify)
    }

    /**
     * Sets the same user id on both instances so development and diagnostics events share a user.
     */
    fun setUser(userId: String) {
        Amplitude.getInstance("development").userId = userId
        Amplitude.getInstance("diagnostics").userId = userId
    }

    /**
     * Clears the user id and regenerates the device id on both instances. Events after logout are
     * then tied to neither the previous user nor the previous device id.
     */
    fun logOut() {
        Amplitude.getInstance("development").setUserId(null)
        Amplitude.getInstance("development").regenerateDeviceId()
        Amplitude.getInstance("diagnostics").setUserId(null)
        Amplitude.getInstance("diagnostics").regenerateDeviceId()
    }

    /**
     * Public overload that sends an event with no properties to the development instance.
     */
    fun logEvent(eventName: String) {
        Amplitude.getInstance("development").logEvent(eventName)
    }

    /**
     * Every event in this object that has properties and is not a diagnostic passes through here,
     * apart from the onboarding page events that call the instance directly.
     */
    private fun logEvent(name: String, eventProperties: JSONObject) {
        Amplitude.getInstance("development").logEvent(name, eventProperties)
    }

    /**
     * Copies each JSON property into Braze properties by its runtime type. Values of any other
     * type, such as JSONObject.NULL or nested objects, are skipped silently.
     */
    private fun logBrazeEvent(name: String, eventProperties: JSONObject): Any {
        val properties = AppboyProperties()
        for (key in eventProperties.keys()) {
            val value = eventProperties.get(key)
            when (value) {
                is String -> properties.addProperty(key, value.toString())
                is Int -> properties.addProperty(key,value)
                is Long -> properties.addProperty(key,value)
                is Double -> properties.addProperty(key, value)
                is Boolean -> properties.addProperty(key, value)
                is Date -> properties.addProperty(key, value)
            }
        }

        // The Context for Braze is the latest activity that VideoManager holds.
        val brazeInstance = Appboy.getInstance(videoManager.latestActivity as Context)
        brazeInstance.logCustomEvent(name, properties)
        // Returns the name with the Braze properties, so favoriteProductEvent can pass them back
        // to its caller.
        return Pair(name, properties)
    }

    private fun logDiagnosticsEvent(name: String) {
        // Properties-free counterpart of the diagnostics logger below, used by falseposAbandon.
        Amplitude.getInstance("diagnostics").logEvent(name)
    }

    private fun logDiagnosticsEvent(name: String, eventProperties: JSONObject) {
        Amplitude.getInstance("diagnostics").logEvent(name, eventProperties)
    }

    /**
     * Applies the same Identify to both instances so that user properties stay the same across
     * them.
     */
    private fun identifyBoth(identify: Identify) {
        Amplitude.getInstance("development").identify(identify)
        Amplitude.getInstance("diagnostics").identify(identify)
    }

    fun publisherFlowCreatePostProgressUpdated(photoStatus: Boolean, captionStatus: Boolean,
                                               productsStatus: Boolean) {

        val eventProperties = JSONObject()
        try {
            // Each flag tells whether that step of the post is complete. All three are sent as
            // booleans on each progress update.
            eventProperties.put(PUB_PHOTO_COMPLETE, photoStatus)
            eventProperties.put(PUB_CAPTION_COMPLETE, captionStatus)
            eventProperties.put(PUB_PRODUCTS_COMPLETE, productsStatus)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }
        logEvent("/publish/create-post/progress-updated", eventProperties)
    }

    fun publisherFlowCreatePostCancel(photoStatus: Boolean, captionStatus: Boolean,
                                      productsStatus: Boolean) {
        // Sends the same three completion flags at cancel time, so the event shows how far the
        // post had got.
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PUB_PHOTO_COMPLETE, photoStatus)
            eventProperties.put(PUB_CAPTION_COMPLETE, captionStatus)
            eventProperties.put(PUB_PRODUCTS_COMPLETE, productsStatus)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }
        logEvent("/publish/cancel", eventProperties)
    }

    fun publisherFlowAddCaptionComplete(caption: String, hashTags: List<String>) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PUB_CAPTION, caption)
            // The hashtag list is put as one value under localized-hashtags, next to the full
            // caption.
            eventProperties.put(PUB_LOCALIZED_HASHTAGS, hashTags)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }
        logEvent("/publish/add-caption/complete", eventProperties)
    }

    fun publisherFlowHashTagAdded(hashTag: String) {
        val eventProperties = JSONObject()
        try {
            // Logs one added hashtag, separate from the full list sent at caption completion.
            eventProperties.put(PUB_LOCALIZED_HASHTAG, hashTag)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }
        logEvent("/publish/add-caption/add-hashtag", eventProperties)
    }

    fun publisherFlowLogEventWithPage(event: String, page: String) {
        val eventProperties = JSONObject()
        try {
            // The caller chooses the event name, and only the page is attached.
            eventProperties.put(PAGE, page)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent(event, eventProperties)
    }

    fun publisherFlowAddProductsSearchStart(query: String, page: String) {
        val eventProperties = JSONObject()
        try {
            // The length counts the characters of the query as typed, so "red dress" sends 9.
            val stringLength = query.length
            eventProperties.put(PAGE, page)
            eventProperties.put(SEARCH_STRING, query)
            eventProperties.put(SEARCH_STRING_LENGTH, stringLength)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent("/publish/add-products/search/start", eventProperties)
    }

    fun publisherFlowAddProductsSearchComplete(query: String, page: String, length: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, page)
            eventProperties.put(SEARCH_STRING, query)
            // The query length and the result count are both sent. The length parameter is the
            // number of results, not the query length.
            eventProperties.put(SEARCH_STRING_LENGTH, query.length)
            eventProperties.put(SEARCH_RESULTS_LENGTH, length)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent("/publish/add-products/search/complete", eventProperties)
    }

    fun publisherFlowProductAdded(page: String, product: IPublisherProduct, context: Context) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put(PAGE, page)
            // Commission, price and retailer each come from the product using the context. The
            // retailer is sent under product-brand.
            eventProperties.put(PRODUCT_ID, product.theProductId)
            eventProperties.put(PRODUCT_NAME, product.description)
            eventProperties.put(PRODUCT_COMMISSION, product.getEstimatedCommission(context))
            eventProperties.put(PRODUCT_PRICE, product.getProductPrice(context))
            eventProperties.put(PRODUCT_BRAND, product.getRetailer(context))
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent("/publish/add-products/add", eventProperties)
    }

    fun publisherFlowDrawerEvent(event: String, page: String, size: String, count: Int) {
        val eventProperties = JSONObject()
        try {
            // Records the drawer size and the number of products in it, under the event name
            // passed in.
            eventProperties.put(PAGE, page)
            eventProperties.put(SIZE, size)
            eventProperties.put(PRODUCT_COUNT, count)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent(event, eventProperties)
    }

    fun publisherFlowLogSharePage(page: String, target: String) {
        val eventProperties = JSONObject()
        try {
            // Here page is the event name and only the share target is sent, so the page does not
            // appear as a property.
            eventProperties.put(SHARE_TARGET, target)
        } catch (jx: JSONException) {
            Timber.e(jx, jx.cause.toString())
        }

        logEvent(page, eventProperties)
    }
    /*endregion*/

    /*region Skippable Auth*/
    fun skippableAuthAuthWallStart() {
        // Every skippable-auth event starts from the same four context fields; the carousel events
        // then add their asset and position.
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/auth-wall/start", eventProperties)
    }

    fun skippableAuthAuthWallComplete() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/auth-wall/complete", eventProperties)
    }

    fun skippableAuthUserAuthDrawer() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/page/user-auth-drawer", eventProperties)
    }

    fun skippableAuthOnboardCarouselGuest(assetName: String?, title: String?, subtitle: String?, carouselPosition: Int) {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        // Only the non-null carousel fields are added, so a missing title simply leaves out that
        // key.
        skippableAuthGuestSignInSignUpAttributes(eventProperties, assetName, title, subtitle, carouselPosition)
        logEvent("/onboard-carousel/guest", eventProperties)
    }

    fun skippableAuthOnboardCarouselSignIn(assetName: String?, title: String?, subtitle: String?, carouselPosition: Int) {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        skippableAuthGuestSignInSignUpAttributes(eventProperties, assetName, title, subtitle, carouselPosition)
        logEvent("/onboard-carousel/sign-in", eventProperties)
    }

    /**
     * The position is that of the slide swiped to. Also returns the name and properties, unlike
     * the other carousel events.
     */
    fun skippableAuthOnboardCarouselSwipe(assetName: String?, title: String?, subtitle: String?, carouselPositionTo: Int): Any {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        skippableAuthGuestSignInSignUpAttributes(eventProperties, assetName, title, subtitle, carouselPositionTo)
        logEvent("/onboard-carousel/swipe", eventProperties)
        return Pair("/onboard-carousel/swipe", eventProperties)
    }

    fun skippableAuthOnboardCarouselSignUp(assetName: String?, title: String?, subtitle: String?, carouselPosition: Int) {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        skippableAuthGuestSignInSignUpAttributes(eventProperties, assetName, title, subtitle, carouselPosition)
        logEvent("/onboard-carousel/sign-up", eventProperties)
    }

    fun skippableAuthForgotPassword() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/page/forgot-password", eventProperties)
    }

    fun skippableAuthLogIn() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        // Shares the /page/login name with onboardLogin. The two differ only in properties:
        // context fields here, email and view fields there.
        logEvent("/page/login", eventProperties)
    }

    fun skippableAuthSignUp() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        // Shares the /page/signup name with onboardSignup and, unlike it, sets no user properties.
        logEvent("/page/signup", eventProperties)
    }

    fun skippableAuthCollectionsPrompt() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/page/user-auth-collections-prompt", eventProperties)
    }

    fun skippableAuthLikesPrompt() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/page/user-auth-likes-prompt", eventProperties)
    }

    fun skippableAuthProfilePrompt() {
        val eventProperties = JSONObject()
        skippableAuthBasicAttributes(eventProperties)
        logEvent("/page/user-auth-profile-prompt", eventProperties)
    }

    /**
     * Each value is written only when non-null. carouselPositionTo defaults to null, although each
     * carousel method here passes a position.
     */
    private fun skippableAuthGuestSignInSignUpAttributes(eventProperties: JSONObject, assetName: String?, title: String?, subtitle: String?, carouselPositionTo: Int? = null) {
        try {
            assetName?.let { eventProperties.put(ASSET_NAME, assetName) }
            title?.let { eventProperties.put(TITLE, title) }
            subtitle?.let { eventProperties.put(SUBTITLE, subtitle) }
            carouselPositionTo?.let { eventProperties.put(CAROUSEL_POSITION, carouselPositionTo) }

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
    }

    /**
     * Page and source both take the current view. The literal keys have the same text as PAGE,
     * REFERRER, ROOT_REFERRER and SOURCE, so these events line up with the others.
     */
    private fun skippableAuthBasicAttributes(eventProperties: JSONObject) {
        try {
            eventProperties.put("page", ViewTracking.getCurrentView())
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("source", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
    }
    /*endregion*/

    /*region Global Search*/
    fun globalSearchBasicAttributes(eventProperties: JSONObject) {
        // Public, so callers can prefill the same context. It writes the same four fields as
        // basicAttributes.
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(SOURCE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * Shares the event name with searchLtks but adds the context fields. The term and its length
     * follow after them.
     */
    fun globalSearchHasResults(query: String): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put(SEARCH_STRING, query)
        eventProperties.put(SEARCH_STRING_LENGTH, query.length)
        logEvent("/ltk-keyword-search/search", eventProperties)
        return Pair("/ltk-keyword-search/search", eventProperties)
    }

    /**
     * Same properties as globalSearchHasResults, logged under the search results page event.
     */
    fun globalSearchZeroPlusResults(query: String): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put(SEARCH_STRING, query)
        eventProperties.put(SEARCH_STRING_LENGTH, query.length)
        logEvent("/page/ltk-search-results", eventProperties)
        return Pair("/page/ltk-search-results", eventProperties)
    }

    /**
     * Marks the start of a search with only the context fields.
     */
    fun globalSearchBegin(): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        logEvent("/ltk-keyword-search/begin", eventProperties)
        return Pair("/ltk-keyword-search/begin", eventProperties)
    }

    /**
     * Same event name as selectSearchTerm, but an empty query is still logged here.
     */
    fun globalSearchSelectButton(query: String): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put(SEARCH_STRING, query)
        eventProperties.put(SEARCH_STRING_LENGTH, query.length)
        logEvent("/ltk-keyword-search/select/button", eventProperties)
        return Pair("/ltk-keyword-search/select/button", eventProperties)
    }

    /**
     * The term and its length are added after the context fields, under the recent-selection
     * event.
     */
    fun globalSearchSelectRecent(query: String): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put(SEARCH_STRING, query)
            eventProperties.put(SEARCH_STRING_LENGTH, query.length)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/ltk-keyword-search/select/recent", eventProperties)
        return Pair("/ltk-keyword-search/select/recent", eventProperties)
    }

    /**
     * Same properties as globalSearchSelectRecent, under the suggested-selection event name
     * written here.
     */
    fun globalSearchSelectSuggested(query: String): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put(SEARCH_STRING, query)
            eventProperties.put(SEARCH_STRING_LENGTH, query.length)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("ltk-keyword-search/select/suggested", eventProperties)
        return Pair("ltk-keyword-search/select/suggested", eventProperties)
    }

    fun globalSearchSuggestedInfluencerVisit(publisher: Publisher): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            // A publisher without a profile or display name is sent as "unknown", so the key is
            // always present.
            eventProperties.put(DISPLAY_NAME, publisher.profile?.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/search/suggested/influencer-visit", eventProperties)
        return Pair("/search/suggested/influencer-visit", eventProperties)
    }

    fun globalSearchRecentInfluencerVisit(publisher: Publisher): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            // Same display name fallback as the suggested visit, under the recent visit event.
            eventProperties.put(DISPLAY_NAME, publisher.profile?.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/search/recent/influencer-visit", eventProperties)
        return Pair("/search/recent/influencer-visit", eventProperties)
    }

    fun globalSearchMidSearchInfluencerVisit(publisher: Publisher): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            // Same display name fallback, for a publisher chosen from the results shown while
            // typing.
            eventProperties.put(DISPLAY_NAME, publisher.profile?.displayName ?: "unknown")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/search/mid-search/influencer-visit", eventProperties)
        return Pair("/search/mid-search/influencer-visit", eventProperties)
    }

    fun globalSearchSuggestedInfluencerSeeAll(): Any {
        val eventProperties = JSONObject()

        globalSearchBasicAttributes(eventProperties)
        // Only the context fields are sent when all suggested influencers are opened.
        logEvent("/search/suggested/influencer-see-all", eventProperties)
        return Pair("/search/suggested/influencer-see-all", eventProperties)
    }

    fun globalSearchResultsInfluencerVisit(publisher: Publisher, follow: Boolean = false): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        try {
            eventProperties.put(DISPLAY_NAME, publisher.profile?.displayName ?: "unknown")
            // With follow true, the event gets search-result set to "follow". With the default
            // false, that key is left out.
            if (follow) eventProperties.put(SEARCH_RESULT, "follow")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/search/search-result/influencer-visit", eventProperties)
        return Pair("/search/search-result/influencer-visit", eventProperties)
    }

    fun globalSearchResultsPostsToggle(): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        // The two toggle events differ only by name, and both send the context fields.
        logEvent("/search/matching/toggle-posts", eventProperties)
        return Pair("/search/matching/toggle-posts", eventProperties)
    }

    fun globalSearchResultsInfluencersToggle(): Any {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        logEvent("/search/matching/toggle-influencers", eventProperties)
        return Pair("/search/matching/toggle-influencers", eventProperties)
    }
    /*endregion*/

    /*region Product Favorites*/
    fun basicAttributes(eventProperties: JSONObject) {
        // Writes the same four context fields as globalSearchBasicAttributes. The favorite and
        // coach mark events all start from it.
        try {
            eventProperties.put(PAGE, ViewTracking.getCurrentView())
            eventProperties.put(REFERRER, ViewTracking.getPreviousView())
            eventProperties.put(ROOT_REFERRER, ViewTracking.getCurrentTab())
            eventProperties.put(SOURCE, ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoriteProductBasicAttributes(publisher: Publisher?, wish: Wish?, eventProperties: JSONObject) {
        // A wish with no price change, or no wish at all, counts as 0.0.
        val priceDropDouble =  wish?.pricePercentChange ?: 0.0
        // The fractional change is negated and scaled, so a drop of -0.25 is sent as 25.0 and a
        // rise of 0.1 as -10.0.
        val priceDropPercent = priceDropDouble * -100
        // A saved, not removed wish counts as wished; otherwise the product's own state decides
        val isWished = (!wish?.id.isNullOrEmpty() && wish?.removed == false) || wish?.product?.isWishedFor == true
        try {
            // Missing wish or publisher fields fall back to empty strings, so each key is present
            // even when wish is null.
            eventProperties.put(WISH_ID, wish?.id ?: "")
            eventProperties.put(WISHED, isWished)
            eventProperties.put(ADVERTISER_ID, wish?.retailerId ?: "")
            eventProperties.put(PRODUCT_ID, wish?.productDetailsId ?: "")
            eventProperties.put(LTK_ID, wish?.ltkId ?: "")
            eventProperties.put(LTK_PRODUCT_ID, wish?.productId ?: "")
            eventProperties.put(PRICE_CHANGE_PERCENT, priceDropPercent)
            eventProperties.put(PUBLISHER_ID, publisher?.profile?.id ?: "")
            eventProperties.put(DISPLAY_NAME, publisher?.profile?.displayName ?: "")
            eventProperties.put(EVENT_SOURCE, ANDROID_SDK)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * The context fields come first, then the product fields. Returns a Pair of the Amplitude pair
     * and the Braze result, which is null when no Braze name is given.
     */
    fun favoriteProductEvent(eventName: String, publisher: Publisher?, wish: Wish?, brazeEventName: String? = null): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoriteProductBasicAttributes(publisher, wish, eventProperties)
        logEvent(eventName, eventProperties)
        // Braze gets a copy built from the same properties only when brazeEventName is not null.
        val brazeProperties =  if (brazeEventName != null) logBrazeEvent(brazeEventName, eventProperties) else null
        return Pair(Pair(eventName, eventProperties), brazeProperties)
    }

    fun favoriteProductsWithPriceDrop(value: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // The price-drop count is put after the context fields and sent as a number.
        eventProperties.put(PRODUCTS_WITH_PRICE_DROP, value)
        logEvent("favorites-loaded", eventProperties)
        return Pair("favorites-loaded", eventProperties)
    }
    /*endregion*/


    /*region Post Favorites*/
    fun favoritePostBasicAttributes(ltk: Ltk?, eventProperties: JSONObject) {
        try {
            // A missing ltk is sent as "<unknown>" rather than leaving out the key.
            val id = ltk?.id ?: "<unknown>"
            eventProperties.put(LTK_ID, id)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoritePostEvent(eventName: String, ltk: Ltk?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoritePostBasicAttributes(ltk, eventProperties)
        logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }
    /*endregion*/

    /*region My Lists Favorites*/
    fun favoriteMyListBasicAttributes(list: WishCollection?, eventProperties: JSONObject) {
        try {
            // A missing list sends "<unknown>" for both its id and its name.
            val id = list?.id ?: "<unknown>"
            eventProperties.put(WISH_COLLECTION_ID, id)
            val name = list?.name ?: "<unknown>"
            eventProperties.put(WISH_COLLECTION_NAME, name)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * Combines the context fields with the list fields, logs them, and returns the pair.
     */
    fun favoriteMyListEvent(eventName: String, list: WishCollection?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoriteMyListBasicAttributes(list, eventProperties)
        logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    /**
     * Maps each known coach mark name to its displayed event name. Any other name gives "".
     */
    private fun getCoachMarkDisplayedEventName(cmUniqueName: String): String {
        return when (cmUniqueName) {
            postsAndPublisherViewerFragmentsCoachMark -> {
                "/coachmark-post-shop-follow-button-displayed"
            }
            favoritesContainerFragmentMyListsPillCoachMark -> {
                "/coachmark-favorite-my-lists-bubble-displayed"
            }
            favoritesContainerFragmentProductsPillCoachMark -> {
                "/coachmark-favorite-products-bubble-displayed"
            }
            homeActivityFavoritesTabCoachMark -> {
                "/coachmark-favorites-intro-displayed"
            }
            favoritesContainerFragmentPostsPillCoachMark -> {
                "/coachmark-favorite-posts-bubble-displayed"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Mirrors the displayed mapping with the dismissed event names, and also gives "" for any
     * other name.
     */
    private fun getCoachMarkDismissedEventName(cmUniqueName: String): String {
        return when (cmUniqueName) {
            postsAndPublisherViewerFragmentsCoachMark -> {
                "/coachmark-post-shop-follow-button-dismissed"
            }
            favoritesContainerFragmentMyListsPillCoachMark -> {
                "/coachmark-favorite-my-lists-bubble-dismissed"
            }
            favoritesContainerFragmentProductsPillCoachMark -> {
                "/coachmark-favorite-products-bubble-dismissed"
            }
            homeActivityFavoritesTabCoachMark -> {
                "/coachmark-favorites-intro-dismissed"
            }
            favoritesContainerFragmentPostsPillCoachMark -> {
                "/coachmark-favorite-posts-bubble-dismissed"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * An unknown coach mark name still logs an event, with an empty name and the context fields.
     */
    fun coachmarkDisplayedEvent(cmUniqueName: String): Any {
        val eventProperties = JSONObject()
        val eventName = getCoachMarkDisplayedEventName(cmUniqueName)
        basicAttributes(eventProperties)
        logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    /**
     * Looking up the name after filling the context makes no difference to the result. Unknown
     * names also log with an empty name.
     */
    fun coachmarkDismissedEvent(cmUniqueName: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        val eventName = getCoachMarkDismissedEventName(cmUniqueName)
        logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }
    /*endregion*/

    fun productCardPivotEvent(count: Int) {
        // Logs the activation with no properties, then the results count through
        // productCardResultsCountEvent.
        logEvent("/product-card/open/pivot/activate")
        productCardResultsCountEvent(count)
    }

    fun productCardResultsCountEvent(count: Int): Any {
        val eventProperties = JSONObject()
        try {
            // One is subtracted before sending, so a count of 5 is sent as 4 and a count of 0 as
            // -1.
            eventProperties.put(RESULTS_COUNT, (count - 1))
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        logEvent("/product-card/open/pivot/results-count", eventProperties)
        return Pair("/product-card/open/pivot/results-count", eventProperties)
    }
}
