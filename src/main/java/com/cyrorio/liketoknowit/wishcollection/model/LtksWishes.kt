package com.cyrorio.liketoknowit.wishcollection.model

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * The posts and wishes of a list, ready to show. mAddingWish marks a result that follows adding
 * a wish; mTimestamp is when the load started.
 */
class LtksWishes(
    val ltks: List<LtkWithPublisher>,
    val wishes: List<Wish>,
    val error: Throwable? = null,
    val mAddingWish: Boolean = false,
    val mTimestamp: Long = 0,
)
