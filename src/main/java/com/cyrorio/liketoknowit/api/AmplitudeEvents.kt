/*
 * Holds compile-time string constants that serve as event names, mostly slash-separated paths such
 * as "/page/login", plus a few bare hyphenated words. There are no methods and no mutable state,
 * so nothing has to be called or set up before a value is read. Some values are assembled with
 * string templates from other constants in the object, so editing a prefix moves every value built
 * from it. Several different names hold exactly the same string, and a receiver sees only the
 * string, so those names cannot be told apart once a value is used.
 */
package com.cyrorio.liketoknowit.api

/**
 * A singleton with only const val members. Each use is inlined into the caller's bytecode as a
 * literal, so code that reads a value must be recompiled before it sees a changed string.
 */
object AmplitudeEvents {

    /**
     * Shared prefix for the onboarding family. Templates that use it are resolved at compile time,
     * which is allowed because ONBOARD is itself a const.
     */
    const val ONBOARD = "/onboard"
    /**
     * Expands to "/onboard/start". ONBOARD_FINISH below ends in "complete", not "finish", so
     * search by value rather than by name when matching logs.
     */
    const val ONBOARD_START = "$ONBOARD/start"
    const val ONBOARD_RESUME = "$ONBOARD/resume"
    const val ONBOARD_FINISH = "$ONBOARD/complete"
    const val ONBOARD_AGE_SUBMIT = "$ONBOARD/age/submit"
    const val ONBOARD_CATEGORIES_SUBMIT = "$ONBOARD/categories/submit"
    /**
     * Begins with "/page/" and is not built from ONBOARD, so changing ONBOARD leaves this value
     * untouched.
     */
    const val ONBOARD_ALERT = "/page/onboard-alert"
    /**
     * Carries no leading slash, so it is a different string from ONBOARD_AUTH_START_PAGE on the
     * next line, not just a shorter form of it.
     */
    const val ONBOARD_AUTH_START = "onboard-auth-start"
    const val ONBOARD_AUTH_START_PAGE = "/page/onboard-auth-start"
    /**
     * Yields "/onboard/page/age". This differs from PAGE_AGE ("/page/age"), so onboarding and
     * non-onboarding views of the same screen stay separate values.
     */
    const val ONBOARD_PAGE_AGE = "$ONBOARD/page/age"
    const val ONBOARD_PAGE_CATEGORIES = "$ONBOARD/page/categories"
    const val ONBOARD_PAGE_INFLUENCERS_SEARCH = "$ONBOARD/page/infuencers"
    const val ONBOARD_PAGE_DISCOVER_SEARCH = "$ONBOARD/page/discover"
    const val ONBOARD_PAGE_PERMISSIONS = "$ONBOARD/page/permissions"
    /**
     * Written out in full without ONBOARD, so these two values are independent of the onboarding
     * prefix.
     */
    const val PAGE_AGE = "/page/age"
    const val PAGE_CATEGORIES = "/page/categories"
    /**
     * SIGNUP_PAGE and LOGIN_PAGE hold the same strings as SKIPPABLE_AUTH_PAGE_SIGNUP and
     * SKIPPABLE_AUTH_PAGE_LOGIN.
     */
    const val SIGNUP_PAGE = "/page/signup"
    const val LOGIN_PAGE = "/page/login"

    /**
     * Each permission step has a show/complete/confirmskip triple built on ONBOARD. For example,
     * NOTIFICATION_PERMISSIONS_SKIP becomes "/onboard/notificationpermission/confirmskip".
     */
    const val NOTIFICATION_PERMISSIONS_SHOW = "$ONBOARD/notificationpermission/show"
    const val NOTIFICATION_PERMISSIONS_COMPLETE = "$ONBOARD/notificationpermission/complete"
    const val NOTIFICATION_PERMISSIONS_SKIP = "$ONBOARD/notificationpermission/confirmskip"

