/*
 * Supplies one carousel item to a lazy list through ILazyItem: a key and the composable content.
 * The avatar itself is ProfileAvatarComposable on the item's profileVM, so taps and sizing come
 * from that state. The badge count is read from a Compose state and the name from a plain field.
 */
package com.cyrorio.liketoknowit.compose.profileavatarcarousel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.profile.ProfileAvatarComposable
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels.ProfileAvatarItemVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * One avatar of the profile avatar carousel: the creator's round avatar with, when they have new
 * posts, a badge with the count at its top end, and their name below.
 */
class ProfileAvatarComposableItemContent(val state: ProfileAvatarItemVM) : ILazyItem {
    /**
     * Combines profile id and list index, so id abc at index 2 gives profile_avatar_abc:2, and the
     * same profile at two positions still gets distinct keys.
     */
    override fun getItemKey(index: Int): String = "profile_avatar_${state.profileVM.id}:$index"

    @Composable
    override fun ItemContent() {
        LtkTheme {
            // The column's width is the avatar diameter, which also bounds the name below.
            Column(
                modifier = Modifier
                    .UiTracking("profile_avatar_${state.index}")
                    .width(state.profileVM.avatarDiameter)
                    .padding(horizontal = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // TopEnd alignment places the badge over the avatar's top end corner.
                Box(contentAlignment = Alignment.TopEnd) {
                    ProfileAvatarComposable(state.profileVM)
                    val badgeCount = state.badgeCount.value
                    // A zero or negative count shows no badge.
                    if (badgeCount > 0) {
                        Text(
                            text = badgeCount.toString(),
                            color = Color.White,
                            fontSize = 10.sp,
                            modifier = Modifier
                                .background(Color.Red, CircleShape)
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
                // A name wider than the column ends in an ellipsis on a single line.
                Text(
                    text = state.name,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
