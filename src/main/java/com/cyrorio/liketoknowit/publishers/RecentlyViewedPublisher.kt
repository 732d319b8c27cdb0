package com.cyrorio.liketoknowit.publishers

/**
 * A creator profile the user opened, the row of the "recently_viewed_publishers" table.
 */
class RecentlyViewedPublisher(
    val id: String,
    val createdAt: Long = System.currentTimeMillis(),
)
