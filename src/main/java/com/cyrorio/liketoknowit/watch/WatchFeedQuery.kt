/*
 * Parameters for one watch feed request, with mutable filters and a fixed page limit that defaults
 * to six.
 */
package com.cyrorio.liketoknowit.watch

data class WatchFeedQuery(
    var interest: String,
    var geo: String,
    var latitude: Double?,
    var longitude: Double?,
    val seenPostIds: List<String>,
    var allowNonVideo: Boolean = false,
    var contextJson: String? = null,
    /** Watch feed page size. */
    val limit: Int = WATCH_FEED_PAGE_SIZE,
)
