/*
 * Turns app actions into analytics events: each method fills an org.json JSONObject and passes it
 * with an event name to Eventing.logEvent, and some also to Eventing.brazeEventing. The usual path
 * is shared view keys from basicAttributes, globalSearchBasicAttributes or
 * skippableAuthBasicAttributes (all read ViewTracking), then event-specific keys, then the log
 * call; many methods also return the name and payload as a Pair. Most puts sit in a try that
 * reports JSONException to Timber and still logs the keys added so far. Shared mutable state is
 * limited to _blockEvents, allowEventGateOpen and blockEventsJob, read through allow and written
 * through the blockEvents setter.
 */
package com.cyrorio.liketoknowit.appeventtracking

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber
import com.cyrorio.liketoknowit.utilities.ResourceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.inject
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
import android.net.Uri
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.productcard.CarouselData
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import java.util.Locale
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher
import java.util.UUID
import models.StaticHashTag
import android.content.Context
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.video.core.ScreenNameTracker
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.utilities.DeeplinkSource
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

/**
 * A single shared instance. Implementing KoinComponent lets the two fields below be injected
 * lazily with by inject(). Payloads are built on the calling thread; only blockEvents() and the
 * blockEvents setter start coroutines.
 */
object EventTrackingManager : KoinComponent {

    // Opens the event gate if events are still blocked after 15 seconds.
    fun blockEvents() {
        // The timer runs in GlobalScope, not in scope, so it is not a child of the job the setter
        // keeps in blockEventsJob. Each call waits its own 15000 ms from the moment it is called;
        // two quick calls give two timers, and whichever ends first does the clearing.
        GlobalScope.launch {
            delay(15000)
            // Checked only after the delay: if blocking was switched off in the meantime, this
            // branch is skipped and only the debug line below is written.
            if (_blockEvents) {
                Timber.d("blockEvents: waited 15 seconds, forcing to FALSE")
                // Writes the raw flag directly rather than through the blockEvents setter, so no
                // new job is launched and blockEventsJob is left as it is; the gate is opened
                // alongside so allow turns true on both of its terms.
                _blockEvents = false
                allowEventGateOpen = true
            }
            else
                Timber.d("blockEvents: waited 15 seconds, already FALSE")
        }
    }

 /**
  * Resolved from Koin on first access. onboardingAge reads a localized fallback string through it,
  * so Koin must be started before that method runs.
  */
 private val resourceManager: ResourceManager by inject()
 /**
  * Shared tracker whose currentScreen setCurrentScreen overwrites before it reports a screen view.
  */
 private val screenNameTracker: ScreenNameTracker by inject()

 //Page Names
 const val PAGE_NAME_HOME = "home"
 /**
  * Page name values; editing one changes the string reported wherever the constant is referenced.
  */
 const val PAGE_NAME_FAVORITE = "favorites"
 const val PAGE_NAME_DISCOVER = "discover"
 const val PAGE_NAME_WATCH = "watch-tab"
 const val PAGE_NAME_SEARCH = "search"
 const val PAGE_NAME_MENU = "menu"
 const val PAGE_NAME_CREATORS = "creators"
 const val PAGE_NAME_CONSUMER_PROFILE = "consumer-profile-tab"
 const val PAGE_NAME_ACTIVITY = "activity-center"
 const val PAGE_NAME_DISCOVER_IOS = "discover-ios-parity"
 const val PAGE_NAME_DEALS = "deals"
 const val MID_SEARCH_RESULT = "mid-search-result"
 const val LTK_SEARCH_RESULTS = "ltk-search-results"

 //Properties
 const val PAGE = "page"

 /**
  * Property key strings. Many methods below write the same keys as string literals, so renaming a
  * constant here does not change what those methods send.
  */
 const val PLATFORM = "platform"

 const val TITLE = "title"

 const val SUBTITLE = "subtitle"
 const val METHOD = "method"

 const val SUCCESS = "success"

 const val ENTRY_POINT = "entry-point"

 const val NUMBER_OF_CARTS = "number-of-carts"
 const val TOTAL_NUMBER_OF_ITEMS = "total-number-of-items"

 const val TOTAL_NUMBER_OF_UNIQUE_ITEMS = "total-number-of-unique-items"
 /**
  * viewedSingleMyCartPage writes this exact key text as a literal, so the two must stay character
  * for character the same.
  */
 const val TOTAL_NUMBER_OF_UNAVAILABLE_ITEMS = "total-numer-of-unavailable-items"


 const val PUBLISHER_ID = "publisher-id"

 //Like To Know It Direct Properties
 const val LTK_DIRECT_PLATFORM = "ltk-direct-platform"
 const val CHECKOUT_TYPE = "checkout-type"

 //Misc Properties
 const val ROOT_REFERRER = "root-referrer"

 const val LAST_PAGE = "last-page"

 const val SEARCH_EXPERIENCE = "search-experience"

 const val PROFILE_ID = "profile-id"

 const val CAROUSEL_POSITION ="carousel-position"

 // Search properties
 const val INDEX = "index"


 const val PRE_SEARCH_RECENT_LIST = "pre-search-recent-list"
 const val PRE_SEARCH_POPULAR_LIST = "pre-search-popular-list"

 //AutoComplete
 const val TYPED_SEARCH_STRING = "typed-search-string"
 const val SEARCH_STRING = "search-string"
 const val SEARCH_STRING_LENGTH = "search-string-length"
 const val INDEX_USED = "index-used"

 // Search Result Screen
 const val SEARCH_RESULT = "search-result"
 const val RESULTS_COUNT = "results-count"
 const val RESULT_COUNT = "result-count"

 // Session Information
 const val SEARCH_SESSION_ID = "search-session-id"
 const val SESSION_ID = "session-id"

 const val PROPERTY_HAS_VIDEO = "has-video"

 //Properties
 const val PUBLISHER = "publisher"
 const val SOURCE = "source"
 const val PUBLISHED = "published"
 const val SCHEDULED = "scheduled"
 const val OPEN = "open"
 const val CLOSED = "closed"

 private const val CTA_KEY = "cta"
 const val TYPE = "type"
 const val PROPERTY_ASPECT_RATIO = "aspect-ratio"
 const val PRODUCT_ID = "product-id"
 private const val LTK_ID = "ltk-id"

 const val CLICK_POSITION = "click-position"
 private const val GRID = "grid"
 private const val LIST = "list"
 const val SINGLE_LTK = "single-ltk"
 const val AUTO_COMPLETE_QUERY_TYPE = "query-type"
 private const val SEARCH_KEYWORD_TYPE = "search-keyword-type"

 const val PROPERTY_NUMBER_OF_LOOPS = "number-of-loops"

// Post Elements
 const val PROPERTY_STORYTELLING = "storytelling"
 const val PROPERTY_STARTUP_TIME = "startup-time"
 const val PROPERTY_AGGREGATE_STARTUP_TIME = "aggregate-startup-time"
 const val PROPERTY_TIME_WEIGHTED_BITRATE_IN_MBPS = "time-weighted-bitrate-in-mbps"
 const val PROPERTY_LOAD_DELTA = "load-delta"
 const val PROPERTY_PLAY_DELTA = "play-delta"
 const val PROPERTY_CUSTOM_COVER = "custom-cover"
 const val PROPERTY_IS_FOLLOWING = "is-following"
 const val PROPERTY_ENTRY_INDEX = "entry-index"
 const val PROPERTY_EXIT_INDEX = "exit-index"
 const val PROPERTY_POST_VIDEO_COUNT = "post-video-count"
 const val PROPERTY_POST_IMAGE_COUNT = "post-image-count"
 const val PROPERTY_POST_COMMENT_COUNT = "post-comment-count"
 const val PROPERTY_POST_USER_COMMENT_COUNT = "post-user-comment-count"
 const val PROPERTY_URL = "url"
 const val PROPERTY_DURATION_WATCHED = "duration-watched"
 const val PROPERTY_PRODUCT_COUNT = "product-count"
 const val PROPERTY_CAPTION_ENABLED = "captions-enabled"
 const val PROPERTY_CAPTION_LENGTH = "caption-length"
 const val PROPERTY_STALLS = "stalls"
 const val PROPERTY_TOTAL_WATCHED_VIDEO_COUNT = "total-video-count-watched"
 const val PROPERTY_TOTAL_VIDEO_COUNT = "total-video-count"
 const val PROPERTY_EXPERIENCE = "experience"
 const val PROPERTY_VIEWER_USER_ID = "viewer-user-id"

 const val PROPERTY_MEDIA_OBJECT_ID = "media-object-id"
 const val PRICE_DROP = "price-drop"
 const val GREY_PILL = "grey-pill"
 const val PROPERTY_PROFILE_NAME = "profile-name"
 /**
  * Holds the same string as PUBLISHER_ID, so both constants produce one and the same key.
  */
 const val PROPERTY_PUBLISHER_ID = "publisher-id"
 const val PROPERTY_REFERRER_EXPERIENCE = "referrer-experience"
 const val PROPERTY_REFERRING_COMPONENT = "referring-component"
 const val PROPERTY_REFERRING_LIST_INDEX= "referring-list-index"
 const val PROPERTY_UNSEEN_VIDEO_COUNT = "unseen-video-count"
 const val PROPERTY_TOTAL_AVAIALBLE_VIDEO_COUNT = "total-available-video-count"
 const val PROPERTY_HAS_OOS_PRODUCT = "has-oos-product"
 const val PROPERTY_ID = "id"
 const val PROPERTY_CREATORS_VIEWED = "creators-viewed"
 const val VIEW_DEPTH = "view-depth"
 const val PROPERTY_BACK_IN_STOCK = "back-in-stock"
 const val PROPERTY_OUT_OF_STOCK = "out-of-stock"
 /**
  * Same value as PRICE_DROP; either constant writes the same key.
  */
 const val PROPERTY_PRICE_DROP = "price-drop"
 private const val PROPERTY_PAGE_SELECTED = "page-selected"
 const val PPROPERTY_VIEWED_VIDEO_COUNT = "total-viewed-videos-count"

