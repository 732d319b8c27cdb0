package com.cyrorio.liketoknowit.compose.profile.viewmodels

import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * A creator's row in a list (search results, recommended carousels): the [publisher] shown, the
 * delegate that follows it, the analytics source of a follow tap ([tapFollowAnalyticsContext]),
 * what a tap on the profile logs, [onUpdate] to refresh the row at a view holder position, and
 * the row's [position] in its list.
 */
data class ProfileItemVM(
    val publisher: Publisher,
    val followPublisherDelegate: FollowPublisherDelegate?,
    val tapFollowAnalyticsContext: () -> String = { "" },
    val tapVisitProfileAnalyticsOnClick: () -> Unit = {},
    val onUpdate: (Int) -> Unit = {},
    val position: Int = 0,
) {
    /**
     * The post row's form: [feedSourceScreen] names the screen a follow is logged from,
     * [onFollowClick] runs on a tap of the row and [holdRefresh] when the row changed.
     */
    constructor(
        publisher: Publisher,
        followPublisherDelegate: FollowPublisherDelegate?,
        feedSourceScreen: () -> String,
        onFollowClick: () -> Unit,
        holdRefresh: (Int) -> Unit,
    ) : this(publisher, followPublisherDelegate, feedSourceScreen, onFollowClick, holdRefresh, 0)

    /** The source a follow from this row is logged with. */
    val followEventSource: () -> String
        get() = tapFollowAnalyticsContext
}
