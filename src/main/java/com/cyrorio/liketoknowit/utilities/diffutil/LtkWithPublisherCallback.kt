/*
 * Supplies DiffUtil with the rules for comparing two lists of LtkWithPublisher. A pair counts as
 * the same item when the two elements are equal as whole objects. A matched pair counts as
 * unchanged only when all of these agree: like state, hero image (ignoring case), hero image
 * height and width, and caption.
 */
package com.cyrorio.liketoknowit.utilities.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class LtkWithPublisherCallback(internal val oldLtks: List<LtkWithPublisher>, internal val newLtks: List<LtkWithPublisher>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldLtks.size
    }

    override fun getNewListSize(): Int {
        return newLtks.size
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        // DiffUtil asks areContentsTheSame only for pairs where this returns true.
        return oldLtks[oldPos] == newLtks[newPos]
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return (
            oldLtks[oldPos].isLiked() == newLtks[newPos].isLiked() &&
                oldLtks[oldPos].ltk.heroImage.equals(newLtks[newPos].ltk.heroImage, ignoreCase = true) &&
                oldLtks[oldPos].ltk.heroImageHeight == newLtks[newPos].ltk.heroImageHeight &&
                oldLtks[oldPos].ltk.heroImageWidth == newLtks[newPos].ltk.heroImageWidth &&
                oldLtks[oldPos].ltk.caption == newLtks[newPos].ltk.caption
            )
    }
}
