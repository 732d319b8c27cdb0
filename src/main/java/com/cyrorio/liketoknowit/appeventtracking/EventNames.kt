/*
 * Holds the text labels for analytics events, screen paths and a few property keys, gathered in
 * one singleton object so that callers refer to a symbol rather than retyping the text. Every
 * member is a const val String, so the compiler inlines each value into the code that reads it.
 * The object keeps no runtime state and needs no setup or call order. Most values are
 * slash-separated paths, but some are bare hyphenated words, one group uses key=value text and the
 * AppsFlyer group uses underscore keys. Several constants hold identical values, so code that
 * compares these strings cannot tell those names apart.
 */
package com.cyrorio.liketoknowit.appeventtracking

/**
 * The block comments below only group the constants for reading. All members share one flat
 * namespace, so each name must be unique across the whole object, even though some values repeat.
 */
object EventNames {
    /**
     * These are three separate video-start values. The first two are single-segment paths and
     * VIDEO_START has two segments, so each is a distinct string, and a receiver matching one of
     * them does not match the others.
     */
    const val INITIAL_VIDEO_START = "/initial-video-start"
    const val SUBSEQUENT_VIDEO_START = "/subsequent-video-start"
    const val VIDEO_START = "/video/start"
    const val VIDEO_STOP = "/video/stop"
    const val VIDEO_MUTE = "/video/mute"
    const val VIDEO_UNMUTE = "/video/unmute"
    /**
     * Wish, unwish and like are flat one-segment paths, unlike the /page/... screen values further
     * down. The leading slash is part of each value, so "/wish" and "wish" would be different
     * labels.
     */
    const val WISH_EVENT = "/wish"
    const val UN_WISH_EVENT = "/unwish"
    const val LIKE_EVENT = "/like"
    const val DEEPLINK = "/deeplink"
    const val WEB_PAGE_EVENT = "/page/web-page"
    /**
     * This value has no leading slash, which sets it apart from the path-form constants.
     * ONBOARD_AUTH_START_PAGE further down wraps the same words as /page/onboard-auth-start, so
     * the two are different strings.
     */
    const val ONBOARD_AUTH_START = "onboard-auth-start"
    const val LOGOUT_EVENT = "/logout"
    const val ZOOM = "/zoom"
    /**
     * Each feed's paginate path nests under that feed's /page/ path. Example: the for-you value is
     * "/page/for-you" followed by "/paginate".
     */
    const val FOR_YOU_PAGE_PAGINATE = "/page/for-you/paginate"
    const val TRENDING_PAGE_PAGINATE = "/page/trending/paginate"
    const val RECENTLY_JOINED_PAGE_PAGINATE = "/page/recently-joined/paginate"
    const val GEN_CHAT_MESSAGE_SENT = "/gen-chat/message-sent"
    const val FEED_TOGGLE_LAYOUT = "/layout-toggle/feed"
    const val FOR_YOU_TOGGLE_LAYOUT = "/layout-toggle/for-you"
    /**
     * Block and unblock are bare hyphenated words with no slash. ALL_PROFILES_UNBLOCKED and the
     * shopper-profile values below follow the same bare style.
     */
    const val PROFILE_BLOCKED = "profile-blocked"
    const val PROFILE_UNBLOCKED = "profile-unblocked"
    const val COMMENT_FLAG = "flag-comment"
    const val INFLUENCER_ACCOUNT_ANDROID = "influencer-account-android"

