package models.persistentcache

import kotlinx.serialization.Serializable

/**
 * These strings are context names that label cached data, so renaming one likely leaves entries
 * already stored under the old name unreachable.
 */
const val APPLICATION_USER_CONTEXT = "user"
const val APPLICATION_GENERAL_CONTEXT = "general"
/**
 * Cap on list sizes cached under the general context; mirrors the cachedItemsMax default in
 * PersistentCacheApplicationContext.
 */
const val APPLICATION_GENERAL_CONTENT_LIST_LIMIT = 40
/**
 * Used as a prefix rather than a full context name, since it ends with an underscore and needs a
 * suffix appended.
 */
const val APPLICATION_PRESENTATION_SERVICE = "presentation_service_"
const val APPLICATION_PROFILE_CONTEXT = "profiles"
const val APPLICATION_SHOP_CONTEXT = "shop"
const val APPLICATION_LTKS_CONTEXT = "ltks"
const val APPLICATION_POSTS_BY_RANK_CONTEXT = "posts_by_rank"
const val APPLICATION_CART_CONTEXT = "cart"
const val APPLICATION_INTERESTS_CONTEXT = "interests"
const val APPLICATION_SETTINGS_CONTEXT = "settings"
const val APPLICATION_DAILY_DROPS_CONTEXT = "daily_drops"
// Giftguides
const val APPLICATION_GIFTGUIDES_CONTEXT = "gift_guides"
// Activity - daily drops / profile
const val APPLICATION_DAILY_DROPS_FOR_PROFILE_CONTEXT = "daily_drops_for_profile"
// Matchmaker - interests
const val APPLICATION_MATCHMAKING_CONTEXT = "matchmaking"
// Activity -follow
// Consumer Follows Profile
const val APPLICATION_CONSUMER_FOLLOW_CONTEXT = "consumer_follow"
// Consumer follows brands
const val APPLICATION_BRAND_FOLLOW_CONTEXT = "brand_follow"
// Consumer follows LTK
const val APPLICATION_LTK_FOLLOW_CONTEXT = "ltk_follow"
// Consumer follows Product
const val APPLICATION_PRODUCT_FOLLOW_CONTEXT = "product_follow"
// Consumer follows Creator
const val APPLICATION_CREATOR_FOLLOW_CONTEXT = "creator_follow"
// Creator follows profile
const val APPLICATION_PROFILE_FOLLOW_CONTEXT = "profile_follow"
// Products
const val APPLICATION_PRODUCTS_CONTEXT = "products"
// Product Likes
const val APPLICATION_PRODUCT_LIKE_CONTEXT = "product_like"
// Product Wish
const val APPLICATION_PRODUCT_WISH_CONTEXT = "product_wish"
// Brands
const val APPLICATION_BRANDS_CONTEXT = "brands"
// Trending LTKs
const val APPLICATION_LTKS_TRENDING_CONTEXT = "ltks_trending"
// deal
const val APPLICATION_DEAL_CONTEXT = "deal"
// sales
const val APPLICATION_SALES_CONTEXT ="sales"
// post
const val APPLICATION_POST_CONTEXT = "post"
// notification landing pg
const val APPLICATION_NOTIFICATIONS_LANDING_PAGE = "notification_landing_page"
/**
 * Context for content reached through a deeplink rather than normal navigation.
 */
const val APPLICATION_DEEPLINK_CONTEXT = "deeplink"
// Creators
const val APPLICATION_CREATOR_CONTEXT = "creator"
// Global Search
const val APPLICATION_GLOBAL_SEARCH = "global_search"
// Global Search - Get Global Search Refinements
const val APPLICATION_GLOBAL_SEARCH_REFINEMENTS_CONTEXT = "global_search_refinements"
// Global Search - Global Search Suggestions
const val APPLICATION_GLOBAL_SEARCH_SUGGESTIONS_CONTEXT = "global_search_suggestions"
// Wishlist
const val APPLICATION_WISHLIST_CONTEXT = "wishlist"
/**
 * Serializable so a context can be stored alongside cached entries; cachedItemsMax defaults to
 * APPLICATION_GENERAL_CONTENT_LIST_LIMIT.
 */
@Serializable
data class PersistentCacheApplicationContext (
    var context: String,
    var cachedItemsMax: Int = APPLICATION_GENERAL_CONTENT_LIST_LIMIT, // list sizes for general context
    var forceRefresh: Boolean = false
)
