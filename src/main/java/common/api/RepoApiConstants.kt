/*
 * Holds the relative endpoint strings that the API layer joins to a base URL to reach each backend
 * route. They come in several shapes: bare segments ending in "/" for an id or further path to
 * follow, paths beginning with "/", templates with brace placeholders such as {userId} that
 * callers must fill in, and dotted service-and-method names. Several names hold the very same
 * string, so changing one value leaves its twins untouched.
 */
package common.api

/**
 * Every member is a compile-time const, so each use site gets the literal copied in, and a changed
 * value reaches only code that is rebuilt.
 */
object RepoApiConstants {
    /**
     * Unlike the login and user paths below, this has no leading "/" and ends with one, so the
     * caller supplies whatever follows it.
     */
    const val CREATOR_ACCOUNT_SERVICE_PATH = "accounts/"

    const val SIGN_UP_PATH = "/api/signup/ltk/"

    const val SIGNED_POLICIES_PATH = "/api/ltk/v2/signed_policies/"

    const val REQUEST_ACCOUNT_DELETE_PATH = "/data_requests/"

    const val LOGIN_PATH = "/api/login/"
    const val GET_USER_INFO_PATH = "/api/users/me/"
    const val UPDATE_PASSWORD_PATH = "/api/users/me/password/"
    /**
     * Identical to GET_USER_INFO_PATH, so both constants resolve to the same route.
     */
    const val UPDATE_EMAIL_PATH = "/api/users/me/"
    const val AUTH_TOKEN_PATH = "/token/"

    const val FORGOT_PASSWORD_PATH = "/api/password/request/ltk/"

    const val NOTIFICATIONS_LANDING_PAGE = "notifications/v2/landing_pages"

    const val SETTINGS_PATH = "settings/"

    /**
     * Names a service and one of its methods rather than a resource path; the classification paths
     * further down have the same shape.
     */
    const val INTEREST_TRANSLATIONS_PATH = "translations.v1.TranslationService/TranslateInterests"

    ////
    //// START SocialGraphRepository
    ////

    const val BRAND_USER_PROFILES = "ltk/v1/consumer_profiles"

    /**
     * {accountId} is a literal placeholder that nothing here replaces; if the caller does not
     * substitute it, the braces stay in the URL.
     */
    const val BRAND_ADVERTISERS_PATH = "v1/public/account/{accountId}/advertisers"

    /**
     * Ends in "/" so a slug can be appended, whereas BRAND_PROFILE_ID_PATH on the same prefix ends
     * in "search" and is complete as it stands.
     */
    const val BRAND_PROFILE_SLUG_PATH = "v2/public/profiles/"

    const val BRAND_PROFILE_ID_PATH = "v2/public/profiles/search"

    const val BRAND_DISCOVERY_PROFILE_PATH = "v1/discovery/brand/{brandId}/profile"

    const val BRAND_POSTS_PATH = "v2/public/profiles/{brandId}/posts"

    const val BRAND_FETCH_POSTS = "ltk/v1/posts/"

    const val BRAND_SEARCH_BRANDS = "consumer_search/v1/search/brand-profile"

    const val COMMENTING_USER_PATH = "ltk/commenting/v1/user"

    const val COMMENTING_USER_CHECK_PATH = "ltk/commenting/v1/user/check"

    //
    // START BrandFollow
    //

    const val BRAND_FETCH_FOLLOWED_BRANDS = "ltk/v1/connections/user/{userId}/follows"

    /**
     * Differs from BRAND_FETCH_FOLLOWED_BRANDS only by the "find/" segment after "connections/".
     */
    const val BRAND_FETCH_FOLLOWED_BRANDS_STATUS = "ltk/v1/connections/find/user/{userId}/follows"

    const val BRAND_FETCH_FOLLOWERS_CONSUMER = "ltk/v2/followers/{userId}"

    const val BRAND_FETCH_FOLLOWING_CONSUMER = "ltk/v2/follows/{userId}"

    const val BRAND_FOLLOWER_SAMPLE = "ltk/v1/connections/brand/{brandId}/follows/sample"

    /**
     * Holds the same template as BRAND_FETCH_FOLLOWED_BRANDS, BRAND_FOLLOW_CONSUMERS and
     * CONSUMER_CONNECTIONS_USER_FOLLOWS.
     */
    const val BRAND_FOLLOW_BRANDS = "ltk/v1/connections/user/{userId}/follows"

    const val BRAND_FOLLOW_CONSUMERS = "ltk/v1/connections/user/{userId}/follows"

    /**
     * Neither unfollow path has a placeholder, so no id is carried in the path.
     */
    const val BRAND_UNFOLLOW_BRANDS = "ltk/v1/connections/brand/follows"