    /**
     * Each menu entry appears twice: as a bare word and as a /page/ path built from the same word.
     * For example, "/page/" + "consumer-account" gives MENU_PAGE_AND_CONSUMER. Nothing derives one
     * from the other, so if the word changes, both literals must be edited together.
     */
    const val MENU_CONSUMER_ACCOUNT = "consumer-account"
    const val MENU_PAGE_AND_CONSUMER = "/page/consumer-account"
    const val MENU_INFLUENCER_ACCOUNT = "influencer-account"
    const val MENU_PAGE_AND_INFLUENCER = "/page/influencer-account"
    /**
     * The product-card variant is the plain value with "-on-product-card" appended. The two are
     * still separate literals.
     */
    const val EVER_SEEN_PRICE_DROP_ON_PRODUCT_CARD = "ever-seen-price-drop-on-product-card"
    const val EVER_SEEN_PRICE_DROP = "ever-seen-price-drop"
    /**
     * All three carousel actions start with "/product-modal". PRODUCT_CARD_OPEN in the Product
     * Card group reuses that prefix as "/product-modal/open".
     */
    const val PRODUCT_CAROUSEL_DISMISS = "/product-modal/dismiss"
    const val PRODUCT_CAROUSEL_TAP = "/product-modal/page/tap"
    const val PRODUCT_CAROUSEL_SWIPE = "/product-modal/page/swipe"
    const val SHOP_NOW_DIGITAL_PRODUCT = "/application/shop-now-digital-product"
    const val SEARCH_TAB_CHANGE = "/search/tab-change"
    /**
     * The autofollow, fpsearch and falsepos values each name one stage of their flow as the last
     * path segment, such as start, complete, pending or timeout. Stages sit side by side under one
     * shared prefix per flow.
     */
    const val AUTOFOLLOW_START = "/autofollow/start"
    const val AUTOFOLLOW_COMPLETE = "/autofollow/complete"
    const val FPSEARCH_START = "/fpsearch/start"
    const val FPSEARCH_COMPLETE = "/fpsearch/complete"
    const val AUTOFOLLOW_PENDING = "/autofollow/pending"
    const val AUTOFOLLOW_TIMEOUT = "/autofollow/timeout"
    const val FALSEPOS_START = "/falsepos/start"
    const val FALSEPOS_FORGIVEN = "/falsepos/forgiven"
    const val FALSEPOS_MATCH = "/falsepos/match"
    const val FALSEPOS_REJECT = "/falsepos/reject"
    const val FALSEPOS_ABANDON = "/falsepos/abandon"
    /**
     * Unlike its siblings, this falsepos value is three segments deep, ending in /imageload/error.
     * Code that matches only on the second segment would see "imageload", not "error".
     */
    const val FALSEPOS_IMAGELOAD = "/falsepos/imageload/error"
    /**
     * The two autofollow error values differ only in their last segment, create or poll.
     */
    const val AUTOFOLLOW_ERROR_CREATE = "/autofollow/error/create"
    const val AUTOFOLLOW_ERROR_POLL = "/autofollow/error/poll"
    /**
     * The deal screens use single /page/ paths with a "deals-" prefix, except the main page, which
     * also ends in "-page".
     */
    const val DEAL_MAIN_PAGE_LOAD = "/page/deals-main-page"
    const val DEAL_CREATOR_PAGE_LOAD = "/page/deals-creator"
    const val DEAL_RETAILER_PAGE_LOAD = "/page/deals-retailer"
    /**
     * These search-experience values are bare words without slashes, in the same style as the
     * property-like constants elsewhere in this object.
     */
    const val SEARCH_EXPERIENCE_MATCHING_PRODUCTS = "matching-products-search"
    const val SEARCH_EXPERIENCE_MATCHING_CREATORS = "matching-creators-search"
    const val SEARCH_EXPERIENCE_MATCHING_POSTS = "matching-posts-search"
    /**
     * The gen-chat values share the "/gen-chat" root with GEN_CHAT_MESSAGE_SENT above. Feedback
     * and discover each add one more grouping segment before the action.
     */
    const val GEN_CHAT_FEEDBACK_POSITIVE = "/gen-chat/feedback/positive"
    const val GEN_CHAT_FEEDBACK_NEGATIVE = "/gen-chat/feedback/negative"
    const val GEN_CHAT_LINK_TAPPED = "/gen-chat/link/tap"
    const val GEN_CHAT_SCREEN_VIEW = "/gen-chat/screen-view"
    const val GEN_CHAT_DISCOVER_PROMPT_TAP = "/gen-chat/discover/prompt-tap"
    const val GEN_CHAT_DISCOVER_BANNER_TAP = "/gen-chat/discover/banner-tap"
    const val SEARCH_AI_BREAKER_IMPRESSION = "/search/ai-breaker/impression"
    /**
     * Every product-details action nests under the load path. For example,
     * PAGE_PRODUCT_DETAILS_CHECKOUT is "/page/product-details" followed by "/checkout-start".
     */
    const val PAGE_PRODUCT_DETAILS_LOAD = "/page/product-details"
    const val PAGE_PRODUCT_DETAILS_RETURNS_POLICY = "/page/product-details/view-returns-policy"
    const val PAGE_PRODUCT_DETAILS_SIZE_CHART = "/page/product-details/view-size-chart"
    const val PAGE_PRODUCT_DETAILS_READ_MORE = "/page/product-details/read-more"
    const val PAGE_PRODUCT_DETAILS_SHIPPING_POLICY = "/page/product-details/view-shipping-policy"
    const val PAGE_PRODUCT_DETAILS_CHECKOUT = "/page/product-details/checkout-start"
    const val PAGE_PRODUCT_DETAILS_CANCEL = "/page/product-details/cancel"
    const val CART_DELETED = "/cart-deleted"
    /**
     * This value sits under a different first segment, /rstyle, than the product-details group it
     * follows.
     */
    const val PAGE_PRODUCT_ORDER_CREATED = "/rstyle/order-created"
    const val BOTTOM_NAVIGATION_TAB_CLICKED_EVENT = "/navigation-click"
    const val RECOMMENDATION_VIEW = "/recommendation/view"
    /**
     * This checkout-start value lives under /page/cart-loaded, so it is a different string from
     * PAGE_PRODUCT_DETAILS_CHECKOUT even though both end in checkout-start.
     */
    const val CART_LOADED_CHECKOUT_START = "/page/cart-loaded/checkout-start"
    /**
     * The daily-edit values put the UI element second and the action last. For example, drops-tile
     * pairs tap with impression, and notification does the same.
     */
    const val DAILY_EDIT_STATUS_UNAVAILABLE = "/daily-edit/status/unavailable"
    const val DAILY_EDIT_OPENED = "/daily-edit/opened"
    const val DAILY_EDIT_NOTIFICATION_TAP = "/daily-edit/notification/tap"
    const val DAILY_EDIT_NOTIFICATION_IMPRESSION = "/daily-edit/notification/impression"
    const val DAILY_EDIT_DROPS_TILE_TAP = "/daily-edit/drops-tile/tap"
    const val DAILY_EDIT_DROPS_TILE_IMPRESSION = "/daily-edit/drops-tile/impression"
    const val DAILY_EDIT_DISPLAY_STATE_CHANGED = "/daily-edit/display-state/changed"

    /**
     * The explicit String type here and on later members matches what Kotlin would infer from the
     * literal. Members with and without it behave the same.
     */
    const val BRANDS_SEE_ALL_PAGE_LOAD: String = "/page/brands-see-all"