    const val PHOTOS_PERMISSIONS_SHOW = "$ONBOARD/photospermission/show"
    const val PHOTOS_PERMISSIONS_COMPLETE = "$ONBOARD/photospermission/complete"
    const val PHOTOS_PERMISSIONS_SKIP = "$ONBOARD/photospermission/confirmskip"

    const val SCREENSHOT_TUTORIAL_SHOW = "$ONBOARD/screenshottutorial/show"
    const val SCREENSHOT_TUTORIAL_COMPLETE = "$ONBOARD/screenshottutorial/complete"


    /**
     * Both values sit under "/notification/local/", so a prefix match on that path picks up
     * exactly this pair.
     */
    const val NOTIFICATION_TAPPED = "/notification/local/tapped"
    const val NOTIFICATION_SENT = "/notification/local/sent"

    /**
     * Same string as GLOBAL_SEARCH_ZERO_PLUS_RESULTS.
     */
    const val LTK_SEARCH_RESULTS = "/page/ltk-search-results"
    const val HASHTAGS_LIST = "/page/hashtag-list"
    const val HASHTAG_LTKS = "/page/hashtag-ltks"

    const val GDPR_ACCEPT_POLICIES = "/page/accept-policies"

    const val FEEDBACK_COMPLETE_EVENT = "/prompt/feedback/complete"
    const val FEEDBACK_SHOW_EVENT = "/prompt/feedback/show"

    const val SCREENSHOT_MATCHED = "/screenshot/match"
    const val SCREENSHOT_DETECTED = "/screenshot/detected"

    const val PROMPT_TOKEN_REFRESH_START = "/prompt/tokenrefresh/start"
    const val PROMPT_TOKEN_REFRESH_CONFIRM = "/prompt/tokenrefresh/confirm"
    const val PROMPT_TOKEN_REFRESH_CANCEL = "/prompt/tokenrefresh/cancel"

    const val TOKEN_REFRESH_START = "/tokenrefresh/start"
    const val TOKEN_REFRESH_SUCCESS = "/tokenrefresh/success"
    const val TOKEN_REFRESH_FAIL = "/tokenrefresh/fail"

    /**
     * Has no leading slash, so it does not share the "/unfollow/" prefix used by
     * PUBLISHER_UNFOLLOW_START and PUBLISHER_UNFOLLOW_CONFIRM.
     */
    const val UNFOLLOW_MODAL_CANCEL = "unfollow/cancel"
    const val UNFOLLOW_MODAL_DISPLAYED = "/page/uialert-controller"

    /**
     * Unlike the path-shaped values around them, these four are single hyphenated words with no
     * slash or segments.
     */
    const val PUB_PUBLISHER = "publisher"
    const val PUB_PUBLISHER_HANDLE = "publisher-handle"
    const val PUB_PUBLISHER_ID = "publisher-id"
    const val PUB_PUBLISH_AVAILABLE = "publish-available"
    const val PUB_PUBLISH_START_EVENT = "/publish/start"

    const val RATING_POSITIVE_EVENT = "/prompt/rating/positive"
    const val RATING_NEGATIVE_EVENT = "/prompt/rating/negative"
    const val RATING_SHOW_EVENT = "/prompt/rating/show"
    const val RATING_CANCEL_EVENT = "/prompt/rating/cancel"

    /**
     * Same string as PRODUCT_CAROUSEL_OPEN, so the two names are indistinguishable by value.
     */
    const val PRODUCT_CARD_OPEN = "/product-modal/open"
    /**
     * Has no leading slash, unlike PRODUCT_CARD_ACTIVATE and PRODUCT_CARD_RESULTS_COUNT.
     */
    const val PRODUCT_CARD_PIVOT = "product-card/pivot"
    const val PRODUCT_CARD_ACTIVATE = "/product-card/open/pivot/activate"
    const val PRODUCT_CARD_RESULTS_COUNT = "/product-card/open/pivot/results-count"

