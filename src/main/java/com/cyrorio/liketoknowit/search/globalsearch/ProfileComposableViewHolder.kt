/*
 * Draws one creator row by setting Compose content on the wrapped ComposeView: the publisher's
 * display name as full-width padded text. A tap on the row runs the visit-profile analytics call
 * of the item's view model. bind also stores the Item, so the holder can report which creator it
 * shows after recycling.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM

/** A creator row (recent or suggested creators) of the global search, drawn with Compose. */
class ProfileComposableViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
    var item: Item? = null

    fun bind(item: Item) {
        this.item = item
        val vm = item.profileItemVM
        // setContent replaces the previous composition, so a recycled row shows only the newest
        // item's name and tap action.
        composeView.setContent {
            Text(
                text = vm.publisher.profile.displayName.orEmpty(),
                modifier = Modifier.fillMaxWidth().padding(16.dp).clickable { vm.tapVisitProfileAnalyticsOnClick() }
            )
        }
    }

    /**
     * Carries display flags (follow button, divider, size, selection) next to the view model; bind
     * here reads only the view model, so the flags change nothing on screen yet.
     */
    class Item(
        val profileItemVM: ProfileItemVM,
        val showFollowButton: Boolean,
        val showDivider: Boolean,
        val isLarge: Boolean,
        val isSelected: Boolean
    )
}
