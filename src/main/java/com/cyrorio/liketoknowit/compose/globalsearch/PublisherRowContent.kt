/*
 * Renders the publisher at a given index in items as a RecentCreatorRow, and passes that same
 * publisher to onCreatorTapped when the row is tapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.publishers.model.Publisher

class PublisherRowContent(
    private val items: List<Publisher>,
    private val onCreatorTapped: (Publisher) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val publisher = items[index]
        // A null display name is shown as empty text, while the avatar URL is passed on as it is.
        RecentCreatorRow(
            displayName = publisher.profile.displayName ?: "",
            avatarUrl = publisher.profile.avatarUrl,
            onTap = { onCreatorTapped(publisher) }
        )
    }
}