    const val PUB_CREATE_POST_CANCEL = "/publish/cancel"
    const val PUB_CREATE_POST_PROGRESS_UPDATED = "/publish/create-post/progress-updated"
    const val PUB_IMAGE_UPLOAD_EDIT = "/publish/image-upload/edit"
    const val PUB_IMAGE_UPLOAD_START = "/publish/image-upload/start"
    const val SCREENSHOT_EVENT = "/application/screenshot"
    const val ZOOM = "/zoom"
    const val RECOMMENDATION_VIEW = "/recommendation/view"
    /**
     * Same string as PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER.
     */
    const val PRODUCT_LINK_OPENED = "/product-browser"
    const val WEB_PAGE_EVENT = "/page/web-page"
    const val PUBLISHER = "/page/publisher"
    const val PUBLISHER_FOLLOWED = "/follow"
    const val TRENDING_PAGE_PAGINATE = "/page/trending/paginate"
    /**
     * DISCOVER_PAGE_PAGINATE and FOLLOWING_PAGE_PAGINATE use a "/scroll/" path, while the
     * trending, recently-joined and for-you paginate values use "/page/.../paginate".
     */
    const val DISCOVER_PAGE_PAGINATE = "/scroll/discover"
    const val RECENTLY_JOINED_PAGE_PAGINATE = "/page/recently-joined/paginate"
    const val SELECT_LTK = "/page/single-ltk"
    const val DISCOVER_TOGGLE_LAYOUT = "/layout-toggle/discover"
    const val FOR_YOU_PAGE_PAGINATE = "/page/for-you/paginate"
    const val FOLLOWING_PAGE_PAGINATE = "/scroll/feed"
    const val FEED_TOGGLE_LAYOUT = "/layout-toggle/feed"
    const val MY_LIKES_TOGGLE_LAYOUT = "/layout-toggle/likes"
    const val PUB_ADD_PRODUCTS_CANCEL = "/publish/add-products/cancel"
    const val PUB_ADD_PRODUCTS_PRODUCT_ADDED = "/publish/add-products/add"
    const val PUB_ADD_PRODUCTS_SAVE = "/publish/add-products/save-products"
    const val PUB_ADD_PRODUCTS_SEARCH_COMPLETE = "/publish/add-products/search/complete"
    const val PUB_ADD_PRODUCTS_SEARCH_START = "/publish/add-products/search/start"
    const val PUB_ADD_PRODUCTS_START = "/publish/add-products/start"
    const val PUB_ADD_CAPTION_CANCEL = "/publish/add-caption/cancel"
    const val PUB_ADD_CAPTION_COMPLETE = "/publish/add-caption/complete"
    const val PUB_ADD_CAPTION_START = "/publish/add-caption/start"
    const val PUB_ADD_CAPTION_EDIT = "/publish/add-caption/edit"
    const val PUB_ADD_CAPTION_ADD_HASHTAG = "/publish/add-caption/add-hashtag"
    const val PUB_POST_CONFIRMATION_SHARE_TARGET = "/publish/post-confirmation/share-target"
    const val PUB_POST_CONFIRMATION_DONE = "/publish/post-confirmation/done"
    const val PUB_POST_IMAGE_OVERLAY_NEXT = "/publish/share-post/next"
    const val PUB_POST_PUBLISH_COMPLETE = "/publish/complete"
    const val PUB_PERFORMANCE_SHARE_TARGET = "/publish/performance/share-target"
    const val PUB_PROMPT_SHARE_POST_CANCEL = "/prompt/publish/share-post/cancel"
    const val PUB_PROMPT_SHARE_POST_YES = "/prompt/publish/share-post/yes"
    /**
     * Equal to PRODUCT_CARD_OPEN. The remaining carousel values share its "/product-modal/"
     * prefix.
     */
    const val PRODUCT_CAROUSEL_OPEN = "/product-modal/open"
    const val PRODUCT_CAROUSEL_DISMISS = "/product-modal/dismiss"
    const val PRODUCT_CAROUSEL_TAP = "/product-modal/page/tap"
    const val PRODUCT_CAROUSEL_SWIPE = "/product-modal/page/swipe"