    /**
     * This is a bare word with no slash, like the other property-style values in this object.
     */
    const val MISSING_USER_EMAIL = "missing-email"

    /* OnBoarding */
    const val PAGE_CATEGORIES: String = "/page/categories"
    /**
     * The plain page paths and the ONBOARD_ versions are distinct strings. "/onboard" +
     * "/page/age" gives ONBOARD_PAGE_AGE, so the onboarding variant is the plain path with that
     * prefix added.
     */
    const val PAGE_AGE: String = "/page/age"

    const val ONBOARD_PAGE_CATEGORIES: String = "/onboard/page/categories"
    const val ONBOARD_PAGE_AGE: String = "/onboard/page/age"
    const val ONBOARD_CATEGORIES_SUBMIT: String = "/onboard/categories/submit"
    const val ONBOARD_AGE_SUBMIT: String = "/onboard/age/submit"

    /* Onboarding Overhaul */
    const val ONBOARDING_OVERHAUL_LAUNCH_SCREEN: String = "/onboarding/launch-screen"
    /**
     * The launch-screen actions nest under ONBOARDING_OVERHAUL_LAUNCH_SCREEN. For example,
     * appending "/login" to it gives this value.
     */
    const val ONBOARDING_OVERHAUL_LAUNCH_SCREEN_LOGIN: String = "/onboarding/launch-screen/login"
    const val ONBOARDING_OVERHAUL_LAUNCH_SCREEN_GET_STARTED: String = "/onboarding/launch-screen/get-started"
    const val ONBOARDING_OVERHAUL_TOS_LINK_SELECTED = "/onboarding/launch-screen/tos"

    const val ONBOARDING_OVERHAUL_CREATOR_FOLLOW: String = "/onboarding/creator-intro/follow"
    const val ONBOARDING_OVERHAUL_CREATOR_INTRO: String = "/onboarding/creator-intro"
    const val ONBOARDING_OVERHAUL_CREATOR_INTRO_VIDEO_PLAY: String = "/onboarding/creator-intro/video-play"
    const val ONBOARDING_OVERHAUL_CREATOR_INTRO_VIDEO_PAUSE: String = "/onboarding/creator-intro/video-pause"
    const val ONBOARDING_OVERHAUL_CREATOR_INTRO_NEXT: String = "/onboarding/creator-intro/next"
    const val ONBOARDING_OVERHAUL_CREATOR_NOT_MY_STYLE: String = "/onboarding/creator-intro/not-my-style"
    /**
     * This property value is a bare hyphenated word. It differs from IN_APP_MATCHMAKING_PAGE_NAME
     * ("creator-intro") by its "onboarding-" prefix.
     */
    const val ONBOARDING_OVERHAUL_CREATOR_INTRO_PROPERTY: String = "onboarding-creator-intro"

    const val ONBOARDING_OVERHAUL_INTEREST_SELECTION: String = "/onboarding/interest-selection"
    const val ONBOARDING_OVERHAUL_INTEREST_CONTINUE: String = "/onboarding/interest-selection/continue"
    const val ONBOARDING_OVERHAUL_INTEREST_SELECT: String = "/onboarding/interest-selection/select"
    const val ONBOARDING_OVERHAUL_INTEREST_DESELECT: String = "/onboarding/interest-selection/deselect"
    const val ONBOARDING_OVERHAUL_INTEREST_SKIP: String = "/onboarding/interest-selection/skip"

    /**
     * ONBOARDING_OVERHAUL_POST_FEED is bare, while its actions are paths. NEXT and
     * ONBOARD_POST_FEED use the onboard-post-feed segment, but SKIP uses post-feed, so the three
     * do not share one prefix.
     */
    const val ONBOARDING_OVERHAUL_POST_FEED: String = "onboarding-post-feed"
    const val ONBOARDING_OVERHAUL_POST_FEED_NEXT: String = "/onboarding/onboard-post-feed/next"
    const val ONBOARDING_OVERHAUL_POST_FEED_SKIP: String = "/onboarding/post-feed/skip"
    /**
     * This value ends in a slash. "/onboarding/onboard-post-feed/" + "next" equals
     * ONBOARDING_OVERHAUL_POST_FEED_NEXT, and it is a different string from the same text without
     * the trailing slash.
     */
    const val ONBOARDING_OVERHAUL_ONBOARD_POST_FEED: String = "/onboarding/onboard-post-feed/"

    /**
     * "/page/signup" is also the value of SIGNUP_PAGE and SKIPPABLE_AUTH_PAGE_SIGNUP, so a
     * receiver cannot tell these three constants apart.
     */
    const val ONBOARDING_OVERHAUL_SIGN_UP: String = "/page/signup"
    /**
     * The four sign-up outcomes share the "/auth/onboard/signup" prefix. The Auth Onboarding group
     * at the end of this object uses the same "/auth/onboard" root for login and reset-password.
     */
    const val ONBOARDING_OVERHAUL_SIGN_UP_SUCCESS: String = "/auth/onboard/signup/success"
    const val ONBOARDING_OVERHAUL_SIGN_UP_START: String = "/auth/onboard/signup/start"
    const val ONBOARDING_OVERHAUL_SIGN_UP_FAIL: String = "/auth/onboard/signup/fail"
    const val ONBOARDING_OVERHAUL_SIGN_UP_CANCEL: String = "/auth/onboard/signup/cancel"

