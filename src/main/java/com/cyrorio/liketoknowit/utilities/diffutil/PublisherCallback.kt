/*
 * Supplies DiffUtil with the rules for comparing two lists of Publisher. Items are matched by
 * equality. A matched pair is redrawn when its current follow state differs, or when only one side
 * has a recommended profile.
 */
package com.cyrorio.liketoknowit.utilities.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.publishers.model.Publisher

class PublisherCallback(
    internal val oldPublishers: List<Publisher>,
    internal val newPublishers: List<Publisher>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldPublishers.size
    }

    override fun getNewListSize(): Int {
        return newPublishers.size
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldPublishers[oldPos] == newPublishers[newPos]
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        // Reads each flow's value at the moment of diffing, so if both lists share one Publisher
        // instance the follow states always compare equal.
        return (oldPublishers[oldPos].profile.followerFlow.isFollowing.value == newPublishers[newPos].profile.followerFlow.isFollowing.value &&
            (oldPublishers[oldPos].recommendedProfile != null) == (newPublishers[newPos].recommendedProfile != null))
    }
}
