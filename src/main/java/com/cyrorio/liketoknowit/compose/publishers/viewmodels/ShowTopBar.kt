/*
 * Draws the top app bar for a publisher's shop. The title row shows an avatar that animates in and
 * out, the display name and, on the user's own shop, an edit link. The actions slot adds follow,
 * subscribe and a kebab menu only when viewing someone else's profile. All content comes from the
 * passed Publisher, the follow view model and the callbacks; the kebab's click opens the
 * block-and-report dialog through the private helper at the end.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfEmpty
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionBaseVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.subscribebutton.SubscribeButtonComposable
import com.cyrorio.liketoknowit.compose.subscribebutton.viewmodels.SubscribeButtonVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.model.Publisher

@Composable
fun ShowTopBar(
    publisher: Publisher,
    followingState: FollowInteractionBaseVM,
    profileState: ProfileVM,
    showLogo: Boolean = false,
    size: Dp = 24.dp,
    isOwnShop: Boolean = false,
    onEditClick: (() -> Unit)? = null,
    onBack: () -> Unit,
) {
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // showLogo toggles the avatar with a 1000 ms expand from the right edge and a
                // matching shrink back toward it. While it is hidden, the name starts at the row's
                // left edge.
                AnimatedVisibility(
                    visible = showLogo,
                    enter = expandIn(
                        animationSpec = tween(1000),
                        expandFrom = Alignment.CenterEnd
                    ),
                    exit = shrinkOut(
                        animationSpec = tween(1000),
                        shrinkTowards = Alignment.CenterEnd
                    ),
                ) {
                    // The avatar URL and name are held in state remembered against the raw profile
                    // values, so recompositions with the same values reuse that state and a
                    // changed value creates new state. A null displayName is passed on as an empty
                    // string.
                    ShowAvatar(remember(publisher.profile.avatarUrl) {
                        mutableStateOf(
                            publisher.profile.avatarUrl
                        )
                    },
                        remember(publisher.profile.displayName) {
                            mutableStateOf(
                                publisher.profile.displayName.orEmpty()
                            )
                        },
                        size = size
                    )
                }
                // weight(1f) gives the name all width left over after the avatar and edit link. A
                // long name is cut to one line with an ellipsis instead of pushing the edit link
                // out of the bar.
                Text(
                    text = publisher.profile.displayName ?: "",
                    modifier = Modifier
                        .padding(start = 4.dp, end = 8.dp)
                        .weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = RunwayTypography.heading4,
                )
                // Both checks must pass: an own shop with no edit callback shows no edit link at
                // all.
                if (isOwnShop && onEditClick != null) {
                    val editString = stringResource(R.string.edit)
                    Text(
                        text = editString,
                        modifier = Modifier
                            .clickable { onEditClick() }
                            .padding(horizontal = 12.dp),
                        style = RunwayTypography.body2,
                        color = TextColors.stronger,
                    )
                }
            }
        },
        navigationIcon = {
            Icon(painter = painterResource(id = R.drawable.ic_main_nav_back_arrow_vector),
                contentDescription = "back",
                modifier = Modifier
                    .UiTracking("img_nav_back_arrow" )
                    .padding(start = 12.dp)
                    .size(24.dp)
                    .clickable {
                        // The whole padded 24 dp icon area is the click target, and UiTracking
                        // tags it for tracking.
                        onBack()
                    })
        },
        actions = {
            if (!isOwnShop && publisher.profile.id.nullIfEmpty() != null) {
                // Follow, subscribe and the kebab appear only on another user's shop whose profile
                // id survives nullIfEmpty. A profile without an id gets an empty actions slot.
                FollowInteractionComposable(followingState)
                SubscribeButtonComposable(
                    SubscribeButtonVM(publisher.profile)
                )
                CreatorShopHeaderKebab(publisher)
            }
        }
    )
}

/**
 * Renders the overflow (kebab) button that opens the block-and-report dialog for the given
 * publisher's profile.
 */
@Composable
private fun CreatorShopHeaderKebab(publisher: Publisher) {
    val context = LocalContext.current
    val trackingModifier = Modifier.UiTracking(
        "btn_kebab_menu_creator_shop_header",
    )
    // Remembering the lambda against context and publisher keeps the same onClick instance across
    // recompositions, and a new one is built only when either key changes.
    val showActionMenu: () -> Unit = remember(context, publisher) {
        {
            // ReportTarget.PROFILE aims the dialog at the profile rather than at a post, which is
            // why a freshly constructed Ltk is passed instead of a real one.
            BlockAndReportDialog.showDialog(context, publisher, Ltk(), ReportTarget.PROFILE, false, null)
        }
    }
    IconButton(
        onClick = showActionMenu,
        modifier = trackingModifier
    ) {
        // contentDescription is null, so accessibility services announce no label for this icon.
        Icon(
            painter = painterResource(id = R.drawable.ic_context_menu_kebab),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = TextColors.stronger
        )
    }
}
