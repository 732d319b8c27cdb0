/*
 * Redraws the rows of the given publishers that have a view holder cached under their profile id;
 * other publishers are skipped.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.publishers.model.Publisher

internal suspend fun GlobalSearchAdapter.notifyViewHolders(publishers: List<Publisher>) {
    publishers.forEach { publisher ->
        val holder: RecyclerView.ViewHolder = viewHolders[publisher.profile.id] ?: return@forEach
        val position = holder.layoutPosition
        // Skips stale positions, such as -1 when the holder is not laid out.
        if (position in 0..<itemCount) {
            try {
                notifyItemChanged(position)
            } catch (_: Exception) {
            }
        }
    }
}