    /**
     * The favorites product-cell values spell their prefix out literally rather than through
     * PAGE_FAVORITE_PRODUCT_MENU. A change to that constant therefore does not reach the
     * remove-ltk, view-ltk or add-to-list values.
     */
    const val PAGE_FAVORITE_PRODUCTS_PAGINATE = "/page/favorites/products/paginate"
    const val PAGE_FAVORITE_PRODUCT_MENU = "/page/favorites/products/product-cell/kebab-menu"
    const val PAGE_FAVORITE_PRODUCT_MENU_REMOVE_LTK = "/page/favorites/products/product-cell/kebab-menu/remove-ltk"
    const val PAGE_FAVORITE_PRODUCT_PUBLISHER_AVATAR = "/page/favorites/products/product-cell/publisher-avatar"
    const val PAGE_FAVORITE_PRODUCT_PUBLISHER_USERNAME = "/page/favorites/products/product-cell/publisher-handle"
    const val PAGE_FAVORITE_PRODUCT_VIEW_LTK = "/page/favorites/products/product-cell/kebab-menu/view-ltk"
    const val PAGE_FAVORITE_PRODUCTS_MENU_ADD_TO_LIST = "/page/favorites/products/product-cell/kebab-menu/add-to-list"
    /**
     * These two values and the favorite-post/favorite-product values below are top-level paths,
     * not under "/page/favorites". PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER equals
     * PRODUCT_LINK_OPENED.
     */
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER_IMAGE = "/product-browser-image"
    const val PAGE_FAVORITE_PRODUCT_PRODUCT_BROWSER = "/product-browser"
    const val PAGE_FAVORITE_POST_LIKE = "/favorite-post"
    const val PAGE_FAVORITE_PRODUCT_WISH_FOR = "/favorite-product"

    /**
     * Prefix for the three list-menu values below. For example, PAGE_FAVORITE_MY_LIKES_DELETE_LIST
     * becomes "/page/favorites/my-lists/list-cell/kebab-menu/delete-list".
     */
    const val PAGE_FAVORITE_MY_LIKES_MENU = "/page/favorites/my-lists/list-cell/kebab-menu"
    const val PAGE_FAVORITE_MY_LIKES_SHARE_START = "$PAGE_FAVORITE_MY_LIKES_MENU/share-list/start"
    const val PAGE_FAVORITE_MY_LIKES_SHARE_COMPLETE = "$PAGE_FAVORITE_MY_LIKES_MENU/share-list/complete"
    const val PAGE_FAVORITE_MY_LIKES_DELETE_LIST = "$PAGE_FAVORITE_MY_LIKES_MENU/delete-list"

    const val SHARE_PRODUCT_START = "/share/product/start"

    /**
     * Built on PAGE_FAVORITE_PRODUCT_MENU, giving
     * "/page/favorites/products/product-cell/kebab-menu/share/product/start". SHARE_PRODUCT_START
     * above is the same tail without that prefix.
     */
    const val PAGE_FAVORITE_PRODUCT_SHARE_PRODUCT_START = "$PAGE_FAVORITE_PRODUCT_MENU/share/product/start"

    const val PAGE_SHOPROLL_LOAD_RECOMMENDATIONS_PANEL = "/page/shoproll.-load-recommendations-panel"

    const val PAGE_FAVORITE_POSTS_PAGINATE = "/page/favorites/posts/paginate"

    /**
     * All three share the "/follow-suggestions/" prefix.
     */
    const val FOLLOW_MORE_RECOMMENDATION_PROFILE_TAP = "/follow-suggestions/profile-tap"
    const val FOLLOW_MORE_SHOWN = "/follow-suggestions/activate"
    const val FOLLOW_MORE_RECOMMENDATION_SHOWN = "/follow-suggestions/viewed"

