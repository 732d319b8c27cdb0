package com.cyrorio.liketoknowit.discover.events

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import models.PostV3

/**
 * Bus event: the user opened an LTK (post), optionally at one of its products. The flags say
 * where it was opened from, which decides whether the post viewer or the vertical video feed
 * shows it.
 */
class LtkSelectedEvent(
    val ltkWithPublisher: LtkWithPublisher,
    var product: Product? = null,
    val fromCreatorShop: Boolean = false,
    val fromProfileTabDiscoverRecommendedCreators: Boolean = false,
    val fromDiscoverHashtag: Boolean = false,
    val selectedHashtag: String? = null,
    val fromDiscoverCreatorsCarousel: Boolean = false,
    var fromGlobalSearch: Boolean = false,
    val fromDynamicNotification: Boolean = false,
    val notificationPageQuery: String? = null,
    val sourceIndex: Int = 0,
    val fromProductPivot: Boolean = false,
    var alwaysShowSingleLtk: Boolean = false,
    val logMissedView: Boolean = false,
    val postIndex: Int = -1,
    val position: Int = -1,
    val indexClickedFrom: Int = -1,
    val fromGiftGuide: Boolean = false,
    val selectedProductId: String? = null,
    /** The post's video should start playing when it opens. */
    val playVideo: Boolean = false,
    /** Position of the tapped post in the row it was tapped in. */
    val targetIndex: Int = -1,
) {
    /** The Ktor post the LTK was built from, when the screen had one. */
    var sourcePostV3: PostV3? = null

    /** Suffix of the viewer's fragment tag, to tell apart viewers of the same LTK. */
    var tagSuffix: String? = null
}
