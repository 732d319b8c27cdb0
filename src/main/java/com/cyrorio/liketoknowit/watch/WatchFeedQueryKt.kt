/*
 * Defines the watch feed page size and the interest rule that lets non-video posts into the feed.
 */
package com.cyrorio.liketoknowit.watch

/**
 * Lowercasing first makes the match case-insensitive, so "Trend_Topics" also returns true.
 */
fun shouldAllowNonVideoForWatchFeed(interest: String): Boolean =
    interest.lowercase() in WATCH_INTERESTS_REQUIRING_BROAD_ACTIVITY_FEED

const val WATCH_FEED_PAGE_SIZE: Int = 6

private val WATCH_INTERESTS_REQUIRING_BROAD_ACTIVITY_FEED =
    setOf("trend_topics", "trend_products")