 private const val PRODUCT_COUNT = "product-count"
 const val EXCEPTION_MESSAGE = "exception-message"
 private const val REASONS = "reasons"
 const val AUTOFOLLOW = "autofollow"
 const val ADVERTISER_NAME = "advertiser-name"
 const val ADVERTISER_NAMES = "advertiser-names"
 const val PRODUCTS_WITH_PRICE_DROP = "products-with-price-drop"
 const val FOLLOWED_INFLUENCER = "followed-influencer"
 const val TOP_POSTS = "top_posts"
 const val TOP_CREATORS = "top_creators"
 const val SEARCH_LTK_KEYWORD = "search/ltk-keyword"
 const val MEDIA_TYPE = "media-type"
 const val BACK_IN_STOCK = "back-in-stock"
 const val OUT_OF_STOCK = "out-of-stock"
 const val SUBTOTAL = "subtotal"
 private const val CREATOR_HANDLE = "creator-handle"
 private const val CREATOR_ID = "creator-id"
 private const val URL = "url"
 const val ERROR_MESSAGE = "error-message"
 private const val NETWORK = "network"
 private const val ASPECT_RATIO = "aspect-ratio"
 const val BRAND = "brand"
 const val BRAND_ID = "brand-id"
 const val BRAND_NAME = "brand-name"
 private const val COUNT = "count"
 const val DISPLAY_NAME = "display-name"
 const val COMPACT = "compact"
 private const val AGE = "age"
 private const val IS_GIFT_GUIDE = "is-gift-guide"
 const val ASSET_NAME = "asset-name"
 private const val ASSET_AGE_MIN = "asset-age-min"
 const val DEEPLINK_SOURCE = "deeplink-source"
 const val REFERRER = "referrer"
 private const val IS_NEW_ONBOARDING = "is-new-onboarding"
 const val PROPERTY_PUBLISHED = "published"
 private const val HAS_PASSWORD = "has-password"
 private const val ERROR_CODE = "error-code"
 private const val HAS_PRIVACY_POLICY_KEY = "has-privacy-policy"
 private const val HAS_TOS_POLICY_KEY = "has-tos-policy"
 private const val HAS_SIZE_CHART_KEY = "has-size-chart"
 private const val HAS_SHIPPING_POLICY_KEY = "has-shipping-policy"
 private const val HAS_RETURN_POLICY_KEY = "has-return-policy"
 private const val HAS_CONTACT_POLICY_KEY = "has-contact-policy"
 const val BUY_NOW_ON_LTK_CTA ="buy-now-on-ltk"
 const val SHOP_NOW_CTA = "shop-now"

 const val VIEW_PRODUCT_DETAILS_CTA ="view-product-details"

 private const val PRICE_CHANGE_PERCENT = "price-change-percent"
 private const val HAS_PRICE_DROP = "has-price-drop"

 private const val REFERRING_SEARCH = "referring-search"
 const val PPROPERTY_TOTAL_CREATORS = "total-creators"
 private const val SHARE_HASH = "share-hash"
 private const val SHARE_TARGET = "share-target"

 private const val LTK_MATCH = "ltk-match"
 const val CREATOR_NAME = "creator-name"
 private const val LIKE_NETWORK = "like-network"
 private const val LIKE_TYPE = "like-type"

 const val PROPERTY_TRENDING_BADGE = "trending-badge"
 private const val PUB_CAPTION_COMPLETE = "caption-complete"

 const val UNKNOWN = "unknown"
 private const val LTK_COUNT = "ltkcount"

 //Prefixes
 const val PAGE_PREFIX = "page-"


 // Ab Tests
 const val AB_TEST_ID = "ab-test-id"

 private const val REFERRING_LIST_INDEX = "referring-list-index"

 const val FOLLOW = "follow"

 // const values for likeToKnowIt Analytics eventTracking
 const val HOME_ROOT_PREFIX = "/home/"
 /**
  * Path prefixes. The drawer event names below are built from PUB_DRAWER_EVENT by string
  * templates, so editing it changes all three derived names.
  */
 const val PAGE_ROOT_PREFIX = "/page/"
 const val PUB_DRAWER_EVENT = "/drawer/publish/added-products"
 /**
  * Expands to "/drawer/publish/added-products/edit"; cancel and remove each add one segment, e.g.
  * PUB_DRAWER_EDIT_CANCEL is "/drawer/publish/added-products/edit/cancel".
  */
 const val PUB_DRAWER_EDIT = "${PUB_DRAWER_EVENT}/edit"
 const val PUB_DRAWER_EDIT_CANCEL = "${PUB_DRAWER_EDIT}/cancel"
 const val PUB_DRAWER_EDIT_REMOVE = "${PUB_DRAWER_EDIT}/remove"
 private const val VIDEO_UNMUTE = "/video/unmute"
 private const val VIDEO_MUTE = "/video/mute"
 private const val POLL_COUNT = "poll-count"
 private const val POSTS_VIEWED = "posts-viewed"

 private const val RESOURCE = "resource"
 private const val INFLUENCER = "influencer"
 private const val OTHER = "other"

 private const val FLAGGED_COMMENT_USER_ID_KEY = "flagged-comment-user-id"
 private const val POST_ID_KEY = "post-id"
 private const val COMMENT_ID_KEY = "comment-id"
 private const val SELECTED_QUANTITY_KEY = "quantity"
 private const val BLOCKED_BY_KEY = "blocked-by"

 private const val POSITIVE = "positive"
 private const val FORGIVEN = "forgiven"
 private const val CONFIRMED = "confirmed"
 private const val REFERRING_SEARCH_KEYWORD_TYPE = "referring-search-keyword-type"

 // Favorites event keys
 private const val FAVORITE_PRODUCT_SORT_BY = "favorite-product-sort-by"
 private const val FAVORITE_PRODUCT_SORT_ASC_DESC = "favorite-product-asc-desc"

 private const val PUB_LOCALIZED_HASHTAG = "localized-hashtag"
 private const val PUB_LOCALIZED_HASHTAGS = "localized-hashtags"

 // ContentType
 const val CONTENT_TYPE = "content-type"
 const val CONTENT_ID = "content-id"
 private const val PUB_TITLE = "title"
 private const val PUB_CAPTION = "caption"
 private const val PUB_PRODUCTS_COMPLETE = "products-complete"
 private const val PUB_PHOTO_COMPLETE = "photo-complete"
 private const val RATED_APP = "rated-app"

 private const val FINAL_FIRST_PARTNER_NAME = "first-partner-name"
 private const val FINAL_FIRST_CAMPAIGN_NAME = "first-campaign-name"
 private const val FINAL_FIRST_CAMPAIGN_SOURCE = "first-campaign-source"
 private const val MUTABLE_LAST_PARTNER_NAME: String = "last-partner-name"
 private const val MUTABLE_LAST_CAMPAIGN_NAME: String = "last-campaign-name"
 private const val MUTABLE_LAST_CAMPAIGN_SOURCE: String = "last-campaign-source"

 //Wish
 private const val WISH_ID = "wish-id"
 private const val WISH_COLLECTION_ID = "wish-collection-id"
 private const val WISH_COLLECTION_NAME = "wish-collection-name"
 private const val WISH_COLLECTION_DISPLAY_NAME = "wish-collection-display-name"
 private const val WISH_COLLECTION_SUGGESTED_NAME = "suggested-name"

 const val IS_AUTH0_LOGIN = "is-auth0-login"
 const val IS_AUTH0_TOKEN = "is-auth0-token"
 const val IS_REDIS = "is-redis"

 private const val ITERATION = "iteration"

 private const val FAVORITES_SELECTED = "favorites-selected"
 private const val COLLECTION_ID = "collection-id"
 const val CREATOR_COLLECTIONS_TRACKING_NAME = "creator-collection"

 private const val CONSUMER_CTA = "/influencer/become-an-influencer/learn-more-tapped"

 private const val FINGERPRINT = "fingerprint"

 //Error Messages
 const val STACK_TRACE_PARTIAL  = "stack-trace-partial"


 const val HASHTAG_LTKS = "hashtag-ltks/"
 const val DEEPLINK_REASON = "reason"
 const val DEEPLINK_FAILED_PROPERTY = "failed"
 const val BACK_IN_STOCK_BADGE = "back-in-stock-badge"

 // Creator Collections
 const val CREATORS_YOU_FOLLOW = "creators-you-follow"
 private const val LAYOUT = "layout"
 const val CREATOR_SHOP_TAB = "creator-shop-tab"

 const val VIEWED_INFLUENCER_ID: String = "viewed-influencer-id"

 private const val ADVERTISER_ID = "advertiser-id"
 /**
  * The same text is written as event-source by many methods below as the literal "android ltk".
  */
 private const val ANDROID_SDK = "android ltk"
 private const val APPSTATE = "appstate"
 const val DELIVERY_METHOD = "delivery-method"
 const val EMAIL = "email"
 private const val EVENT_SOURCE = "event-source"
 private const val FAILURES = "failures"
 private const val FOLLOW_COUNT = "follow-count"
 private const val HAS_COLLECTIONS = "has-collections"
 private const val HAS_CREATOR_PRODUCT_REVIEW_FIT = "has-creator-product-review-fit"
 private const val HAS_CREATOR_PRODUCT_REVIEW_TEXT = "has-creator-product-review-text"
 private const val HAS_TITLE = "has-title"
 private const val HYPERLINK = "hyperlink"
 private const val IS_FOLLOWING = "is-following"
 private const val LOAD_TIME_MS = "load-time-ms"
 private const val LTK_PRODUCT_ID = "ltk-product-id"
 private const val PARTNER = "partner"
 private const val POOLS = "pools"
 private const val PRODUCT_BRAND = "product-brand"
 private const val PRODUCT_CARD_TYPE = "type"
 private const val PRODUCT_COMMISSION = "product-commission"
 private const val PRODUCT_IMAGE = "product-image"
 private const val PRODUCT_IMAGE_COUNT_KEY = "product-image-count"
 private const val PRODUCT_NAME = "product-name"
 private const val PRODUCT_PRICE = "product-price"
 private const val SCRAPE = "scrape"
 private const val SEARCH = "search"
 private const val SEARCH_RESULTS_LENGTH = "search-results-length"
 const val SHOPIFY = "shopify"
 private const val SIZE = "size"
 const val SOURCE_ID = "source-id"
 const val SOURCE_INFLUENCER_ID = "source-influencer-id"
 const val SOURCE_TYPE = "source-type"
 private const val STATE = "state"
 const val USER_TYPE = "user-type"

 // coach mark keys
 const val favoritesContainerFragmentProductsPillCoachMark =
  "FavoritesContainerFragmentProductsPillCoachMark"
 /**
  * Coach mark unique names; getCoachMarkDisplayedEventName and getCoachMarkDismissedEventName
  * match on these exact strings to choose an event name.
  */
 const val favoritesContainerFragmentPostsPillCoachMark =
  "FavoritesContainerFragmentPostsPillCoachMark"
 const val favoritesContainerFragmentMyListsPillCoachMark =
  "FavoritesContainerFragmentMyListsPillCoachMark"
 const val homeActivityFavoritesTabCoachMark = "HomeActivityFavoritesTabCoachMark"
 const val postsAndPublisherViewerFragmentsCoachMark =
  "postsAndPublisherViewerFragmentsCoachMark"
 const val productCardCarouselFavoriteButtonCoachMark =
  "productCardCarouselFavoriteButtonCoachMark"
 const val productCardCarouselRetailerCoachMark =
  "productCardCarouselRetailerCoachMark"