    /**
     * This value ends in a slash. "/onboarding/get-started/" + "skip" equals
     * ONBOARDING_OVERHAUL_GET_STARTED_SKIP.
     */
    const val ONBOARDING_OVERHAUL_GET_STARTED: String = "/onboarding/get-started/"
    const val ONBOARDING_OVERHAUL_GET_STARTED_SKIP: String = "/onboarding/get-started/skip"
    const val ONBOARDING_OVERHAUL_GET_STARTED_MEET_CREATORS: String = "/onboarding/get-started/meet-creators"

    const val ONBOARDING_SIGN_UP_SSO: String = "/onboarding/sign-up-sso"

    /**
     * This is the /page/ path form of the bare ONBOARD_AUTH_START value near the top of the
     * object.
     */
    const val ONBOARD_AUTH_START_PAGE: String = "/page/onboard-auth-start"
    const val ONBOARD: String = "/onboard"
    const val ONBOARD_ALERT: String = "/page/onboard-alert"
    const val UNFOLLOW_MODAL_CANCEL: String = "unfollow/cancel"
    const val UNFOLLOW_MODAL_DISPLAYED: String = "/page/uialert-controller"
    const val ALL_PROFILES_UNBLOCKED: String = "all-profiles-unblocked"
    const val ONBOARD_START: String = "/onboard/start"

    /* App Events */
    const val LOAD_COMPLETE_EVENT: String = "/application/load-complete"
    const val ENTER_BACKGROUND_EVENT: String = "/application/enter-background"
    const val BECAME_ACTIVE_EVENT: String = "/application/became-active"
    /**
     * SCREENSHOT_EVENT ("/application/screenshot") and SCREENSHOT_DETECTED
     * ("/screenshot/detected") are different strings.
     */
    const val SCREENSHOT_EVENT: String = "/application/screenshot"

    /* Collection Shop */
    const val PAGE_CREATOR_COLLECTIONS_EVENT: String = "/page/creator-collection"
    const val PAGE_CREATOR_COLLECTION_DETAILS_EVENT: String = "/page/publisher/view-all-creator-collections"

    const val PAGE_SINGLE_COLLECTIONS_VIEW_ALL_EVENT: String = "/page/creator-collection-details"

    /**
     * This bare value is the last segment of PAGE_SINGLE_COLLECTIONS_VIEW_ALL_EVENT: "/page/" +
     * "creator-collection-details" gives that constant.
     */
    const val CREATOR_COLLECTION_DETAILS_REFERRER: String = "creator-collection-details"

    const val SCREENSHOT_DETECTED: String = "/screenshot/detected"
    const val SCREENSHOT_MATCHED: String = "/screenshot/match"
    const val FIRST_FOLLOW: String = "/first-follow"

    /* Entry */
    const val LOGIN_PAGE: String = "/page/login"
    const val SIGNUP_PAGE: String = "/page/signup"
    const val FORCE_PASSWORD_CREATE_SUBMIT: String = "/onboard/force-password-create/submit"
    const val AUTH0_SIGIL_TOKEN_MIGRATION: String = "/auth/auth0-sigil-token-migration"

    /* Show Detail */
    const val SELECT_LTK: String = "/page/single-ltk"
    /**
     * This value mixes hyphens with an underscore before "page", as does VIEWED_MY_CART_PAGE.
     * String comparison is exact, so the spelling must be kept as written.
     */
    const val VIEWED_SINGLE_MY_CART_PAGE: String = "/viewed-single-my-cart_page"

    /* Publisher sorting and filtering */
    const val SORTING_SHOW_RESULT: String = "/page/publisher/sorting/show-result"
    const val FILTERING_SHOW_RESULT: String = "/page/publisher/filtering/show-result"
    const val SORTING: String = "/page/publisher/sorting"
    const val FILTERING: String = "/page/publisher/filtering"

    /* Deeplink */
    const val DEEPLINK_OPENED: String = "/deeplink/opened"
    const val PARTNER_ATTRIBUTION: String = "/partner-attribution"
    const val CREATOR_VIDEO_FEED_START: String = "/page/creator-video-feed"
    const val CREATOR_VIDEO_FEED_CLOSED: String = "/page/creator-video-feed/closed"
    const val FULL_BLEED_VIDEO_START: String = "/page/full-bleed-video"
    const val FULL_BLEED_VIDEO_CLOSED: String = "/page/full-bleed-video/closed"
    const val VIEWED_MY_CART_PAGE: String = "/viewed-my-cart_page"
    const val EMAIL_VALIDATION_PAGE: String = "/page/email-validation"
    /**
     * DEEPLINK_PROPERTY is the bare word, DEEPLINK near the top is "/deeplink", and
     * DEEPLINK_OPENED adds "/opened". These are three distinct strings.
     */
    const val DEEPLINK_PROPERTY: String = "deeplink"

    /* Publisher */
    const val PUB_PUBLISHER = "publisher"
    const val PUB_PUBLISHER_ID = "publisher-id"
    const val PUB_PUBLISH_AVAILABLE = "publish-available"
    const val PUBLISHER_FOLLOWED: String = "/follow"
    const val PAGE_FAVORITE_POSTS_PAGINATE: String = "/page/favorites/posts/paginate"
    const val PUBLISHER_UNFOLLOW_START: String = "/unfollow/start"
    const val PUBLISHER_UNFOLLOW_CONFIRM: String = "/unfollow/confirm"
    const val BRAND_PROFILE_IMPRESSION: String = "/brand-profile-impression"
    const val BRAND_PROFILE_PAGE_LOAD = "/page/brand-page"
    const val HASHTAG_LTKS: String = "/page/hashtag-ltks"
    const val HASHTAGS_LIST: String = "/page/hashtag-list"

