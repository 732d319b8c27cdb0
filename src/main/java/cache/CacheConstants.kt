/*
 * Defines a constant key string for the recent products cache.
 */
package cache

const val CACHE_RECENT_PRODUCTS_KEY = "recent.products.cache"
