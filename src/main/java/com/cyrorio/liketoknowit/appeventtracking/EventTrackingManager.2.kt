package com.cyrorio.liketoknowit.appeventtracking

import com.cyrorio.liketoknowit.utilities.ResourceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Holds the event-tracking key constants and the event-blocking state in one app-wide singleton,
 * so every caller shares the same flags and coroutine scope.
 */
object EventTrackingManager : KoinComponent {
 /**
  * Resolved lazily through Koin on first access, so the Koin module that provides ResourceManager
  * must be started before this property is first read.
  */
 private val resourceManager: ResourceManager by inject()

 //Page Names
 const val PAGE_NAME_HOME = "home"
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
  * Some keys share one string under different constant names, for example PUBLISHER_ID and
  * PROPERTY_PUBLISHER_ID. Either name writes to the same property key.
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
 /**
  * PRODUCT_CARD_TYPE further down also resolves to "type", so both names address the same
  * property.
  */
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
 const val PAGE_ROOT_PREFIX = "/page/"
 const val PUB_DRAWER_EVENT = "/drawer/publish/added-products"
 /**
  * Built from PUB_DRAWER_EVENT at compile time, so this resolves to
  * "/drawer/publish/added-products/edit". Changing the base path moves the edit, cancel and remove
  * paths with it.
  */
 const val PUB_DRAWER_EDIT = "${PUB_DRAWER_EVENT}/edit"
 /**
  * Resolves to "/drawer/publish/added-products/edit/cancel".
  */
 const val PUB_DRAWER_EDIT_CANCEL = "${PUB_DRAWER_EDIT}/cancel"
 /**
  * Resolves to "/drawer/publish/added-products/edit/remove".
  */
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
  * The SupervisorJob keeps one failed child, such as a block-events job, from cancelling the whole
  * scope, so later launches still run. Dispatchers.IO keeps that work off the main thread.
  */
 val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

 /**
  * Reset to true whenever blocking is switched off, and when blocking is switched on from the off
  * state.
  */
 var allowEventGateOpen = true

 /**
  * Raw backing flag written by the blockEvents setter. It is public, so assigning it directly
  * skips the job cancel and restart and the gate reset done there.
  */
 var _blockEvents = false
 /**
  * Reads and writes are not symmetric. The getter reports !allow, while the setter writes
  * _blockEvents, so a value that was just set is not necessarily what a read returns.
  */
 var blockEvents: Boolean
  get() = !allow
  set(value) {
   // Captured before the overwrite so the false-to-true transition below can be detected.
   val wasBlockingEvents = _blockEvents
   Timber.d("blockEvents: canceling any prev job")
   // At most one block-events job runs at a time. Any earlier job is cancelled before the flag
   // changes, including when the new value is the same as the old one.
   blockEventsJob?.cancel()
   Timber.d("blockEvents: SET _blockEvents = $value")
   // Written after the cancel, so a job that is being cancelled never sees the new value as its
   // own start.
   _blockEvents = value

   // Setting true restarts blockEventsWork every time, even when blocking was already on. Only the
   // gate reset depends on the transition.
   if (_blockEvents) {
    // don't reset the eventGate for every value change. Only when going from
    // false to true.
    if (wasBlockingEvents == false) {
     // Repeated true assignments leave the gate as the running work left it. Only the first true
     // after a false reopens it.
     allowEventGateOpen = true
    }

    // start the block-events job
    blockEventsJob = scope.launch {
     blockEventsWork()
    }

   } else {
    // Turning blocking off always reopens the gate. The cancelled job is not replaced, so no
    // block-events work runs while the flag is false.
    allowEventGateOpen = true
   }
  }

 /**
  * Null until blocking is first set to true. After a false assignment it still holds the cancelled
  * job rather than null.
  */
 var blockEventsJob: Job? = null
}