    /**
     * These two paginate values use a /scroll root rather than the /page/.../paginate pattern used
     * by the other feeds.
     */
    const val DISCOVER_PAGE_PAGINATE: String = "/scroll/discover"
    const val FOLLOWING_PAGE_PAGINATE: String = "/scroll/feed"
    const val DISCOVER_TAG_CHANGE: String = "/discover/tag-change"
    const val PAGE_SHOPROLL_LOAD_RECOMMENDATIONS_PANEL: String = "/page/shoproll.-load-recommendations-panel"
    const val BRAND_PROFILE_CAROUSEL_APPEARS: String = "/home-feed/brand-profile-carousel"
    const val FOLLOW_MORE_RECOMMENDATION_SHOWN: String = "/follow-suggestions/viewed"
    const val FOLLOW_MORE_RECOMMENDATION_PROFILE_TAP: String = "/follow-suggestions/profile-tap"
    const val FOLLOW_MORE_SHOWN: String = "/follow-suggestions/activate"
    const val DISCOVER_TOGGLE_LAYOUT: String = "/layout-toggle/discover"
    /**
     * The four carousel values share the "home/influencer-following/" prefix, with no leading
     * slash.
     */
    const val INFLUENCER_CAROUSEL_LOAD: String = "home/influencer-following/load"
    const val INFLUENCER_CAROUSEL_OPEN: String = "home/influencer-following/open"
    const val INFLUENCER_CAROUSEL_FIND_MORE: String = "home/influencer-following/find-more"
    const val INFLUENCER_CAROUSEL_SEE_ALL: String = "home/influencer-following/see-all"

    /* Notification Strategy */
    const val NOTIFICATION_PERMISSIONS_COMPLETE: String = "/onboard/notificationpermission/complete"
    const val NOTIFICATION_PERMISSIONS_SHOW: String = "/onboard/notificationpermission/show"
    const val PHOTOS_PERMISSIONS_COMPLETE: String = "/onboard/photospermission/complete"
    const val PHOTOS_PERMISSIONS_SHOW: String = "/onboard/photospermission/show"
    /**
     * Local notifications have sent and tapped values. Remote notifications have only a tapped
     * value, under /notification/remote.
     */
    const val NOTIFICATION_SENT: String = "/notification/local/sent"
    const val NOTIFICATION_TAPPED: String = "/notification/local/tapped"
    const val NOTIFICATION_REMOTE_TAPPED: String = "/notification/remote/tapped"
    const val OPT_IN_CREATOR_NOTIFCATIONS: String = "/coachmark/opt-in-creator-notifs"
    /**
     * The prompt/tokenrefresh values and the bare tokenrefresh values are separate sets with
     * different roots.
     */
    const val PROMPT_TOKEN_REFRESH_START: String = "/prompt/tokenrefresh/start"
    const val PROMPT_TOKEN_REFRESH_CONFIRM: String = "/prompt/tokenrefresh/confirm"
    const val PROMPT_TOKEN_REFRESH_CANCEL: String = "/prompt/tokenrefresh/cancel"
    const val TOKEN_REFRESH_START: String = "/tokenrefresh/start"
    const val TOKEN_REFRESH_FAIL: String = "/tokenrefresh/fail"
    const val TOKEN_REFRESH_SUCCESS: String = "/tokenrefresh/success"
    const val SHARE_PRODUCT_START: String = "/share/product/start"
    const val SHOPPER_PROFILE_REPORTED: String = "shopper-profile-reported"

    /* Favorites */
    const val ADDED_PRODUCT_TO_CART: String = "/added-product-to-cart"
    const val SHOPPER_PROFILE_BLOCKED: String = "shopper-profile-blocked"
    const val FAVORITES_LOADED: String = "favorites-loaded"
    const val PAGE_RECENTLY_VIEWED_PRODUCTS_GRID: String = "/page/recent-products-page"
    const val PAGE_FAVORITE_SORTING_CONTROLLER: String = "/page/favorite-sorting-controller"
    const val PAGE_FAVORITE_POST_LIKE: String = "/favorite-post"

    /**
     * The list-cell kebab-menu actions nest under PAGE_FAVORITE_MY_LIKES_MENU. For example,
     * appending "/delete-list" to it gives PAGE_FAVORITE_MY_LIKES_DELETE_LIST.
     */
    const val PAGE_FAVORITE_MY_LIKES_MENU: String = "/page/favorites/my-lists/list-cell/kebab-menu"
    const val PAGE_FAVORITE_MY_LIKES_SHARE_START: String = "/page/favorites/my-lists/list-cell/kebab-menu/share-list/start"
    const val PAGE_FAVORITE_MY_LIKES_DELETE_LIST: String = "/page/favorites/my-lists/list-cell/kebab-menu/delete-list"
    const val MY_LIKES_TOGGLE_LAYOUT: String = "/layout-toggle/likes"