    const val BRAND_UNFOLLOW_CONSUMERS = "ltk/v1/connections/user/follows"

    //
    // END BrandFollow
    //

    ////
    //// END SocialGraphRepository
    ////

    //
    // START CreatorProfile codes
    //
    const val CONSUMER_PROFILES_V3_PATH = "ltk/v3/consumer_profiles/"

    /**
     * Split over two lines only for length; the value is one template with a {postId} placeholder.
     */
    const val CONSUMER_CONNECTIONS_POST_LIKES_SAMPLE =
        "ltk/v1/connections/post/{postId}/likes/sample"

    const val CONSUMER_CONNECTIONS_USER_FOLLOWS = "ltk/v1/connections/user/{userId}/follows"

    const val CREATOR_FOLLOWER_SAMPLE = "ltk/v1/connections/creator_profile/{id}/follows/sample"

    const val CARTS_PATH = "carts/"

    const val WISHLIST_PATH = "wishes/"

    const val WISH_LISTS_PATH = "wish_collections/"

    const val LIKES_PATH = "likes/"

    const val FOLLOWS_PATH = "follows/"

    const val PRODUCTS_PATH = "products/"

    const val PRODUCT_DETAILS_PATH = "product_details/"

    const val POSTS_PATH = "posts/"

    const val PROFILES_PATH = "profiles/"

    const val CART_ITEMS_PATH = "cart_items/"

    /**
     * The same words as CREATOR_ANALYTICS_POST_STATS_LIFETIME but without the trailing "/", and
     * POST_STATS_PATH puts "public/" in front, so the three are not interchangeable.
     */
    const val POSTS_STATS_PATH = "post_stats/lifetime"

    const val SHOP_STAT = "shop_stats/"

    const val SHORT_LINKS_PATH = "short_links/"

    const val SUBSCRIBE_PATH = "follower-service/v2/subscription/"

    //
    // END CreatorProfile codes
    //

    // Global Search Service
    const val SEARCH_SERVICE_GLOBAL_PATH = "search/global/"

    const val SEARCH_SERVICE_POSTS_PATH = "search/post/"

    const val SEARCH_SERVICE_SHOP_PATH = "search/shop"

    /**
     * Search uses this as a prefix with the profile id placed directly after it and a sub-path
     * after that; for example, profile "abc" gives
     * "consumer_search/v1/creator-shop/profiles/abc/search/ids".
     */
    const val CREATOR_SEARCH_SERVICE_POSTS_PATH = "consumer_search/v1/creator-shop/profiles/"

    /**
     * Starts with "/" because it follows the profile id, and the only separator before that id is
     * the one that ends the prefix.
     */
    const val CREATOR_SEARCH_SERVICE_POSTS_SUB_PATH = "/search/ids"

    /**
     * The consumer-wide form of the creator search route; it ends in "search/ids" with no profile
     * segment.
     */
    const val CONSUMER_SEARCH_SERVICE_POSTS_PATH = "consumer_search/v1/search/ids"

    // For fetching facets, the end point ends in 'facets' instead of 'ids'
    const val CREATOR_SEARCH_FACETS_SERVICE_POSTS_SUB_PATH = "/search/facets"

    // Presentation Service
    const val PRESENTATION_SERVICE_MODULE = "presentation/modules/"

    // Activities Microservice
    const val ACTIVITIES_POSTS_TRENDING_PATH = "activities/posts/%feedType/%feedId/"

    /**
     * Has no trailing "/", unlike the profile, user and hashtag activity paths around it, which
     * expect an id, slug or hashtag appended.
     */
    const val ACTIVITIES_DAILY_DROPS_PATH = "activities/counts/user"

    /**
     * Search appends the profile id straight after the trailing "/", as in
     * "activities/posts/profile/" + "123".
     */
    const val ACTIVITIES_DAILY_DROPS_FOR_PROFILE_PATH =
        "activities/posts/profile/"  // append the profile id

    const val ACTIVITIES_FOR_USER_PATH = "activities/posts/user/" // add {slug}

    const val ACTIVITIES_LTKS_PATH = "activities/posts/hashtag/" // add {hashtag}

    // Ad Service
    const val REDIRECT_STATUS_TRACKING_PATH = "link/redirect_status"

    // Analytics Services
    const val RECOMMENDATIONS_CONSUMER_ENGAGEMENTS_PATH = "recommendations/consumer/engagements"

    const val NEW_SCHEME_DEEPLINK_TRACKING_PATH = "click/link"

    const val NEW_SCHEME_DEEPLINK_V2_LINK_SOURCES_TRACKING_PATH = "link/sources/"

    // Creator ANALYTICS endpoints
    const val CREATOR_ANALYTICS_DAILY_STATS = "daily_stats/"