 /**
  * Background scope on the IO dispatcher; the SupervisorJob keeps one failed child from cancelling
  * the others. The blockEvents setter launches into it.
  */
 val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

 /**
  * Within this object it is only ever set to true, by the setter and by the timer. allow consults
  * it only while _blockEvents is true.
  */
 var allowEventGateOpen = true

 /**
  * Raw blocking flag. The blockEvents property wraps it, but the timer in blockEvents() reads and
  * clears it directly.
  */
 var _blockEvents = false
 /**
  * Reading returns !allow, which works out to _blockEvents && !allowEventGateOpen: with
  * _blockEvents true and the gate open it reads false, and it reads true only while the gate is
  * closed. The same name also belongs to the function blockEvents(), which starts the 15 second
  * timer.
  */
 var blockEvents: Boolean
  get() = !allow
  set(value) {
   // Taken before the write so the setter can tell a false-to-true change from a repeated true.
   val wasBlockingEvents = _blockEvents
   Timber.d("blockEvents: canceling any prev job")
   // Cancels the job launched by the previous write before a new one is stored, so the field only
   // ever references the latest job.
   blockEventsJob?.cancel()
   Timber.d("blockEvents: SET _blockEvents = $value")
   _blockEvents = value

   if (_blockEvents) {
    // don't reset the eventGate for every value change. Only when going from
    // false to true.
    if (wasBlockingEvents == false) {
     allowEventGateOpen = true
    }

    // start the block-events job
    blockEventsJob = scope.launch {
     blockEvents()
    }

   } else {
    // A false write always reopens the gate as well, so allow is true afterwards on both of its
    // terms.
    allowEventGateOpen = true
   }
  }

 /**
  * Job from the most recent true write; null until the first one.
  */
 var blockEventsJob: Job? = null

    // Events pass when not blocked, or when blocked but the gate is open.
    val allow: Boolean
        get() = !_blockEvents || (_blockEvents && allowEventGateOpen)

    /**
     * Logs before running clickable, so logEvent is called even if the click handler throws. The
     * default eventProperties is a fresh JSONObject on each call, because Kotlin evaluates default
     * arguments per call.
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
        // source-id receives ltkId and source-influencer-id receives profileId. profileId comes
        // before ltkId in this signature but after it in followMoreRecommendationShow, so
        // positional callers must follow each method's own order.
        val eventProperties = JSONObject().apply {
            // Android's JSONObject.put throws JSONException only for a null name or a non-finite
            // number; the catch keeps the builder from failing, and any keys added before the
            // throw are still logged.
            try {
                put("source", source)
                put("source-type", sourceType)
                put("source-id", ltkId)
                put("source-influencer-id", profileId)
            } catch (e: JSONException) {
                // When the exception has no cause, e.cause.toString() yields the text "null" as
                // the message; the exception passed first still carries the stack trace to Timber.
                Timber.e(e, e.cause.toString())
            }
        }
        // Logs first, then returns the same name and payload so the caller can inspect or reuse
        // them.
        Eventing.logEvent("/follow-suggestions/activate", eventProperties)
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
                // delivery-method is the only key that sets this payload apart from
                // followMoreShow's; the event name is the viewed one.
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
                // viewed-influencer-id carries viewedProfileId, kept separate from
                // source-influencer-id, which still carries profileId.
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
            // The duration goes in as a string, e.g. 1234L becomes "1234", so consumers receive
            // text rather than a number.
            eventProperties.put("load-time-ms", time.toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/application/load-complete", eventProperties)
    }

    /**
     * A screen of its own (the sign-up or login entry) came up: the shared ScreenNameTracker takes
     * its name and the adapters get a screen view. [source] only goes to the log.
     */
    fun setCurrentScreen(screenName: String, source: String) {
        Timber.d("setCurrentScreen($screenName) from $source")
        screenNameTracker.currentScreen = screenName
        Eventing.screenViewCompose(screenName)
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
        // The elvis with return ends the call when apiError is null, so no login failure event is
        // logged without an error to report.
        val errorCode = (apiError ?: return).errorCode

        val eventProperties = JSONObject().apply {
            try {
                // Caller extras are copied first, so method and error-code written after them
                // always win over same-named extras; e.g. an extra "method" of "x" is replaced by
                // the method argument.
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
                // With Android's org.json, put with a null value removes the key, so
                // exception-message and stack-trace-partial are absent when apiError, or its
                // message, is null.
                put("exception-message", apiError?.message)
                // take(10) keeps at most the ten top frames, and that List object is stored as the
                // value.
                put("stack-trace-partial", apiError?.stackTrace?.take(10))
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/tokenrefresh/fail", eventProperties)
    }

    fun auth0SigilToAuth0TokenMigration(success: Boolean, authEx: Exception? = null) {
        val eventProperties = JSONObject().apply {
            // This builder has no try/catch, so a JSONException from put would propagate to the
            // caller before logEvent runs.
            put("success", success)
            // Failure details are added only when authEx is given; a successful migration usually
            // passes none and sends only success.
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
                extraProperties?.keys()?.forEach { key ->
                    put(key, extraProperties.get(key))
                }
                put("method", method)
                // Social logins always report has-password false; only when socialAuthType is null
                // does the hasPassword argument pass through.
                put("has-password", if (Auth0.auth0.loginType.socialAuthType != null) false else hasPassword)
                // A missing current user counts as not a publisher. publisher-id is added only for
                // publishers, with orEmpty turning a null id into "".
                val isPublisher = User.currentUser?.isPublisherById() ?: false
                put("publisher", isPublisher)
                if (isPublisher) {
                    put("publisher-id", User.currentUser?.publisherId.orEmpty())
                }
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        Eventing.logEvent("/auth/onboard/login/success", eventProperties)
    }

    fun signUpStart(screenName: String, loginType: String) {
        val eventProperties = JSONObject()
        try {
            // The event name is the caller's screenName; loginType goes under method.
            eventProperties.put("method", loginType)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent(screenName, eventProperties)
    }

    fun signUpFailed(eventName: String, apiError: ApiError?) {
        // A null apiError returns before anything is built or logged.
        val errorCode = (apiError ?: return).errorCode

        val eventProperties = JSONObject().apply {
            try {
                // method comes from the current Auth0.auth0 login type, not from a parameter, so
                // it reflects whatever login type is set at call time.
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
        // Sets the user on brazeEventing before logging the same name and payload there; the id
        // passed is null when there is no current user.
        Eventing.brazeEventing.setUser(User.currentUser?.userId)
        Eventing.brazeEventing.logBrazeEvent(eventName, eventProperties)
    }

    fun hashtagFollowSwitchSelected(viewDepth: Int = 0) {
        val eventProperties = JSONObject()
        try {
            // The hashtag value is fixed to "ltkgiftguide" for every call, under the uppercase key
            // "HASHTAG".
            eventProperties.put("HASHTAG", "ltkgiftguide")
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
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
        // Source precedence: likedSource's value, then otherSource, then LikedSource.OTHER; e.g.
        // likedSource null with otherSource "x" gives "x", and both null give
        // LikedSource.OTHER.source.
        val source = likedSource?.source ?: otherSource ?: LikedSource.OTHER.source
        // Delegates with method "double-tap" for double taps and null otherwise; put with null
        // removes the key, so ordinary likes carry no method.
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
                // page repeats source, so both keys carry the same value, and a null source leaves
                // both out.
                put("page", source)
                put("method", method)
            } catch (e: JSONException) {
                Timber.e(e, e.cause.toString())
            }
        }
        // The same payload goes to brazeEventing first and then to Eventing.logEvent, under the
        // one name "/like".
        Eventing.brazeEventing.logBrazeEvent("/like", eventProperties)
        Eventing.logEvent("/like", eventProperties)

    }

    fun toggleLayout(eventName: String, layoutManager: String) {
        val eventProperties = JSONObject()
        try {
            // Only layout type 1 becomes "grid"; every other result, including whatever an unknown
            // name maps to, becomes "list".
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
        // When ltk is null nothing is built or logged.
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
        // Same guard as notificationSent: a null ltk skips the event, and the payload is identical
        // apart from the event name.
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
            // type is always "fingerprint" and network always "unknown"; only the LTK id, asset
            // age and app state vary between calls.
            eventProperties.put("type", "fingerprint")
            eventProperties.put("network", "unknown")
            eventProperties.put("asset-age-min", assetAgeMin)
            eventProperties.put("appstate", AppState.getAppState().toString())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        Eventing.logEvent("/screenshot/match", eventProperties)
    }

    fun screenshotDetected(count: Int) {
        val eventProperties = JSONObject()
        try {
            // count is sent as a string, e.g. 3 becomes "3"; appstate is the toString of the
            // current app state.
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
            // A null searchTerm removes search-string, leaving the payload empty.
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
            // Falls back to 0 for a null term; e.g. "boots" gives 5. length counts UTF-16 units,
            // so a character outside the basic plane counts as 2.
            eventProperties.put(
                "search-string-length",
                searchTerm?.let { it.length } ?: 0
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent("/publisher-search/search", eventProperties)
    }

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
            // type is "other" here, whereas startPublishersSearch uses "influencer".
            eventProperties.put("type", "other")
            eventProperties.put(
                "view-depth",
                viewDepth
            )
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // Logged as "/page/search" to both Eventing and brazeEventing; globalSearchBegin logs the
        // same name to both as well.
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
            // basicAttributes runs first, so the gift guide keys and publisher-id are added on top
            // of the shared view context.
            basicAttributes(eventProperties)
            addGiftGuideInfo(eventProperties, isGiftGuide, title)
            eventProperties.put("publisher-id", profileId)

        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }
        // Published posts log "/influencer/publish-ltk" and drafts log "/influencer/draft/save";
        // both carry the same payload.
        val eventName =
            if (isPublished) "/influencer/publish-ltk" else "/influencer/draft/save"

        Eventing.logEvent(eventName, eventProperties)
    }

    /**
     * Same payload as postHasBeenPublishedOrDrafted, but the event name comes from the caller and
     * a type key can be added.
     */
    fun postPublishEvent(
        eventName: String, eventType: String?, isGiftGuide: Boolean, title: String?,
        profileId: String?
    ) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            addGiftGuideInfo(eventProperties, isGiftGuide, title)
            eventProperties.put("publisher-id", profileId)
            // type is added only when eventType is non-null.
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
            // A null displayName or name removes that key rather than storing a null.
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
// Builds and logs analytics events for wish collections, add-to-collection, single LTK views,
// search results, search term selection, product carousels and shop-now digital products.

    fun wishCollectionEdit(displayName:String?,id:String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("wish-collection-display-name", displayName)
            eventProperties.put("wish-collection-id", id)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/edit-list", eventProperties)
    }
    /**
     * product-id is the only event-specific key; referrer and root-referrer come from
     * ViewTracking.
     */
    fun addToCollection(productId:String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            // product id
            eventProperties.put("product-id", productId)

        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/wish-add-to-collection", eventProperties)
    }
    /**
     * No try/catch of its own: a JSONException here reaches the caller's try block, which each of
     * its three callers provides.
     */
    private fun addGiftGuideInfo(eventProperties:JSONObject,isGiftGuide:Boolean,title: String?){
        eventProperties.put("is-gift-guide", isGiftGuide)

        // has-title is false only for null or ""; a title of " " counts as present because
        // isNullOrEmpty doesn't trim.
        val hasTitleCheck = !title.isNullOrEmpty()
        eventProperties.put("has-title", hasTitleCheck)
    }


    fun selectLtk(
        ltkWithPublisher: LtkWithPublisher?,
        referrer: String?,
        type: String,
        isGiftGuide: Boolean,
        searchTerm: String?,
        searchType: String?,
        resultsIndex: Int?,
        aspectRatio: String,
        productRetailerName: String = ""
    ): Any {
        // A null ltkWithPublisher logs nothing and returns Pair("", JSONObject()), so callers
        // always receive a Pair even though the declared type is Any.
        if (ltkWithPublisher != null) {
            val eventProperties = JSONObject()
            // basicAttributes handles its own JSONException, so it sits outside the try; an
            // explicit referrer then replaces the one it wrote.
            basicAttributes(eventProperties)

            referrer?.let { eventProperties.put("referrer", it) }
            try {
                // advertiser-name is added only on the deals tab; elsewhere productRetailerName is
                // ignored.
                if(ViewTracking.getCurrentTab() == "deals-main-page")
                {
                    eventProperties.put("advertiser-name", productRetailerName)
                }
                var hasVipPriceCheck = false
                var hasBackInStockCheck = false
                var hasOutOfStock = false

                // The three flags are ORed across products: one qualifying product sets a flag for
                // the whole post.
                ltkWithPublisher.products?.let {
                    for (product in it) {
                        // A price drop counts only when priceDropDate is a non-empty string and
                        // the product is available; available null or false leaves the flag off.
                        if (product.productDetails?.priceDropDate != null && product.productDetails?.priceDropDate?.isNotEmpty()!!) {
                            if(product.productDetails?.available == true) {
                                hasVipPriceCheck = true
                            }
                        }
                        if (product.productDetails?.backInStockDate != null && product.productDetails?.backInStockDate?.isNotEmpty()!!){
                            // Parses the restock date into epoch milliseconds with
                            // WISH_COUNT_DATE_FORMAT before the one-week window is added.
                            val time = DateFormatter.getTimeInMills(product.productDetails?.backInStockDate, DateFormat.WISH_COUNT_DATE_FORMAT)
                            // Add one week worth of milliseconds to the time
                            val inOneWeek = time + (86400L * 1000 * 7)

                            // If right now is later, then the diff is positive and the item expired
                            val diffTime = System.currentTimeMillis() - inOneWeek
                            // Worked example: restocked 3 days ago gives diffTime = now − (restock
                            // + 7 days) = −4 days, so it still counts; restocked 8 days ago gives
                            // +1 day, so it does not.
                            if (diffTime <= 0) {
                                // It hasn't expired. Only count it as back in stock if it is currently available.
                                if(product.productDetails?.available == true) {
                                    hasBackInStockCheck = true
                                }
                            }
                        }
                        // Any product explicitly unavailable sets out-of-stock; a null available
                        // does not.
                        if(product.productDetails?.available == false)
                        {
                            hasOutOfStock = true
                        }
                    }
                }
                eventProperties.put("price-drop", hasVipPriceCheck)
                eventProperties.put("back-in-stock", hasBackInStockCheck)
                eventProperties.put("out-of-stock", hasOutOfStock)
                addGiftGuideInfo(eventProperties,isGiftGuide,ltkWithPublisher.ltk.title)

                eventProperties.put("ltk-id", ltkWithPublisher.ltk.id)
                val publisherId = ltkWithPublisher.publisher?.profile?.id
                eventProperties.put("publisher-id", publisherId)
                eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
                // Counts the post's productIds, not the products list looped over above; a null
                // list gives 0.
                eventProperties.put("product-count", ltkWithPublisher.ltk.productIds?.count() ?: 0)
                eventProperties.put("type", type)
                eventProperties.put("aspect-ratio", aspectRatio)
                // A null anywhere in the chain counts as not following; the value is sent as the
                // string "true" or "false", not a boolean.
                val isFollowing = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value == true
                eventProperties.put("is-following", isFollowing.toString())
                Timber.d("IS_FOLLOWING_EVENT_PROPERTY: ${eventProperties.get("is-following")}")

                // && binds tighter than ||, so source is added when referrer is "home-feed", or
                // when referrer is null and the previous view is "home-feed".
                if (referrer == null && ViewTracking.previousView == "home-feed" ||
                        referrer == "home-feed") {
                    eventProperties.put("source", ViewTracking.source)
                }

                // All three search inputs must be present and non-empty; missing any one leaves
                // out all three referring-search keys.
                if (searchTerm?.isNotEmpty() == true
                        && searchType?.isNotEmpty() == true
                        && resultsIndex != null) {
                    eventProperties.put("referring-search", searchTerm)
                    eventProperties.put("referring-search-keyword-type", searchType)
                    eventProperties.put("referring-list-index", resultsIndex)
                }

            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            // Logged and returned under "/page/single-ltk", the same name logSingleLtkPlayedEvent
            // uses with a different set of keys.
            Eventing.logEvent("/page/single-ltk", eventProperties)
            return Pair("/page/single-ltk", eventProperties)
        }
        return Pair("", JSONObject())
    }

    fun ltkSearchResults(searchTerm: String?, type:String?, depth: Int) {
        val eventProperties = JSONObject()
        // Runs only for a non-empty term. referrer, root-referrer and search-keyword-type are
        // fixed strings rather than values from ViewTracking, and the event name has no leading
        // slash.
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("referrer", "search")
                eventProperties.put("root-referrer", "search/ltk-keyword")
                eventProperties.put("search-keyword-type", "other")
                eventProperties.put("search-string", searchTerm)
                eventProperties.put("type", type)
                eventProperties.put("view-depth", depth)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            Eventing.logEvent("ltk-search-results", eventProperties)
        }
    }

    fun selectSuggestedSearchTerm(searchTerm: String?) {
        val eventProperties = JSONObject()
        // Null or empty terms log nothing; selectRecentlySearched and selectSearchTerm apply the
        // same guard and differ only in event name.
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }
            Eventing.logEvent("/ltk-keyword-search/select/suggested", eventProperties)
        }
    }
    fun selectRecentlySearched(searchTerm: String?) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }

            Eventing.logEvent("/ltk-keyword-search/select/recent", eventProperties)
        }
    }

    fun selectSearchTerm(searchTerm: String?) {
        val eventProperties = JSONObject()
        @Suppress("SENSELESS_COMPARISON")
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            try {
                eventProperties.put("search-string", searchTerm)
            } catch (e: JSONException) {
                Timber.e(e, "${e.cause}")
            }

            Eventing.logEvent("/ltk-keyword-search/select/button", eventProperties)
        }
    }