    /**
     * The product-cell kebab-menu actions nest under this path. Some values below, such as
     * "/product-browser" and "/favorite-product", are flat instead.
     */
    const val PAGE_FAVORITE_PRODUCT_MENU: String = "/page/favorites/products/product-cell/kebab-menu"
    const val PAGE_FAVORITE_PRODUCT_SHARE_PRODUCT_START: String = "/page/favorites/products/product-cell/kebab-menu/share/product/start"
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER: String = "/product-browser"
    const val PAGE_FAVORITE_PRODUCT_VIEW_LTK: String = "/page/favorites/products/product-cell/kebab-menu/view-ltk"
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER_IMAGE: String = "/product-browser-image"
    const val PAGE_FAVORITE_PRODUCT_WISH_FOR: String = "/favorite-product"
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER_MISSING_EVENT_TEST: String = "/product-browser-missing-event-test"
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER_IMAGE_MISSING_EVENT_TEST: String = "/product-browser-image-missing-event-test"
    const val PAGE_FAVORITE_PRODUCTS_MENU_ADD_TO_LIST: String = "/page/favorites/products/product-cell/kebab-menu/add-to-list"
    const val PAGE_FAVORITE_PRODUCT_MENU_REMOVE_LTK: String = "/page/favorites/products/product-cell/kebab-menu/remove-ltk"
    const val PAGE_FAVORITE_PRODUCT_PUBLISHER_AVATAR: String = "/page/favorites/products/product-cell/publisher-avatar"
    const val PAGE_FAVORITE_PRODUCTS_PAGINATE: String = "/page/favorites/products/paginate"
    const val PAGE_FAVORITE_PRODUCT_PUBLISHER_USERNAME: String = "/page/favorites/products/product-cell/publisher-handle"

    /* Product Card */
    const val SINGLE_LTK: String = "/page/single-ltk"
    const val PRODUCT_CARD_PIVOT: String = "product-card/pivot"
    const val PRODUCT_CARD_OPEN: String = "/product-modal/open"
    const val PRODUCT_CARD_ACTIVATE: String = "/product-card/open/pivot/activate"
    const val PRODUCT_CARD_RESULTS_COUNT: String = "/product-card/open/pivot/results-count"
    /**
     * These two values are key=value text rather than paths. They differ only in the part after
     * the hyphen, image or cta.
     */
    const val PRODUCT_CARD_OPEN_IMAGE: String = "type=product-image"
    const val PRODUCT_CARD_OPEN_CTA: String = "type=product-cta"

    /* Inline Rating Prompt */
    const val RATING_SHOW_EVENT: String = "/prompt/rating/show"
    const val RATING_POSITIVE_EVENT: String = "/prompt/rating/positive"
    const val RATING_NEGATIVE_EVENT: String = "/prompt/rating/negative"
    const val RATING_CANCEL_EVENT: String = "/prompt/rating/cancel"

    /* Inline Feedback Prompt */
    const val FEEDBACK_SHOW_EVENT: String = "/prompt/feedback/show"
    const val FEEDBACK_COMPLETE_EVENT: String = "/prompt/feedback/complete"

    /* Wish Collections */
    const val WISH_COLLECTION_CREATE = "/wish-collection/create"
    const val WISH_COLLECTION_CREATE_SELECT_SUGGESTED_NAME = "/wish-collection/create/select-suggested-name"
    const val WISH_COLLECTION_ACTION_SHEET_PRESENT = "/wish-collection/action-sheet/present"
    const val WISH_COLLECTION_ACTION_SHEET_EDIT_NAME = "/wish-collection/action-sheet/edit-name"
    const val WISH_COLLECTION_ACTION_SHEET_DELETE = "/wish-collection/action-sheet/delete"
    const val WISH_COLLECTION_EDIT_COLLECTION_SCROLL = "/wish-collection/edit-collection/scroll"
    const val WISH_COLLECTION_DELETE_PAGE_DELETE = "/wish-collection/delete-page/delete"
    /**
     * Unlike the rest of its group, this value is not under /wish-collection.
     */
    const val WISH_COLLECTION_GET_SHARE_METADATA = "/page/uiactivity"
    const val WISH_COLLECTION_SHARED_WITH_MODAL = "/share/collection/start"
    /**
     * WISH_COLLECTION_SHARED_SUCCESS and COLLECTIONS_SHARED_SUCCESS differ by a single "s" in the
     * middle segment, so they are distinct strings.
     */
    const val WISH_COLLECTION_SHARED_SUCCESS = "/share/collection/complete"
    const val WISH_COLLECTION_EMPTY_VIEW_BUTTON_ADD_WISHES = "/wish-collection/empty-view-button/add-wishes"
    const val COLLECTIONS_SHARED_SUCCESS = "/share/collections/complete"

    /* Shop Tab search */
    const val CREATOR_SHOP_SEARCH_RESULTS: String = "/ltk-keyword-search-shop/search-results"
    const val INFLUENCER_SEARCH_ZERO_RESULTS: String = "/page/ltk-search-results-shop/zero-results"
    const val INFLUENCER_SEARCH_VIEW_CLICK_IN: String = "/ltk-keyword-search-shop/begin"
    const val CREATOR_SHOP_SEARCH_TAP: String = "/search/tap"