    const val NAVIGATED_TO_APP = "/deeplink"

    const val GLOBAL_SEARCH_RESULTS_INFLUENCER_VISIT = "/search/search-result/influencer-visit"
    const val GLOBAL_SEARCH_RECENT_INFLUENCER_VISIT = "/search/recent/influencer-visit"
    const val GLOBAL_SEARCH_MID_SEARCH_INFLUENCER_VISIT = "/search/mid-search/influencer-visit"
    const val GLOBAL_SEARCH_SUGGESTED_INFLUENCER_VISIT = "/search/suggested/influencer-visit"
    /**
     * Same string as PRODUCT_SEARCH_SEARCH.
     */
    const val GLOBAL_SEARCH_HAS_RESULTS = "/ltk-keyword-search/search"
    /**
     * Same string as LTK_SEARCH_RESULTS.
     */
    const val GLOBAL_SEARCH_ZERO_PLUS_RESULTS = "/page/ltk-search-results"
    const val GLOBAL_SEARCH_MID_SEARCH_INFLUENCER_SEE_ALL = "/search/suggested/influencer-see-all"
    /**
     * GLOBAL_SEARCH_BEGIN, GLOBAL_SEARCH_SELECT_RECENT and GLOBAL_SEARCH_SELECT_BUTTON hold the
     * same strings as PRODUCT_SEARCH_BEGIN, PRODUCT_SEARCH_SELECT_RECENT and
     * PRODUCT_SEARCH_SELECT_BUTTON.
     */
    const val GLOBAL_SEARCH_BEGIN = "/ltk-keyword-search/begin"
    const val GLOBAL_SEARCH_SELECT_RECENT = "/ltk-keyword-search/select/recent"
    const val GLOBAL_SEARCH_SELECT_SUGGESTED = "ltk-keyword-search/select/suggested"
    const val GLOBAL_SEARCH_SELECT_BUTTON = "/ltk-keyword-search/select/button"
    const val GLOBAL_SEARCH_RESULTS_POSTS_TOGGLE = "/search/matching/toggle-posts"
    const val GLOBAL_SEARCH_RESULTS_INFLUENCERS_TOGGLE = "/search/matching/toggle-influencers"

    const val BECAME_ACTIVE_EVENT = "/application/became-active"
    const val ENTER_BACKGROUND_EVENT = "/application/enter-background"

    /**
     * All seven values sit under "/ltk-keyword-search/". Of these, only PRODUCT_SEARCH_SCROLL and
     * PRODUCT_SEARCH_CLEAR have no global-search counterpart.
     */
    const val PRODUCT_SEARCH_BEGIN = "/ltk-keyword-search/begin"
    const val PRODUCT_SEARCH_SEARCH = "/ltk-keyword-search/search"
    const val PRODUCT_SEARCH_SELECT_RECENT = "/ltk-keyword-search/select/recent"
    const val PRODUCT_SEARCH_SELECT_SUGGESTED = "/ltk-keyword-search/select/suggested"
    const val PRODUCT_SEARCH_SELECT_BUTTON = "/ltk-keyword-search/select/button"
    const val PRODUCT_SEARCH_SCROLL = "/ltk-keyword-search/scroll"
    const val PRODUCT_SEARCH_CLEAR = "/ltk-keyword-search/clear"

    /**
     * Same seven suffixes as the PRODUCT_SEARCH group, under the
     * "/publisher-product-keyword-search/" prefix, so none of these equal a PRODUCT_SEARCH value.
     */
    const val PUBLISHER_PRODUCT_SEARCH_BEGIN = "/publisher-product-keyword-search/begin"
    const val PUBLISHER_PRODUCT_SEARCH_SEARCH = "/publisher-product-keyword-search/search"
    const val PUBLISHER_PRODUCT_SEARCH_SELECT_RECENT = "/publisher-product-keyword-search/select/recent"
    const val PUBLISHER_PRODUCT_SEARCH_SELECT_SUGGESTED = "/publisher-product-keyword-search/select/suggested"
    const val PUBLISHER_PRODUCT_SEARCH_SELECT_BUTTON = "/publisher-product-keyword-search/select/button"
    const val PUBLISHER_PRODUCT_SEARCH_SCROLL = "/publisher-product-keyword-search/scroll"
    const val PUBLISHER_PRODUCT_SEARCH_CLEAR = "/publisher-product-keyword-search/clear"