    // Replaces the creator collection details page referrer with "creator-collection-details"
    private fun productCarouselReferrerFilter(eventProperties: JSONObject) {
        try {

                // get throws JSONException when referrer is absent, e.g. after a null previous
                // view was put, which removes the key; the broad catch swallows it and the payload
                // stays as it was. as? String gives null for non-string values.
                val referrer = eventProperties.get("referrer") as? String
                if (referrer != null) {
                    // with(KotlinExtensions) brings that object's extension functions into scope
                    // so eq can be called on the string.
                    if (with(KotlinExtensions) { referrer.eq("/page/creator-collection-details") }) {
                        eventProperties.put("referrer", "creator-collection-details")
                    }
                }

        } catch (e: Exception) {
            // Do Nothing
        }
    }
    // "advertiser-name" is added to the event when the current tab is the deals page
    fun productCarouselOpenReviewsEvent(carouselData: CarouselData,event:String, hasPriceDrop: Boolean?,from:String = "type=product-image",ctaText: String = "",retailerDisplayName :String = "" , backInStockBadge :Boolean = false):Any{
        val eventProperties = JSONObject()
        try {
            // basicAttributes runs first and already applies the referrer filter; keys added below
            // are specific to this event.
            basicAttributes(eventProperties)
            // Badge, deals and cta keys are added only for "/product-modal/open"; other event
            // names get just the shared keys.
            if(event == "/product-modal/open")
            {
                // "back-in-stock-badge" marks whether or buy-it-again badge was present.
                // CTA/cta can be missing and optional
                // CTA/cta "buy-now-on-ltk", "view-product-details" or "shop-now"
                // "ltk-direct-platform" "shopify"
                eventProperties.put("back-in-stock-badge", backInStockBadge)

                if(ViewTracking.getCurrentTab() == "deals-main-page")
                {
                    eventProperties.put("advertiser-name", retailerDisplayName)
                }

                // A ctaText matching none of the three values, including the default "", adds no
                // cta key.
                when(ctaText)
                {
                    "buy-now-on-ltk" -> {
                        eventProperties.put("cta","buy-now-on-ltk")
                        eventProperties.put("ltk-direct-platform","shopify")
                    }
                    "view-product-details"->{
                        eventProperties.put("cta","view-product-details")
                        eventProperties.put("ltk-direct-platform","shopify")
                    }
                    "shop-now" -> {
                        eventProperties.put("cta","shop-now")
                    }
                }

            }

            eventProperties.put("type", from)
            // Both like fields must be non-empty; each is lowercased with the default locale, e.g.
            // "ABC" becomes "abc".
            if (carouselData.likeNetwork.isNotEmpty() && carouselData.likeType.isNotEmpty()) {
                eventProperties.put("like-network", carouselData.likeNetwork.lowercase(Locale.getDefault()))
                eventProperties.put("like-type", carouselData.likeType.lowercase(Locale.getDefault()))
            }
            // Search term and type are both required; referring-list-index is then added with
            // whatever searchIndex holds.
            if(carouselData.searchTerm.isNotEmpty() && carouselData.searchType.isNotEmpty()){
                eventProperties.put("referring-search" , carouselData.searchTerm)
                eventProperties.put("referring-search-keyword-type" , carouselData.searchType)
                eventProperties.put("referring-list-index" , carouselData.searchIndex)
            }

            // The text and fit flags are computed only when the carousel has products; with none,
            // neither key is written.
            val productCount  = carouselData.products?.products?.count() ?: 0
            if(productCount > 0)
            {
                // The last product matching the carousel's product id supplies the reviews
                val product = carouselData.products?.products!!.let { prod ->
                    prod.findLast{ it.id == carouselData.productId}
                }
                // findLast picked the last product whose id equals carouselData.productId; no
                // match leaves product null, which makes both flags false.
                val reviewText = product?.productReviews?.description

                if(product  != null && !reviewText.isNullOrEmpty())
                {
                    eventProperties.put("has-creator-product-review-text",true)
                } else {
                    eventProperties.put("has-creator-product-review-text",false)
                }
                // Fit needs more than one attribute: 1 attribute gives false, 2 give true.
                val size = product?.productReviews?.attributes?.count() ?: 0
                if (size > 1)
                {
                    eventProperties.put("has-creator-product-review-fit",true)
                } else {
                    eventProperties.put("has-creator-product-review-fit",false)
                }
            }
            // hasPriceDrop is nullable, and a null removes the key instead of storing false.
            eventProperties.put("has-price-drop", hasPriceDrop)
            eventProperties.put("ltk-id", carouselData.ltkId)
            eventProperties.put("product-count", carouselData.productCount)
            eventProperties.put("publisher-id", carouselData.publisherId)
        } catch (e: JSONException) {
            // Both JSONException and NullPointerException are caught, and the event is still
            // logged with whatever keys were set before the throw.
            Timber.e(e, "JSon or NPE exception in carouselData")
        } catch (e: NullPointerException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        }
        Eventing.logEvent(event, eventProperties)
        return Pair(event,eventProperties)
    }