    /* Global search */
    const val GLOBAL_SEARCH_ZERO_PLUS_RESULTS: String = "/page/ltk-search-results"
    const val GLOBAL_SEARCH_HAS_RESULTS: String = "/ltk-keyword-search/search"
    const val GLOBAL_SEARCH_BEGIN: String = "/ltk-keyword-search/begin"
    const val GLOBAL_SEARCH_REFINEMENTS_CHIP_CLICKED: String = "/ltk-keyword-search/select/refinement"
    const val GLOBAL_SEARCH_REFINEMENTS_CHIP_LOAD: String = "/ltk-keyword-search/view/refinement"
    const val GLOBAL_SEARCH_SELECT_RECENT: String = "/ltk-keyword-search/select/recent"
    const val GLOBAL_SEARCH_SELECT_SUGGESTED: String = "ltk-keyword-search/select/suggested"
    const val GLOBAL_SEARCH_SELECT_RELATED: String = "ltk-keyword-search/select/related"
    const val GLOBAL_SEARCH_SELECT_BUTTON: String = "/ltk-keyword-search/select/button"
    const val GLOBAL_SEARCH_SUGGESTED_INFLUENCER_VISIT: String = "/search/suggested/influencer-visit"
    const val GLOBAL_SEARCH_MID_SEARCH_INFLUENCER_VISIT: String = "/search/mid-search/influencer-visit"
    const val GLOBAL_SEARCH_MID_SEARCH_INFLUENCER_SEE_ALL: String = "/search/suggested/influencer-see-all"
    const val GLOBAL_SEARCH_RECENT_INFLUENCER_VISIT: String = "/search/recent/influencer-visit"
    const val GLOBAL_SEARCH_RESULTS_INFLUENCER_VISIT: String = "/search/search-result/influencer-visit"
    const val GLOBAL_SEARCH_RESULTS_POSTS_TOGGLE: String = "/search/matching/toggle-posts"
    const val GLOBAL_SEARCH_RESULTS_INFLUENCERS_TOGGLE: String = "/search/matching/toggle-influencers"

    /* Product search */
    const val PRODUCT_SEARCH_BEGIN: String = "/ltk-keyword-search/begin"
    const val PRODUCT_SEARCH_CLEAR: String = "/ltk-keyword-search/clear"
    const val PRODUCT_SEARCH_SCROLL: String = "/ltk-keyword-search/scroll"
    const val PRODUCT_SEARCH_SEARCH: String = "/ltk-keyword-search/search"
    const val PRODUCT_SEARCH_SELECT_BUTTON: String = "/ltk-keyword-search/select/button"
    const val PRODUCT_SEARCH_SELECT_RECENT: String = "/ltk-keyword-search/select/recent"
    const val PRODUCT_SEARCH_SELECT_SUGGESTED: String = "/ltk-keyword-search/select/suggested"
    const val PUBLISHER_PRODUCT_SEARCH_SCROLL: String = "/publisher-product-keyword-search/scroll"
    const val PUBLISHER_SEARCH_SEARCH: String = "/publisher-search/search"

    /* Publishing Ltks related events */
    const val PUB_POST_PUBLISH_COMPLETE: String = "/publish/complete"
    const val PUB_POST_IMAGE_OVERLAY_NEXT: String = "/publish/share-post/next"

    const val PUB_POST_EDIT_UPDATE: String = "/influencer/edit-ltk/update"
    const val PUB_DRAFT_SAVED: String = "/influencer/draft/save"
    const val PUB_POST_SCHEDULE: String = "/influencer/schedule-ltk"
    const val PUB_POST_PUBLISHED: String = "/influencer/publish-ltk"
    const val PUB_POST_SHARE: String = "/publishing/share-post/share"

    /**
     * "/share/complete" is distinct from the collection and collections share-complete values
     * above.
     */
    const val PUB_POST_SHARE_COMPLETE: String = "/share/complete"
    const val PUB_POST_SHARE_COPIED_LINK: String = "/ltk/copied-link"
    const val PUB_POST_SHARE_CONFIRMATION: String = "/page/publish/share-post/confirmation"

    const val PUB_PROMPT_SHARE_POST_CANCEL: String = "/prompt/publish/share-post/cancel"
    const val PUB_PROMPT_SHARE_POST_YES: String = "/prompt/publish/share-post/yes"

    const val PUB_PROMPT_CREATE_SHOP: String = "/prompt/influencer/create-shop"

    /**
     * The create-shop and edit-shop flows each have a page, save and cancel value, with "/discard"
     * nested under cancel.
     */
    const val PUB_PAGE_CREATE_SHOP: String = "/page/influencer/create-shop"
    const val PUB_PAGE_CREATE_SHOP_SAVE: String = "/page/influencer/create-shop/save"
    const val PUB_PAGE_CREATE_SHOP_CANCEL: String = "/page/influencer/create-shop/cancel"
    const val PUB_PAGE_CREATE_SHOP_CANCEL_DISCARD: String = "/page/influencer/create-shop/cancel/discard"

    const val PUB_PAGE_EDIT_SHOP: String = "/page/influencer/edit-shop"
    const val PUB_PAGE_EDIT_SHOP_SAVE: String = "/page/influencer/edit-shop/save"
    const val PUB_PAGE_EDIT_SHOP_CANCEL: String = "/page/influencer/edit-shop/cancel"

    const val PUB_PAGE_EDIT: String = "/page/publisher/edit"
    /**
     * This value nests under PUB_PAGE_EDIT_SHOP_CANCEL, not under PUB_PAGE_EDIT on the line above.
     */
    const val PUB_PAGE_EDIT_SHOP_CANCEL_DISCARD: String = "/page/influencer/edit-shop/cancel/discard"

    const val PUB_POST_CONFIRMATION_SHARE_TARGET: String = "/publish/post-confirmation/share-target"
    const val PUB_POST_CONFIRMATION_DONE: String = "/publish/post-confirmation/done"
    const val PUB_PERFORMANCE_SHARE_TARGET: String = "/publish/performance/share-target"

