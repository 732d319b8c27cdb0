/*
 * FollowMoreAdapter calls viewProfile on card taps and scrollToNextPosition with the followed
 * card's adapter position.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore.delegates

import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * The "follow more creators" row as its cards drive it.
 */
interface FollowMoreDelegate {
    fun scrollToNextPosition(position: Int)

    fun setSwipingDeliveryMethod()

    fun viewProfile(publisher: Publisher)
}