    const val INFLUENCER_SEARCH_VIEW_CLICK_IN = "/ltk-keyword-search-shop/begin"
    const val INFLUENCER_SEARCH_ZERO_RESULTS = "/page/ltk-search-results-shop/zero-results"

    /**
     * Six values under "/publisher-search/". This group has no select/suggested entry.
     */
    const val PUBLISHER_SEARCH_BEGIN = "/publisher-search/begin"
    const val PUBLISHER_SEARCH_SEARCH = "/publisher-search/search"
    const val PUBLISHER_SEARCH_SELECT_RECENT = "/publisher-search/select/recent"
    const val PUBLISHER_SEARCH_SELECT_BUTTON = "/publisher-search/select/button"
    const val PUBLISHER_SEARCH_SCROLL = "/publisher-search/scroll"
    const val PUBLISHER_SEARCH_CLEAR = "/publisher-search/clear"

    const val EMAIL_VALIDATION_PAGE = "/page/email-validation"

    /**
     * These four values have no leading slash. The COUNTRY_INFLUENCER_CAROUSEL values start with
     * "/home/intl-influencer-following/", so the two groups share no prefix.
     */
    const val INFLUENCER_CAROUSEL_OPEN = "home/influencer-following/open"
    const val INFLUENCER_CAROUSEL_LOAD = "home/influencer-following/load"
    const val INFLUENCER_CAROUSEL_FIND_MORE = "home/influencer-following/find-more"
    const val INFLUENCER_CAROUSEL_SEE_ALL = "home/influencer-following/see-all"

    /**
     * SKIPPABLE_AUTH_PAGE_LOGIN and SKIPPABLE_AUTH_PAGE_SIGNUP equal LOGIN_PAGE and SIGNUP_PAGE.
     */
    const val SKIPPABLE_AUTH_PAGE_LOGIN = "/page/login"
    const val SKIPPABLE_AUTH_PAGE_SIGNUP = "/page/signup"
    const val SKIPPABLE_AUTH_PAGE_FORGOT_PASSWORD = "/page/forgot-password"
    const val SKIPPABLE_AUTH_USER_AUTH_DRAWER = "/page/user-auth-drawer"
    const val SKIPPABLE_AUTH_USER_AUTH_LIKES_PROMPT = "/page/user-auth-likes-prompt"
    const val SKIPPABLE_AUTH_USER_AUTH_PROFILE_PROMPT = "/page/user-auth-profile-prompt"
    const val SKIPPABLE_AUTH_USER_AUTH_COLLECTIONS_PROMPT = "/page/user-auth-collections-prompt"

    /**
     * Starts with "/onboard-carousel" written literally, not built from ONBOARD. A prefix match on
     * "/onboard/" does not include these four values.
     */
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SIGN_IN = "/onboard-carousel/sign-in"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_GUEST = "/onboard-carousel/guest"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SIGN_UP = "/onboard-carousel/sign-up"
    const val SKIPPABLE_AUTH_ONBOARD_CAROUSEL_SWIPE = "/onboard-carousel/swipe"

    /**
     * A start/complete pair. There is no separate fail value for this flow.
     */
    const val SKIPPABLE_AUTH_AUTH_WALL_START = "/auth-wall/start"
    const val SKIPPABLE_AUTH_AUTH_WALL_COMPLETE = "/auth-wall/complete"