    const val PUB_IMAGE_UPLOAD_EDIT: String = "/publish/image-upload/edit"

    /**
     * The add-products values share the "/publish/add-products" root, with search nesting one
     * level deeper.
     */
    const val PUB_ADD_PRODUCTS_START: String = "/publish/add-products/start"
    const val PUB_ADD_PRODUCTS_SAVE: String = "/publish/add-products/save-products"
    const val PUB_ADD_PRODUCTS_SEARCH_START: String = "/publish/add-products/search/start"
    const val PUB_ADD_PRODUCTS_SEARCH_COMPLETE: String = "/publish/add-products/search/complete"
    const val PUB_ADD_PRODUCTS_PRODUCT_ADDED: String = "/publish/add-products/add"

    const val PUB_ADD_PRODUCTS_CANCEL: String = "/publish/add-products/cancel"

    const val PUB_ADD_CAPTION_START: String = "/publish/add-caption/start"
    const val PUB_ADD_CAPTION_EDIT: String = "/publish/add-caption/edit"
    const val PUB_ADD_CAPTION_ADD_HASHTAG: String = "/publish/add-caption/add-hashtag"

    const val PUB_ADD_CAPTION_COMPLETE: String = "/publish/add-caption/complete"
    const val PUB_ADD_CAPTION_CANCEL: String = "/publish/add-caption/cancel"
    const val PUB_CREATE_POST_CANCEL: String = "/publish/cancel"
    const val PUB_CREATE_POST_PROGRESS_UPDATED: String = "/publish/create-post/progress-updated"

    /**
     * SORTING and FILTERING extend this path. For example, "/page/publisher" + "/sorting" gives
     * SORTING.
     */
    const val PUBLISHER_EVENT: String = "/page/publisher"
    /**
     * "/page/" + IN_APP_MATCHMAKING_PAGE_NAME gives IN_APP_MATCHMAKING_CREATOR_INTRO. The follow,
     * skip and following values nest one level below that.
     */
    const val IN_APP_MATCHMAKING_PAGE_NAME: String = "creator-intro"
    const val IN_APP_MATCHMAKING_CREATOR_INTRO: String = "/page/creator-intro"
    const val IN_APP_MATCHMAKING_CREATOR_FOLLOW: String = "/page/creator-intro/follow"
    const val IN_APP_MATCHMAKING_CREATOR_SKIP: String = "/page/creator-intro/skip"
    const val IN_APP_MATCHMAKING_FOLLOWING: String = "/page/creator-intro/following"

    /************************************************************************************************************
     * AppsFlyer Events
     ************************************************************************************************************/
    const val APPS_FLYER_REGISTRATION_METHOD = "af_registration_method"
    const val APPS_FLYER_CONVERSION_STATUS = "af_status"
    const val APPS_FLYER_FAVORITE_EVENT = "af_favorite"
    const val APPS_FLYER_RETAILER_EVENT = "af_retailer"

    /************************************************************************************************************
     * Skippable Authentication Events
     *************************************************************************************************************/
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SIGN_UP = "/onboard-carousel/sign-up"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SIGN_IN = "/onboard-carousel/sign-in"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_GUEST = "/onboard-carousel/guest"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SWIPE = "/onboard-carousel/swipe"
    const val SKIPPABLE_AUTH_USER_AUTH_PROFILE_PROMPT = "/page/user-auth-profile-prompt"
    const val SKIPPABLE_AUTH_USER_AUTH_LIKES_PROMPT = "/page/user-auth-likes-prompt"
    const val SKIPPABLE_AUTH_USER_AUTH_COLLECTIONS_PROMPT = "/page/user-auth-collections-prompt"
    const val SKIPPABLE_AUTH_USER_AUTH_DRAWER = "/page/user-auth-drawer"
    const val SKIPPABLE_AUTH_AUTH_WALL_START = "/auth-wall/start"
    const val SKIPPABLE_AUTH_AUTH_WALL_COMPLETE = "/auth-wall/complete"
    /**
     * These two values repeat SIGNUP_PAGE and LOGIN_PAGE exactly.
     */
    const val SKIPPABLE_AUTH_PAGE_SIGNUP = "/page/signup"
    const val SKIPPABLE_AUTH_PAGE_LOGIN = "/page/login"
    const val SKIPPABLE_AUTH_PAGE_FORGOT_PASSWORD = "/page/forgot-password"

    //Auth Onboarding
    const val AUTH_ONBOARD_COMPLETE = "/auth/onboard/complete"
    const val AUTH_ONBOARD_CTA = "/auth/onboard/cta"
    const val AUTH_ONBOARD_LOGIN_START = "/auth/onboard/login/start"
    const val AUTH_ONBOARD_LOGIN_SUCCESS = "/auth/onboard/login/success"
    const val AUTH_ONBOARD_LOGIN_FAIL = "/auth/onboard/login/fail"
    const val AUTH_ONBOARD_LOGIN_CANCEL = "/auth/onboard/login/cancel"

    /**
     * Reset password has submit, success and fail values but no cancel value.
     */
    const val AUTH_ONBOARD_RESET_PASSWORD_SUBMIT = "/auth/onboard/reset-password/submit"
    const val AUTH_ONBOARD_RESET_PASSWORD_SUCCESS = "/auth/onboard/reset-password/success"
    const val AUTH_ONBOARD_RESET_PASSWORD_FAIL = "/auth/onboard/reset-password/fail"
}