    const val CREATOR_ANALYTICS_TOP_POSTS = "top_posts/"

    const val CREATOR_ANALYTICS_TOP_PRODUCTS = "top_products/"

    const val CREATOR_ANALYTICS_POST_STATS_LIFETIME = "post_stats/lifetime/"

    const val CREATOR_ANALYTICS_POST_STATS_PRODUCTS = "post_stats/products/"

    const val CREATOR_ANALYTICS_PERFORMANCE_STATS = "performance_stats/"

    const val CREATOR_ANALYTICS_PRODUCT_STATS = "product_stats/"

    const val CREATOR_ANALYTICS_REVENUE_STATS = "revenue_stats/"

    const val CREATOR_ANALYTICS_COLLABORATION_EARNINGS_SUMMARY = "collaboration_earnings_summary/"

    const val CREATOR_ANALYTICS_PRODUCTS_SOLD_DAILY = "products_sold/daily/"

    const val CREATOR_ANALYTICS_ADVERTISER = "advertiser/"

    const val DEEPLINK_TRACKING_PATH = "deeplinks/"

    const val RETAILER_PRODUCT_LINKS_DEEPLINK_TRACKING_PATH = "retailer_product_links/"

    //Banditware Service
    const val BANDIT_RECOMMENDATIONS_PATH = "recommendations/posts"

    const val RECOMMENDATION_INTERACTION_PATH = "recommendation_interactions/"

    // Follower Statistics
    const val FOLLOWERS_STATISTICS_PATH = "followers_statistics/"

    // Post Stats
    const val POST_STATS_PATH = "public/post_stats/lifetime"

    // Posts Statistics
    const val POSTS_STATISTICS_PATH = "post_counts"

    const val POSTS_PATH_ACTIVITIES = "activities/posts/"

    // Sales
    const val GET_SALES = "sales/"

    // Recently Viewed Products
    const val RECENTLY_VIEWED_PATH = "recent_products/"

    // GET V3 gift guides
    const val GET_GIFT_GUIDES_V3 = "activities/giftguides"

    // GET V3 gift guides by categories
    const val GET_GIFT_GUIDES_BY_CATEGORIES = "activities/giftguides/"

    /**
     * Equal to SEARCH_SERVICE_SHOP_PATH plus a trailing "/", so the two build different URLs.
     */
    const val TRENDING_SUB_PRODUCTS_PATH = "search/shop/"

    const val DYNAMIC_INTEREST_FIND_FOLLOWING_PATH =
        "ltk/v1/connections/find/user/{userId}/selects/dynamic_interest"

    /**
     * Has two placeholders, {userId} and {connectionType}, and both must be replaced before the
     * request is made.
     */
    const val DYNAMIC_INTEREST_CONNECTION_PATH = "ltk/v1/connections/user/{userId}/{connectionType}/dynamic_interest"

    // Wish Counts
    const val WISH_COUNTS_PATH = "wish_counts/"

    const val INTEREST_FOLLOW_PATH =
        "ltk/v1/connections/user/{userId}/selects/interest"

    const val BRAND_PROFILE_RECOMMENDATIONS_PATH = "recommendations/v3/brands"

    const val LTK_RECENTLY_JOINED_PROFILES_PATH = "recommendations/ltk_post_recommendations/"

    const val LTK_RECOMMENDED_PROFILES_PATH = "recommendations/ltk_profile_recommendations/"

    const val LTK_MATCH_MAKING_PROFILES_PATH = "ltk_profile_recommendations/"

    // Search Posts
    const val SEARCH_REFINEMENTS_PATH = "search/refinements"

    /**
     * Mirrors DYNAMIC_INTEREST_FIND_FOLLOWING_PATH with "interest" in place of "dynamic_interest";
     * INTEREST_FOLLOW_PATH is the same template without "find/".
     */
    const val INTEREST_FIND_FOLLOWING_PATH =
        "ltk/v1/connections/find/user/{userId}/selects/interest"

    // Classification services
    const val POST_INTERESTS_CLASSIFICATION_PATH =
        "classification.v2.ClassificationService/ListPostsInterests"
    const val SEARCH_INTERESTS_PATH =
        "classification.v2.ClassificationService/SearchInterests"

    const val DEAL_CAROUSELS_PATH = "deal_carousels"
    const val DEAL_PRODUCTS_PATH = "deal_products"

    const val INTEREST_RECOMMENDATIONS_PATH = "recommendations/v3/interests"
    const val INTEREST_GROUPED_RECOMMENDATIONS_PATH = "recommendations/v3/grouped_interests"
    const val SEARCH_SUGGESTIONS_PATH = "suggestions/global"
    const val SEARCH_ASSIST_SERVICE_REQUEST_PATH = "/autocomplete"
}