    // Authentication Onboarding
    const val AUTH_ONBOARD_SIGNUP_START = "/auth/onboard/signup/start"
    /**
     * Signup and login each have start, success and fail values, and reset-password has submit,
     * success and fail. All of them sit under "/auth/onboard/" and are independent of ONBOARD.
     */
    const val AUTH_ONBOARD_SIGNUP_SUCCESS = "/auth/onboard/signup/success"
    const val AUTH_ONBOARD_SIGNUP_FAIL = "/auth/onboard/signup/fail"
    const val AUTH_ONBOARD_LOGIN_START = "/auth/onboard/login/start"
    const val AUTH_ONBOARD_LOGIN_SUCCESS = "/auth/onboard/login/success"
    const val AUTH_ONBOARD_LOGIN_FAIL = "/auth/onboard/login/fail"
    const val AUTH_ONBOARD_RESET_PASSWORD_SUBMIT = "/auth/onboard/reset-password/submit"
    const val AUTH_ONBOARD_RESET_PASSWORD_SUCCESS = "/auth/onboard/reset-password/success"
    const val AUTH_ONBOARD_RESET_PASSWORD_FAIL = "/auth/onboard/reset-password/fail"
    const val AUTH_ONBOARD_COMPLETE = "/auth/onboard/complete"
    const val AUTH_ONBOARD_CTA = "/auth/onboard/cta"

    /**
     * Single-segment values; WISH_EVENT and UN_WISH_EVENT are distinct strings.
     */
    const val LIKE_EVENT = "/like"
    const val UN_WISH_EVENT = "/unwish"
    const val WISH_EVENT = "/wish"
    const val LOGOUT_EVENT = "/logout"
    const val LOAD_COMPLETE_EVENT = "/application/load-complete"

    /**
     * Uses the "/unfollow/" prefix with a leading slash, which UNFOLLOW_MODAL_CANCEL does not
     * share.
     */
    const val PUBLISHER_UNFOLLOW_START = "/unfollow/start"
    const val PUBLISHER_UNFOLLOW_CONFIRM = "/unfollow/confirm"

    /**
     * Everything in this group sits under "/autofollow/". The two error values differ only in
     * their last segment, create versus poll.
     */
    const val AUTOFOLLOW_START = "/autofollow/start"
    const val AUTOFOLLOW_PENDING = "/autofollow/pending"
    const val AUTOFOLLOW_COMPLETE = "/autofollow/complete"
    const val AUTOFOLLOW_TIMEOUT = "/autofollow/timeout"
    const val AUTOFOLLOW_ERROR_CREATE = "/autofollow/error/create"
    const val AUTOFOLLOW_ERROR_POLL = "/autofollow/error/poll"
    const val AUTOFOLLOW_CONNECTINSTAGRAM_START = "/autofollow/connectinstagram/start"
    const val AUTOFOLLOW_CONNECTINSTAGRAM_TAP = "/autofollow/connectinstagram/tap"
    const val AUTOFOLLOW_CONNECTINSTAGRAM_SKIP = "/autofollow/connectinstagram/skip"
    const val AUTOFOLLOW_CONNECTINSTAGRAM_COMPLETE = "/autofollow/connectinstagram/complete"

    /**
     * The false-positive values use "/falsepos/", while the two search values use a separate
     * "/fpsearch/" prefix.
     */
    const val FALSEPOS_FORGIVEN = "/falsepos/forgiven"
    const val FALSEPOS_IMAGELOAD = "/falsepos/imageload/error"
    const val FALSEPOS_MATCH = "/falsepos/match"
    const val FALSEPOS_ABANDON = "/falsepos/abandon"
    const val FALSEPOS_REJECT = "/falsepos/reject"
    const val FALSEPOS_START = "/falsepos/start"
    const val FPSEARCH_COMPLETE = "/fpsearch/complete"
    const val FPSEARCH_START = "/fpsearch/start"

