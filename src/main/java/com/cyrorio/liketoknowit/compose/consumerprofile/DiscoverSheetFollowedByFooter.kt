/*
 * Shows a one-line social-proof row under a creator card. A BrandFollowedByVM is made for each
 * publisherId, and a LaunchedEffect starts its fetch with isCreatorShop set. The composable
 * returns early while the load runs and when brandFollowers is empty, so in those cases the card
 * gives the row no space. Once followers exist, it draws up to three overlapping avatars and a
 * label with at most two names. A tap hands the same view model to the followed-by screen, so that
 * screen gets the list already loaded.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandFollowedByVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Footer of a creator card in the consumer profile's discover sheet: the shoppers of the creator's
 * follower sample, as up to three avatars and "Followed by" with the first names. A tap opens the
 * whole followed-by list. Nothing is drawn while the sample loads or when it is empty.
 */
@Composable
fun DiscoverSheetFollowedByFooter(publisherId: String) {
    // Keyed on publisherId: a new id makes a new view model, which restarts the LaunchedEffect
    // below because that effect is keyed on the instance. The same id keeps the instance across
    // recompositions, so the fetch runs once.
    val followedBy = remember(publisherId) { BrandFollowedByVM(brandId = mutableStateOf(publisherId)) }
    LaunchedEffect(followedBy) {
        followedBy.fetchFollowedBy(publisherId, isCreatorShop = true)
    }
    // The followers list is replaced when the load ends; reading loading recomposes at that point.
    if (followedBy.loading.value) return
    val followers = followedBy.brandFollowers
    if (followers.isEmpty()) return

    // Takes a non-blank displayName, else falls back to name, and drops followers that have
    // neither, so names can be shorter than followers. Example: displayName "" and name "Ana"
    // gives "Ana".
    val names = followers.mapNotNull { it.displayName?.takeIf { name -> name.isNotBlank() } ?: it.name }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .UiTracking(
                testTag = "discover_sheet_followed_by",
                trackingAttrs = mapOf("type" to "Button", "value" to publisherId),
            )
            .clickable { ScreenNavigation.showBrandFollowedByScreen(followedBy) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Each avatar overlaps the previous one by a third of its size.
        Row(horizontalArrangement = Arrangement.spacedBy((-6).dp)) {
            // Avatars come from the full followers list rather than from names, so a follower
            // without a usable name still gets an avatar. avatarUrl is used before avatarImage.
            followers.take(3).forEach { follower ->
                ShowAvatar(
                    avatarUrl = mutableStateOf(follower.avatarUrl ?: follower.avatarImage),
                    displayName = mutableStateOf(follower.name.orEmpty()),
                    size = 20.dp,
                )
            }
        }
        // The 20 dp height matches the avatar size, so the row is never shorter than the avatars;
        // the width is the gap before the text.
        Spacer(Modifier.width(8.dp).height(20.dp))
        // Drops blank parts before joining with a space, so with no usable names the text is the
        // label alone with no trailing space. Example: names [Ana, Bo, Cy] gives the label
        // followed by " Ana, Bo".
        Text(
            text = listOf(stringResource(R.string.followed_by), names.take(2).joinToString(", "))
                .filter { it.isNotBlank() }
                .joinToString(" "),
            style = RunwayTypography.subtitle3,
            color = TextColors.weak,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
