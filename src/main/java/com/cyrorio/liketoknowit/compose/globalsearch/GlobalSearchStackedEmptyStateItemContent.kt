/*
 * Renders the entry at a given index of a shared item list as a recent-creator avatar, whose tap
 * reports that same publisher through onCreatorTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.publishers.model.Publisher

private class GlobalSearchStackedEmptyStateItemContent(
    private val items: List<Any?>,
    private val onCreatorTapped: (Publisher) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The entry must be a Publisher; anything else makes this cast throw.
        val publisher = items[index] as Publisher
        val displayName = publisher.profile.displayName ?: ""
        val avatarUrl = publisher.profile.avatarUrl
        RecentCreatorAvatar(
            displayName,
            avatarUrl,
            { onCreatorTapped(publisher) },
        )
    }
}