    /**
     * Every action-sheet value sits under "/wish-collection/action-sheet/".
     */
    const val WISH_COLLECTION_ACTION_SHEET_ADD_WISHES = "/wish-collection/action-sheet/add-wishes"
    const val WISH_COLLECTION_ACTION_SHEET_CANCEL = "/wish-collection/action-sheet/cancel"
    const val WISH_COLLECTION_ACTION_SHEET_EDIT_NAME = "/wish-collection/action-sheet/edit-name"
    const val WISH_COLLECTION_ACTION_SHEET_PRESENT = "/wish-collection/action-sheet/present"
    const val WISH_COLLECTION_ACTION_SHEET_DELETE = "/wish-collection/action-sheet/delete"

    const val WISH_COLLECTION_ADD_WISHES_SCROLL = "/wish-collection/add-wishes/scroll"
    const val WISH_COLLECTION_ADD_WISH = "/wish-collection/add-wish"

    const val WISH_COLLECTION_CREATE = "/wish-collection/create"
    const val WISH_COLLECTION_CREATE_INLINE_CELL = "/wish-collection/create/inline-cell"
    const val WISH_COLLECTION_CREATE_NAV_BAR = "/wish-collection/create/nav-bar"
    const val WISH_COLLECTION_CREATE_SELECT_SUGGESTED_NAME = "/wish-collection/create/select-suggested-name"

    const val WISH_COLLECTION_DELETE_PAGE_DELETE = "/wish-collection/delete-page/delete"

    const val WISH_COLLECTION_EDIT_COLLECTION_SCROLL = "/wish-collection/edit-collection/scroll"

    const val WISH_COLLECTION_EMPTY_VIEW_BUTTON_ADD_WISHES = "/wish-collection/empty-view-button/add-wishes"

    /**
     * Lies outside the "/wish-collection/" prefix, so a prefix match on that path misses it.
     */
    const val WISH_COLLECTION_GET_SHARE_METADATA = "/page/uiactivity"

    const val WISH_COLLECTION_NEW_COLLECTION_ADD_WISHES = "/wish-collection/new-collection/add-wishes"

    /**
     * WISH_COLLECTION_SHARED_WITH_MODAL and WISH_COLLECTION_SHARE_ICON_SELECTED are both
     * "/share/collection/start", so those two names cannot be told apart by value.
     */
    const val WISH_COLLECTION_SHARED_SUCCESS = "/share/collection/complete"
    const val WISH_COLLECTION_SHARED_WITH_MODAL = "/share/collection/start"

    const val WISH_COLLECTION_SHARE_ICON_SELECTED = "/share/collection/start"

    /**
     * Starts with a leading slash and the "intl" path, so it never equals the INFLUENCER_CAROUSEL
     * values.
     */
    const val COUNTRY_INFLUENCER_CAROUSEL_OPEN = "/home/intl-influencer-following/open"
    const val COUNTRY_INFLUENCER_CAROUSEL_LOAD = "/home/intl-influencer-following/load"
    const val COUNTRY_INFLUENCER_CAROUSEL_FIND_MORE = "/home/intl-influencer-following/find-more"

    /**
     * Bare hyphenated words with no slash, like the PUB_PUBLISHER group.
     */
    const val EVER_SEEN_PRICE_DROP = "ever-seen-price-drop"
    const val FAVORITES_LOADED = "favorites-loaded"

    /**
     * Spells "/onboard" literally rather than using ONBOARD. Today the value equals
     * "$ONBOARD/force-password-create/start", but a change to ONBOARD would not carry over to
     * these five.
     */
    const val FORCE_PASSWORD_CREATE_START = "/onboard/force-password-create/start"
    const val FORCE_PASSWORD_CREATE_FAIL = "/onboard/force-password-create/fail"
    const val FORCE_PASSWORD_CREATE_SUBMIT = "/onboard/force-password-create/submit"
    const val FORCE_PASSWORD_CREATE_SUCCESS = "/onboard/force-password-create/success"
    const val FORCE_PASSWORD_CREATE_COMPLETE = "/onboard/force-password-create/complete"
}