    fun shopNowDigitalProduct(productUri: Uri, landingPageUri: Uri, productDescription: String, reasons: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("referrer",ViewTracking.previousView)
            // root-referrer and page both take ViewTracking.currentView here, unlike
            // basicAttributes, which uses currentTab for root-referrer.
            eventProperties.put("root-referrer",ViewTracking.currentView)
            eventProperties.put("page",ViewTracking.currentView)
            // Both URIs are stored through toString(), so the payload holds plain text links.
            eventProperties.put("product-image",productUri.toString())
            eventProperties.put("hyperlink",landingPageUri.toString())
            eventProperties.put("product-name",productDescription)
            eventProperties.put("reasons",reasons)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/application/shop-now-digital-product", eventProperties)
    }

    fun productCarouselEvent(carouselData: CarouselData,event:String,source:ShopNow.Source= ShopNow.Source.NA,isAPriceDrop:Boolean = false,from:String = "type=product-image"
                             ,ctaText: String = ""
                             ,retailerDisplayName :String = ""
                             ,backInStockBadge :Boolean = false):Any {

        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // type is set right after the shared attributes; the swipe-only block follows.
            eventProperties.put("type", from)
            // Only "/product-modal/page/swipe" gets the badge, deals and cta keys; any other event
            // name skips this when.
            when(event){
                "/product-modal/page/swipe" -> {
                    // "back-in-stock-badge" marks whether or buy-it-again badge was present.
                    // CTA/cta can be missing and optional
                    // CTA/cta "buy-now-on-ltk", "view-product-details" or "shop-now"
                    // "ltk-direct-platform" "shopify"
                    eventProperties.put("back-in-stock-badge", backInStockBadge)

                    if(ViewTracking.getCurrentTab() == "deals-main-page")
                    {
                        eventProperties.put("advertiser-name", retailerDisplayName)
                    }

                    when(ctaText)
                    {
                        "buy-now-on-ltk" -> {
                            eventProperties.put("cta","buy-now-on-ltk")
                            eventProperties.put("ltk-direct-platform","shopify")
                        }
                        "view-product-details"->{
                            eventProperties.put("cta","view-product-details")
                            eventProperties.put("ltk-direct-platform","shopify")
                        }
                        "shop-now" -> {
                            eventProperties.put("cta","shop-now")
                        }
                    }
                }
            }
            if(carouselData.likeNetwork.isNotEmpty() && carouselData.likeType.isNotEmpty()) {
                eventProperties.put("like-network", carouselData.likeNetwork.lowercase(Locale.getDefault()))
                eventProperties.put("like-type", carouselData.likeType.lowercase(Locale.getDefault()))
            }

            if(carouselData.searchTerm.isNotEmpty() && carouselData.searchType.isNotEmpty()){
                eventProperties.put("referring-search" , carouselData.searchTerm)
                eventProperties.put("referring-search-keyword-type" , carouselData.searchType)
                eventProperties.put("referring-list-index" , carouselData.searchIndex)
            }
            // A non-null Boolean, so has-price-drop is always present here, defaulting to false.
            eventProperties.put("has-price-drop", isAPriceDrop)
            eventProperties.put("ltk-id", carouselData.ltkId)
            eventProperties.put("product-count", carouselData.productCount)
            eventProperties.put("publisher-id", carouselData.publisherId)
        } catch (e: JSONException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        } catch (e: NullPointerException) {
            Timber.e(e, "JSon or NPE exception in carouselData")
        }
        Eventing.logEvent(event, eventProperties)
        return Pair(event, eventProperties)
    }
/**
 * Builds and logs screen, brand, onboarding, product, sharing and autofollow analytics events.
 */
        // Deal page events
        const val e_page_deal_main = "/page/deals-main-page"

        // Onboard events
        const val e_alert = "/page/onboard-alert"

        // Prompt events
        const val e_rating = "/prompt/rating/"
        /**
         * Built by template: e_rating_negative is "/prompt/rating/negative" and e_rating_positive
         * is "/prompt/rating/positive".
         */
        const val e_rating_negative = "${e_rating}negative"
        const val e_rating_positive = "${e_rating}positive"

        const val e_feedback = "/prompt/feedback/"
        /**
         * Resolves to "/prompt/feedback/complete"; e_feedback_confirm is a value, not an event
         * name, written under e_state.
         */
        const val e_feedback_complete = "${e_feedback}complete"
        const val e_feedback_confirm = "confirmed"

        const val e_state = "state"

        // Onboard events
        const val e_onboard_action = "/page/onboard-auth-"
        /**
         * Resolves to "/page/onboard-auth-start".
         */
        const val e_onboard_start = "${e_onboard_action}start"
        const val e_onboard_validation = "/page/email-validation"

        // Home feed brand events
        const val e_home_feed_brand_carousel = "/home-feed/brand-profile-carousel"
        const val e_brand_profile_impression = "/brand-profile-impression"
        const val e_brand_profile_page = "/page/brand-page"
        const val e_brand_profile_see_all = "/page/brands-see-all"

    fun onDealMainPageLoad() {
        val eventName = e_page_deal_main
        val eventProperties = JSONObject()
        try {
            // value!! throws NullPointerException if the value is null; only JSONException is
            // caught, so that would reach the caller and nothing would be logged. From a deeplink
            // both referrers are the fixed "deeplink" and basicAttributes is skipped.
            if (ScreenNavigation.isDealFromDeeplink.value!!) {
                eventProperties.put("referrer", "deeplink")
                eventProperties.put("root-referrer", "deeplink")
            } else {
                basicAttributes(eventProperties)
            }
            // type and view-depth are the same for every load, deeplinked or not.
            eventProperties.put("type", "tabbar-select")
            eventProperties.put("view-depth", 1)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        // Logged to Eventing and, under the same name and payload, to brazeEventing; the brand
        // methods below follow the same pair of calls.
        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_page_deal_main, eventProperties)
    }

    fun onBrandCarouselAppear(referringComponent: String = "home-feed") {
        val eventName = e_home_feed_brand_carousel
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // referringComponent defaults to "home-feed" when the caller gives none.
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
            // The brand name goes under "brand" here but under "brand-name" in onBrandProfileView.
            eventProperties.put("brand", brandName)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
        Eventing.brazeEventing.logBrazeEvent(e_brand_profile_impression, eventProperties)
    }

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
            // The default sessionId is a fresh random UUID on every call, so two calls that omit
            // it never share an id; onShowAllBrands has the same default.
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

    fun onboardAuthStart(): Any {
        val eventName = e_onboard_start
        val eventProperties = JSONObject()
        try {
            // Referrers are fixed to "onboard-auth-start" rather than read from ViewTracking, and
            // view-depth is always 1.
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
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            // root-referrer takes the current view here, not the current tab.
            eventProperties.put("root-referrer", ViewTracking.getCurrentView())
            eventProperties.put("page", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun onboardSignup(event: String, email: String?) {
        // The event name comes from the caller, and the email address goes into the payload sent
        // to both Eventing and brazeEventing.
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
            // On the deals tab the referrer becomes the tab itself and advertiser-name is added;
            // elsewhere the referrer is the previous view and retailerDisplayName is ignored.
            if(ViewTracking.getCurrentTab() == "deals-main-page"){
                eventProperties.put("referrer", ViewTracking.getCurrentTab())
                eventProperties.put("advertiser-name", retailerDisplayName)
            }else {
                eventProperties.put("referrer", ViewTracking.getPreviousView())
            }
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
            // Unlike wishForProduct there is no publisher-id and no deals branch; the referrer is
            // always the previous view.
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
            // rated-app is "negative" here and "positive" in feedbackPositive; the event names
            // come from the e_rating constants.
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
            // Writes key "state" with the value "confirmed".
            eventProperties.put(
                e_state,
                e_feedback_confirm
            )
        } catch (exception: JSONException) {
            Timber.e(exception, exception.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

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
            // basicAttributes runs first, so later puts can replace its values: referrer by
            // referrerOverride and source by a non-blank source.
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            // count carries numberOfColetions, the collection count passed in.
            eventProperties.put("count", numberOfColetions)
            eventProperties.put("has-collections", hasCollections)
            eventProperties.put("type", type)
            eventProperties.put("event-source",  "android ltk")
            // Sent as the string "true" or "false" from the follow flow's current value.
            eventProperties.put("is-following", if (publisher.profile.followerFlow.isFollowing.value) "true" else "false")
            Timber.d("IS_FOLLOWING_EVENT_PROPERTY: " + eventProperties.get("is-following"))
            // Only a non-null override replaces the referrer.
            if (referrerOverride != null) { eventProperties.put("referrer", referrerOverride) }
            // A blank source such as "  " keeps the current view written by basicAttributes.
            if (source.isNotBlank()) { eventProperties.put("source", source) }
            // Both search values must be non-empty; unlike selectLtk, no list index is added.
            if (searchTerm != null && searchTerm.isNotEmpty() && searchType != null && searchType.isNotEmpty()) {
                eventProperties.put("referring-search", searchTerm)
                eventProperties.put("referring-search-keyword-type", searchType)
            }
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)

        return Pair(eventName, eventProperties)
    }

    fun selectHashtag(hashtag: StaticHashTag) {
        // The event name has no leading slash; the key is the uppercase "HASHTAG" and the value is
        // the tag key lowercased with the default locale.
        val eventName = "hashtag-ltks/"
        val eventProperties = JSONObject()
        try {
            eventProperties.put("HASHTAG", hashtag.key.lowercase(Locale.getDefault()))
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun completePermissionAlert(type: String, state: String) {
        // type is used as the event name and state as the only property, under "state".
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
            eventProperties.put("publisher-id", publisherId)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("ltk-product-id", productId)
            // source and advertiser-name are added only on the deals tab; publisher-id defaults to
            // "" and is always written.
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
            // A null product removes product-id; ltk-id, publisher-id and type are still written.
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

    fun startAutofollow(iteration: Int) {
        val eventName = "/autofollow/start"
        val eventProperties = JSONObject()
        try {
            // scrape is "1" when hasInstagram() is true for the current user and "0" otherwise,
            // including when there is no user; iteration is sent as a string. Every autofollow
            // event below builds these two keys the same way.
            eventProperties.put("scrape", if (User.getCurrentUser()?.hasInstagram() == true) "1" else "0")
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
            // All counts are sent as strings, e.g. followCount 12 becomes "12".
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
            // Timeout and poll error carry poll-count but no follow-count.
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

    fun getShareMetaData(referrer: String, rootReferrer: String, type: String) {
        val eventName = "/page/uiactivity"
        val eventProperties = JSONObject()
        try {
            // Logs "/page/uiactivity" with caller-supplied referrers and type; the method returns
            // nothing.
            eventProperties.put("referrer", referrer)
            eventProperties.put("root-referrer", rootReferrer)
            eventProperties.put("type", type)
        } catch (e: JSONException) {
            Timber.e(e, e.cause.toString())
        }

        Eventing.logEvent(eventName, eventProperties)
    }
// Builds analytics event payloads and sends them through Eventing.

    fun shareSuccess(
        collectionId: String,
        displayName: String,
        shareHash: String,
        type: String
    ) {
        // This overload logs "/share/collection/complete"; the one without shareHash logs
        // "/share/collections/complete", so choosing an overload chooses the event name.
        val dataMap = JSONObject()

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

    /**
     * Overload without shareHash; its payload has no share-hash key.
     */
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
            // A null age stores the localized prefer-not-to-say string instead, so age holds an
            // Int or a String; resolving it needs resourceManager from Koin.
            dataMap.put("age", age ?: resourceManager.getString(R.string.id_prefer_not_to_say))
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

    fun publisherFollowed(
        profileId: String,
        displayName: String?,
        source: String? = null
    ): Any {
        val dataMap = JSONObject()

        try {
            // page starts as the current view and is replaced by source when one is given: source
            // "search" sets both page and source to "search", while no source leaves both as the
            // current view.
            dataMap.put("page", ViewTracking.getCurrentView())
            dataMap.put("referrer", ViewTracking.getPreviousView())
            dataMap.put("root-referrer", ViewTracking.getCurrentTab())
            dataMap.put("profile-id", profileId)
            // creator-id repeats profile-id; a null displayName removes creator-handle.
            dataMap.put("creator-id", profileId)
            dataMap.put("creator-handle", displayName)
            dataMap.put("source", source ?: ViewTracking.getCurrentView())
            source?.let {
                dataMap.put("page", it)
            }
            // autofollow false here and true in publisherAutoFollowed keep manual and automatic
            // follows apart under the same "/follow" name.
            dataMap.put("autofollow", false)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent("/follow", dataMap)
        Eventing.brazeEventing.logBrazeEvent("/follow", dataMap)

        // Returns a Pair built with to; the declared return type is Any.
        return "/follow" to dataMap
    }

    fun publisherAutoFollowed(
        profileId: String,
        page: String
    ): Any {
        val dataMap = JSONObject()

        try {
            // page comes from the caller and source is fixed to "autofollow".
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

        // This event name has no leading slash.
        Eventing.logEvent("unfollow/cancel", dataMap)
    }

    fun unfollowStart(profileId: String) {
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
            // Stores whatever AppConfig.getPartnerAttributionInfo() returns under partner; a null
            // result removes the key. brazeEventing is called before Eventing here.
            dataMap.put("partner", AppConfig.getPartnerAttributionInfo())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.brazeEventing.logBrazeEvent("/partner-attribution", dataMap)
        Eventing.logEvent("/partner-attribution", dataMap)
    }

    fun consumerCta() {
        val dataMap = JSONObject()

        // Logged with an empty payload.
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
        // Passes straight through to brazeEventing; signUpSuccess sets the user the same way
        // before its own braze call.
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
            // Same payload as publisherFlowCreatePostProgressUpdated; only the event name differs.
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
            // title is added only when non-null; hashTags goes in as the List object itself.
            title?.let {
                dataMap.put("title", it)
            }
            dataMap.put("caption", caption)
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
            // search-string-length is query.length, e.g. "red dress" gives 9.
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
            // search-results-length carries the caller's numResults count.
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
            // Commission, price and retailer come from product methods that take the Context;
            // theProductId goes under product-id.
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
            // size is a caller string while product-count is the count argument; the event name
            // also comes from the caller.
            dataMap.put("size", size)
            dataMap.put("product-count", count)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(event, dataMap)
    }

    fun publisherFlowLogSharePage(page: String, target: String) {
        val dataMap = JSONObject()

        try {
            // page is used as the event name, not as a property; the payload holds only
            // share-target.
            dataMap.put("share-target", target)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }

        Eventing.logEvent(page, dataMap)
    }

    fun skippableAuthAuthWallStart() {
        val dataMap = JSONObject()

        // Every skippable-auth event starts from the same four view keys; the carousel variants
        // then add slide keys.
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
        // Slide attributes are added after the view keys, so title and subtitle here are the
        // values passed in.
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

        // Only the swipe variant returns its name and payload.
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
        // Sign-up is the one skippable-auth page also sent to brazeEventing.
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

    private fun skippableAuthGuestSignInSignUpAttributes(
        eventProperties: JSONObject,
        assetName: String?,
        title: String?,
        subtitle: String?,
        carouselPositionTo: Int? = null
    ) {
        // Each value is added only when non-null, so a missing text leaves its key out;
        // carouselPositionTo defaults to null, though each of the four callers passes an Int.
        try {
            assetName?.let { eventProperties.put("asset-name", it) }
            title?.let { eventProperties.put("title", it) }
            subtitle?.let { eventProperties.put("subtitle", it) }
            carouselPositionTo?.let { eventProperties.put("carousel-position", carouselPositionTo) }
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    private fun skippableAuthBasicAttributes(eventProperties: JSONObject) {
        try {
            // Uses the ViewTracking getter functions rather than the properties basicAttributes
            // reads; source repeats the current view.
            eventProperties.put("page", ViewTracking.getCurrentView())
            eventProperties.put("referrer", ViewTracking.getPreviousView())
            eventProperties.put("root-referrer", ViewTracking.getCurrentTab())
            eventProperties.put("source", ViewTracking.getCurrentView())
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    /**
     * Writes the same four keys as skippableAuthBasicAttributes but is public; unlike
     * basicAttributes it does not run the referrer filter.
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
        // An empty query returns Unit without logging; otherwise the name and payload come back as
        // a Pair, which is why the return type is Any.
        if (query.isEmpty()) {
            return Unit
        }
        val dataMap = JSONObject()

        globalSearchBasicAttributes(dataMap)

        // These puts are outside any try, so a JSONException would propagate. sessionId is written
        // under "sessionId", not the "session-id" key creatorShopSearchResults uses, and only when
        // non-null.
        dataMap.put("is-redis", isRedis)
        dataMap.put("search-string", query)
        dataMap.put("result-count", numResults)
        sessionId?.let { dataMap.put("sessionId", it) }

        Eventing.logEvent("/ltk-keyword-search/search", dataMap)

        return "/ltk-keyword-search/search" to dataMap
    }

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
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("creator-shop-tab", creatorShopTtab)
        eventProperties.put("referring-component", referringComponent)
        eventProperties.put("result-count", resultCount)
        eventProperties.put("search-session-id", searchSessionId)
        // session-id is always written, even as the default "".
        eventProperties.put("session-id", sessionId)
        eventProperties.put("is-redis", isRedis)
        eventProperties.put("search-string", query)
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
        contentType: String? = "post",
        index: Int = 0,
        searchExperience: String? = "matching-posts-search",
        first20PostIds: List<String> = emptyList(),
        first20CreatorIds: List<String> = emptyList()
    ): Pair<String, JSONObject> {
        val eventProperties = JSONObject()
        globalSearchBasicAttributes(eventProperties)
        eventProperties.put("search-string", query)
        eventProperties.put("click-position", clickPosition)
        eventProperties.put("content-id", contentId)
        // A null contentType or searchExperience removes that key; both id lists are stored as
        // List objects.
        eventProperties.put("content-type", contentType)
        eventProperties.put("index", index)
        eventProperties.put("search-experience", searchExperience)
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

        if (queryType != AutoCompleteQueryType.NONE) {
            // Only non-NONE types are written, and the enum constant itself is stored, not its
            // slug.
            eventProperties.put("query-type", queryType)
        }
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
        try {
            globalSearchBasicAttributes(eventProperties)
            eventProperties.put("search-string", query)
            eventProperties.put("source", source)
            // page is overwritten with "search" after the shared attributes. logEvent sits inside
            // the try, so a put failure skips logging entirely.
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
        val eventProperties = JSONObject()
        try {
            globalSearchBasicAttributes(eventProperties)
            eventProperties.put("search-string", query)
            // Same shape as logSearchQuerySubmitted: page forced to "search", and a put failure
            // skips the log because logEvent is inside the try.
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
        try {
            // typed-search-string keeps what was typed, and search-string the suggestion chosen.
            eventProperties.put("typed-search-string", typedString)
            eventProperties.put("search-string", query)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // This event name has no leading slash.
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
        // No leading slash here, so the name differs from the
        // "/ltk-keyword-search/select/suggested" logged by selectSuggestedSearchTerm.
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
            // A null display name is reported as "unknown"; the influencer-visit methods differ
            // only in event name, plus the follow flag in the search-result one.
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
            if (isFollow) {
                // search-result is added only for follow taps; other visits omit it.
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
        // These two keys use underscores rather than the hyphens used elsewhere.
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
            // Reads ViewTracking's properties directly; root-referrer takes currentTab while
            // source repeats currentView.
            eventProperties.put("page", ViewTracking.currentView)
            eventProperties.put("referrer", ViewTracking.previousView)
            eventProperties.put("root-referrer", ViewTracking.currentTab)
            eventProperties.put("source", ViewTracking.currentView)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        // Runs after the puts so it sees the referrer just written; if that put removed the key
        // because the previous view was null, the filter's get fails quietly and nothing changes.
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
            // E.g. a wish with an empty id, or one marked removed, falls back to
            // product.isWishedFor, and a null there counts as not wished.
            wish?.product?.isWishedFor == true
        } else {
            true
        }
        try {
            // wish-id is sent only for a wished item and "" otherwise; the WISHED key is
            // uppercase.
            eventProperties.put("wish-id", (if (isWished) wish?.id else null) ?: "")
            eventProperties.put("WISHED", isWished)
            eventProperties.put("product-price", wish?.product?.productDetails?.price?.toString() ?: "")
            eventProperties.put("advertiser-name", wish?.product?.productDetails?.advertiserName ?: "")
            eventProperties.put("advertiser-id", wish?.retailerId ?: "")
            eventProperties.put("product-id", wish?.productDetailsId ?: "")
            // The product's ltkId is preferred over the wish's own.
            eventProperties.put("ltk-id", wish?.product?.ltkId ?: wish?.ltkId ?: "")
            eventProperties.put("ltk-product-id", wish?.productId ?: "")
            // E.g. pricePercentChange −0.25 gives 25.0 and 0.1 gives −10.0.
            eventProperties.put("price-change-percent", priceChangePercent)
            eventProperties.put("publisher-id", publisher?.profile?.id ?: "")
            eventProperties.put("display-name", publisher?.profile?.displayName ?: "")
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }
// Builds and logs analytics events for favorites, coachmarks, profiles, comments,
// onboarding and creator collections.

    fun favoriteProductEvent(
        eventName: String?,
        publisher: Publisher?,
        wish: Wish?,
        brazeEventName: String? = null,
        source: ShopNow.Source = ShopNow.Source.NA,
        isAPriceDrop: Boolean = false,
        ctaText: String = "",
        productImageCount: Int = 0,
        hasShippingPolicy: Boolean = false,
        hasReturnPolicy: Boolean = false,
        hasTOSPolicy: Boolean = false,
        hasContactPolicy: Boolean = false,
        hasPrivacyPolicy: Boolean = false,
        hasSizeChart: Boolean = false,
        selectedQuantity: Int = 1,
        searchQuery: String = ""
    ): Any {
        // No try/catch around the puts in this method, so a JSONException would propagate before
        // anything is logged.
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // is-following goes in as a string; a null anywhere in the chain gives "false".
        eventProperties.put("is-following", if (publisher?.profile?.followerFlow?.isFollowing?.value == true) "true" else "false")
        Timber.d("IS_FOLLOWING_EVENT_PROPERTY: ${eventProperties["is-following"]}")

        // Product details events add the platform, image count and six policy flags; quantity is
        // added only for checkout-start.
        if (eventName == "/page/product-details" || eventName == "/page/product-details/checkout-start") {
            eventProperties.put("ltk-direct-platform", "shopify")
            eventProperties.put("product-image-count", productImageCount)
            eventProperties.put("has-shipping-policy", hasShippingPolicy)
            eventProperties.put("has-return-policy", hasReturnPolicy)
            eventProperties.put("has-tos-policy", hasTOSPolicy)
            eventProperties.put("has-privacy-policy", hasPrivacyPolicy)
            eventProperties.put("has-contact-policy", hasContactPolicy)
            eventProperties.put("has-size-chart", hasSizeChart)
            if (eventName == "/page/product-details/checkout-start") eventProperties.put("quantity", selectedQuantity)
        }

        // The text, fit, cta and back-in-stock handling applies only to these four names; any
        // other name goes straight to the shared attributes.
        when (eventName) {
            "/page/product-details", "/product-browser", "/product-browser-image", "/page/product-details/checkout-start" -> {
                // A non-empty searchQuery replaces source with "favorites-search", but only for
                // the two product-browser events.
                if (searchQuery.isNotEmpty() && (eventName == "/product-browser" || eventName == "/product-browser-image")) {
                    eventProperties.put("source", "favorites-search")
                }
                if (eventName == "/product-browser" || eventName == "/product-browser-image") {
                    val products = wish?.product
                    val productReleaseDate = products?.productDetails?.backInStockDate
                    // A product counts as back in stock for one week (604800000 ms) after its restock date.
                    val isBackInStock = !productReleaseDate.isNullOrEmpty() &&
                        System.currentTimeMillis() <= DateFormatter.getTimeInMills(
                            productReleaseDate,
                            DateFormat.WISH_COUNT_DATE_FORMAT
                        ) + 604800000L &&
                        wish?.product?.productDetails?.available == true
                    // E.g. restocked 3 days ago and available gives true; restocked 8 days ago
                    // gives false; an empty date gives false.
                    eventProperties.put("back-in-stock", isBackInStock)
                }
                // Deals tab product-browser events add advertiser-name from the retailer display
                // name.
                if (ViewTracking.getCurrentTab() == "deals-main-page" && (eventName == "/product-browser" || eventName == "/product-browser-image")) {
                    eventProperties.put("advertiser-name", wish?.product?.retailerDisplayName ?: "")
                }
                when (ctaText) {
                    "buy-now-on-ltk" -> {
                        eventProperties.put("cta", "buy-now-on-ltk")
                        eventProperties.put("ltk-direct-platform", "shopify")
                    }
                    "shop-now" -> {
                        eventProperties.put("cta", "shop-now")
                    }
                    "view-product-details" -> {
                        eventProperties.put("cta", "view-product-details")
                        eventProperties.put("ltk-direct-platform", "shopify")
                    }
                }
                val description = wish?.product?.productReviews?.description
                // Text counts when the description is non-empty; fit needs more than one
                // attribute, as in productCarouselOpenReviewsEvent.
                if (!(description == null || description.isEmpty())) eventProperties.put(
                    "has-creator-product-review-text",
                    true
                ) else eventProperties.put("has-creator-product-review-text", false)
                val attributes = wish?.product?.productReviews?.attributes
                if ((attributes?.size ?: 0) > 1) eventProperties.put(
                    "has-creator-product-review-fit",
                    true
                ) else eventProperties.put("has-creator-product-review-fit", false)

                // has-price-drop is written only for the OLD_PRODUCT_CARD source.
                if (source == ShopNow.Source.OLD_PRODUCT_CARD) eventProperties.put(
                    "has-price-drop",
                    isAPriceDrop
                )
            }
        }
        // Runs last, so for keys it also writes (advertiser-name, product-price, product-id,
        // ltk-id and others) its values are the ones sent.
        favoriteProductBasicAttributes(publisher, wish, eventProperties)

        // A null eventName skips Eventing, but the braze call below still runs when brazeEventName
        // is set.
        eventName?.let { Eventing.logEvent(it, eventProperties) }
        // Returns Pair(Pair(eventName, payload), result of logBrazeEvent) when brazeEventName is
        // given, otherwise the same outer Pair with null.
        return if (brazeEventName != null) Pair(
            Pair(eventName, eventProperties),
            Eventing.brazeEventing.logBrazeEvent(brazeEventName, eventProperties)
        ) else Pair(
            Pair(eventName, eventProperties),
            null
        )
    }

    fun favoriteProductsWithPriceDrop(count: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("products-with-price-drop", count)
        // The event name has no leading slash; count goes under products-with-price-drop.
        Eventing.logEvent("favorites-loaded", eventProperties)
        return Pair("favorites-loaded", eventProperties)
    }
    fun favoritePostBasicAttributes(ltk: Ltk?, eventProperties: JSONObject) {
        try {
            // A null ltk is reported as the literal "<unknown>".
            eventProperties.put("ltk-id", ltk?.id ?: "<unknown>")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoritePostEvent(eventName: String, ltk: Ltk?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoritePostBasicAttributes(ltk, eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun favoriteMyListBasicAttributes(list: WishCollection?, eventProperties: JSONObject) {
        try {
            // A null list is reported as "<unknown>" for both id and name.
            eventProperties.put("wish-collection-id", list?.id ?: "<unknown>")
            eventProperties.put("wish-collection-name", list?.name ?: "<unknown>")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
    }

    fun favoriteMyListEvent(eventName: String, list: WishCollection?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        favoriteMyListBasicAttributes(list, eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun favoriteProductsSortChanged(to: FavoriteProductsSortBy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // Both sort values come from the chosen FavoriteProductsSortBy entry.
        eventProperties.put("favorite-product-sort-by", to.value)
        eventProperties.put("favorite-product-asc-desc", to.ascDesc)
        Eventing.logEvent("/page/favorite-sorting-controller", eventProperties)
        return Pair("/page/favorite-sorting-controller", eventProperties)
    }

    private fun getCoachMarkDisplayedEventName(cmUniqueName: String): String {
        // Maps the five coach mark keys to displayed-event names; any other string, including the
        // two productCardCarousel keys declared above, gives "".
        return when (cmUniqueName) {
            "HomeActivityFavoritesTabCoachMark" -> "/coachmark-favorites-intro-displayed"
            "FavoritesContainerFragmentProductsPillCoachMark" -> "/coachmark-favorite-products-bubble-displayed"
            "FavoritesContainerFragmentMyListsPillCoachMark" -> "/coachmark-favorite-my-lists-bubble-displayed"
            "FavoritesContainerFragmentPostsPillCoachMark" -> "/coachmark-favorite-posts-bubble-displayed"
            "postsAndPublisherViewerFragmentsCoachMark" -> {
                "/coachmark-post-shop-follow-button-displayed"
            }
            else -> ""
        }
    }

    private fun getCoachMarkDismissedEventName(cmUniqueName: String): String {
        // Mirror of the displayed mapping with dismissed names; unmatched keys give "".
        return when (cmUniqueName) {
            "HomeActivityFavoritesTabCoachMark" -> "/coachmark-favorites-intro-dismissed"
            "FavoritesContainerFragmentProductsPillCoachMark" -> "/coachmark-favorite-products-bubble-dismissed"
            "FavoritesContainerFragmentMyListsPillCoachMark" -> "/coachmark-favorite-my-lists-bubble-dismissed"
            "FavoritesContainerFragmentPostsPillCoachMark" -> "/coachmark-favorite-posts-bubble-dismissed"
            "postsAndPublisherViewerFragmentsCoachMark" -> {
                "/coachmark-post-shop-follow-button-dismissed"
            }
            else -> ""
        }
    }

    fun coachmarkDisplayedEvent(cmUniqueName: String): Any {
        // The name is not checked, so an unmatched key logs under "" with the shared attributes.
        val eventName = getCoachMarkDisplayedEventName(cmUniqueName)
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun coachmarkDismissedEvent(cmUniqueName: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // The name is resolved after basicAttributes here; the lookup reads no state, so the order
        // does not change the result.
        val eventName = getCoachMarkDismissedEventName(cmUniqueName)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun productCardPivotEvent(resultsCount: Int, indexUsed: String, abTestId: String) {
        // Logs the activation as an action first, then the results-count event.
        Eventing.logEventAction("/product-card/open/pivot/activate")
        productCardResultsCountEvent(resultsCount, indexUsed, abTestId)
    }

    fun productCardResultsCountEvent(resultsCount: Int, indexUsed: String, abTestId: String): Any {
        val eventProperties = JSONObject()
        try {
            // Logs one less than resultsCount: 5 becomes 4, and 0 becomes −1.
            eventProperties.put("results-count", (resultsCount - 1))
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/product-card/open/pivot/results-count", eventProperties)
        return Pair("/product-card/open/pivot/results-count", eventProperties)
    }

    fun profileBlocked(profile: ProfileLegacy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("publisher-id", profile.id)
        eventProperties.put("display-name", profile.displayName)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("profile-blocked", eventProperties)
        return Pair("profile-blocked", eventProperties)
    }

    fun commentFlag(postId: String?, commentId: String?, flaggedCommentUserId: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // Null ids become ""; shopperProfileReported sends the same keys under another name.
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        eventProperties.put("flagged-comment-user-id", flaggedCommentUserId ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("flag-comment", eventProperties)
        return Pair("flag-comment", eventProperties)
    }

    fun shopperProfileReported(postId: String?, commentId: String?, flaggedCommentUserId: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        eventProperties.put("flagged-comment-user-id", flaggedCommentUserId ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("shopper-profile-reported", eventProperties)
        return Pair("shopper-profile-reported", eventProperties)
    }

    fun shopperProfileBlocked(postId: String?, commentId: String?, blockedBy: String?): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("post-id", postId ?: "")
        eventProperties.put("comment-id", commentId ?: "")
        // blocked-by takes the place of flagged-comment-user-id in this payload.
        eventProperties.put("blocked-by", blockedBy ?: "")
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("shopper-profile-blocked", eventProperties)
        return Pair("shopper-profile-blocked", eventProperties)
    }

    fun profileUnblocked(profile: ProfileLegacy): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("publisher-id", profile.id)
        eventProperties.put("display-name", profile.displayName)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("profile-unblocked", eventProperties)
        return Pair("profile-unblocked", eventProperties)
    }

    fun allProfilesUnblocked(profiles: List<String>): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        for ((index: Int, id: String) in profiles.withIndex()) {
            // Keys are numbered from 1: ["a", "b"] gives publisher-id_1 = "a" and publisher-id_2 =
            // "b"; an empty list adds no ids.
            eventProperties.put("publisher-id_${index.plus(1)}", id)
        }
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent("all-profiles-unblocked", eventProperties)
        return Pair("all-profiles-unblocked", eventProperties)
    }

    fun deeplink(isSuccess: Boolean, deeplink: String?, reason: String? = null): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        // deeplink-source is added only when one is recorded.
        DeeplinkSource.getDeeplinkSource()?.let {
            eventProperties.put("deeplink-source", it)
        }
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("url", deeplink)
        // failed is the inverse of isSuccess; reason is written only on failure, and a null reason
        // removes it.
        eventProperties.put("failed", !isSuccess)
        if (!isSuccess) eventProperties.put("reason", reason)
        Eventing.logEvent("/deeplink", eventProperties)
        Eventing.brazeEventing.logBrazeEvent("/deeplink", eventProperties)
        return Pair("/deeplink", eventProperties)
    }

    fun videoMuteUnmute(isMuted: Boolean): Any {
        // The event name follows the new state; the payload is the same either way.
        val eventName = if (isMuted) "/video/mute" else "/video/unmute"
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun onboardingFeedScreenNextButton(favorited: Int, postsShown: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("favorites-selected", favorited)
        eventProperties.put("posts-viewed", postsShown)
        Eventing.logEvent("/onboarding/onboard-post-feed/next", eventProperties)
        return Pair("/onboarding/onboard-post-feed/next", eventProperties)
    }

    fun onBoardingFeedScreenSkipButton(favorited: Int): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("favorites-selected", favorited)
        Eventing.logEvent("/onboarding/post-feed/skip", eventProperties)
        return Pair("/onboarding/post-feed/skip", eventProperties)
    }

    fun onboardingCreatorMatching(eventName: String, creatorId: String, creatorHandle: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        // Same payload as logInAppMatchMakingEvent; the event name comes from the caller.
        eventProperties.put("creator-id", creatorId)
        eventProperties.put("creator-handle", creatorHandle)
        Eventing.logEvent(eventName, eventProperties)
        return Pair(eventName, eventProperties)
    }

    fun creatorCollectionsViewAll(publisher: Publisher) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/publisher/view-all-creator-collections", eventProperties)
    }

    fun singleCollectionViewAll(collectionTitle: String, numberOfLtks: Int, publisher: Publisher, source: String, referrerOverride: String? = null) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("source", source)
            eventProperties.put("title", collectionTitle)
            // The LTK count goes under ltkcount, written without a hyphen.
            eventProperties.put("ltkcount", numberOfLtks)
            eventProperties.put("event-source", "android ltk")
            // A non-null override replaces the referrer basicAttributes wrote.
            if (referrerOverride != null) eventProperties.put("referrer", referrerOverride)
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/creator-collection-details", eventProperties)
    }

    fun creatorCollections(numberOfLtks: Int, publisher: Publisher, source: String) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            eventProperties.put("publisher-id", publisher.profile.id)
            eventProperties.put("display-name", publisher.profile.displayName)
            eventProperties.put("source", source)
            eventProperties.put("ltkcount", numberOfLtks)
            eventProperties.put("event-source", "android ltk")
        } catch (e: JSONException) {
            Timber.e(e, "${e.cause}")
        }
        Eventing.logEvent("/page/creator-collection", eventProperties)
    }
// This file shows part of the class EventTrackingManager. This part holds the methods that build
// analytics event payloads (video, cart, navigation, onboarding and feed events) and log them.
// Members used here but declared in other parts:
//   fun basicAttributes(eventProperties: JSONObject)

    // START auth0 tracking
    fun ssoAuthEvent(ssoSource: String?) {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // adding signupmethodsuffix

        val signupMethodSuffix: String? = ssoSource?.let{"/$it"}

        // E.g. ssoSource "abc" logs "/onboarding/sign-up-sso/abc"; a null source logs
        // "/onboarding/sign-up-sso".
        Eventing.logEvent(
            name = "/onboarding/sign-up-sso${signupMethodSuffix ?: ""}",
            eventProperties = eventProperties
        )
    }

    fun auth0Cancel() {
        val eventProperties = JSONObject()
        try {
            basicAttributes(eventProperties)
            // method is read from the current Auth0.auth0 login type and platform is fixed to
            // "android".
            eventProperties.put("method", Auth0.auth0.loginType.eventValue)
            eventProperties.put("platform", "android")
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
        // The event name depends on whether Auth0.auth0 reports a sign-up flow at call time.
        Eventing.logEvent(
            name = if(Auth0.auth0.isInSignUpFlow()) "/auth/onboard/signup/cancel" else "/auth/onboard/login/cancel",
            eventProperties = eventProperties
        )
    }
    // end Auth0 tracking

    fun logInAppMatchMakingEvent(eventName: String, creatorId: String, creatorHandle: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)
        eventProperties.put("event-source", "android ltk")
        eventProperties.put("creator-id", creatorId)
        eventProperties.put("creator-handle", creatorHandle)
        Eventing.logEvent(eventName, eventProperties)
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
        // The selected page name goes under page-selected while page keeps the current view.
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
            // previous-segment is written only when known; page and section are both fixed to
            // "consumer-profile-tab".
            previousSegment?.let { eventProperties.put("previous-segment", it) }
            eventProperties.put("source", source)
            eventProperties.put("page", "consumer-profile-tab")
            eventProperties.put("section", "consumer-profile-tab")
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
            // post_id uses an underscore, unlike the post-id key of the comment events.
            eventProperties.put("post_id", postId)
            eventProperties.put("section", "watch-tab")
            Eventing.logEvent("watch-tab-rail-action", eventProperties)
        } catch (error: JSONException) {
            Timber.e(error, "logWatchTabRailAction")
        }
    }

    fun logNotificationEvent(url: String): Any {
        val eventProperties = JSONObject()
        basicAttributes(eventProperties)

        // url is the caller's value; the remaining keys come from basicAttributes.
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
            // Only advertiser-name is sent, with no view attributes.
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
            eventProperties.put("number-of-carts", size)
            // advertiserNames is stored as the List object; number-of-carts is the size argument.
            eventProperties.put("advertiser-names", advertiserNames)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }

        Eventing.logEvent(eventName, eventProperties)
    }

    fun cartDeleted(eventName: String, advertiserName: String) {
        val eventProperties = JSONObject()

        try {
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
            // This key text matches TOTAL_NUMBER_OF_UNAVAILABLE_ITEMS exactly.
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
            eventProperties.put("subtotal", subtotal)
            // Same keys as viewedSingleMyCartPage apart from the unavailable item count.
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
            // Caller values replace the referrer and root-referrer basicAttributes wrote.
            eventProperties.put("referrer", referrer)
            eventProperties.put("root-referrer", rootReferrer)
            eventProperties.put("referring-component", referringComponent)
            eventProperties.put("type", type)
            eventProperties.put("view-depth", viewDepth)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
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
            // These four keys are camelCase, unlike the hyphenated keys above, and default to
            // zero.
            eventProperties.put("timeSinceFilterSelection", timeSinceFilterSelection)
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
            // Startup time is passed as a string; the subsequent-video event sends the same three
            // keys.
            eventProperties.put("aggregate-startup-time", aggregateStartupTime)
            eventProperties.put("experience", experience)
            eventProperties.put("id", id)
        } catch (error: JSONException) {
            Timber.e(error, "${error.cause}")
        }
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
            // referring-list-index and exit-index come only with the close event, not the start.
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
            // hasMediaEdits and hasMusic use camelCase keys and default to false.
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
            eventProperties.put("duration-watched", durationWatched)
            eventProperties.put("ltk-id", ltkId)
            eventProperties.put("number-of-loops", numberOfLoops)
            eventProperties.put("profile-name", profileName)
            eventProperties.put("stalls", stalls)
            // Bitrate and watch duration arrive as strings and are stored as given.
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
            // Only view attributes are sent; videoMuteUnmute logs the same names with event-source
            // added.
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
        val eventProperties = JSONObject()
        try {
            // basicAttributes runs first, so the referrer and root-referrer arguments below
            // replace its values.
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
        // Shares "/page/single-ltk" with selectLtk, with a different set of keys.
        Eventing.logEvent("/page/single-ltk", eventProperties)

        return Pair("/page/single-ltk", eventProperties)
    }

    fun returnJSONObject(eventObject: List<Pair<String, Any>>): JSONObject {
        val eventJsonObject = JSONObject()
        eventObject.forEach {
            // Pairs are put in order, so a repeated key keeps the last value: [("a", 1), ("a", 2)]
            // gives a = 2. There is no try here, so a JSONException reaches the caller.
            eventJsonObject.put(it.first, it.second)
        }
        return eventJsonObject
    }
}
