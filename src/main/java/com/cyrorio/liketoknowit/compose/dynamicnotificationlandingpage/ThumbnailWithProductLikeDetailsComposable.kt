/*
 * Builds one tile for a dynamic notification landing page: a hero image of the given post with a
 * product count and like row underneath. The composable measures its available width, turns it
 * into a hero image view model through getLtkHeroImageVM, and attaches a quick follow state and a
 * click handler before drawing. Clicks leave through MainBus: tapping the image posts an
 * LtkSelectedEvent, and tapping the avatar either posts a PublisherSelectedEvent or starts a
 * follow.
 */
package com.cyrorio.liketoknowit.compose.dynamicnotificationlandingpage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.dynamiclandingpage.ProductLikeDetailRowComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus

import java.util.UUID

import models.flows.followinglistflow.FollowingListFlow

/**
 * Renders the tile at list position index. pageQuery and index travel with the selection event,
 * and likesCount and hasLiked are passed straight to the detail row.
 */
@Composable
fun ThumbnailWithProductLikeDetailsComposable(
    ltkWithPublisher: LtkWithPublisher,
    likesCount: Int,
    hasLiked: Boolean,
    index: Int,
    pageQuery: String,
) {
    BoxWithConstraints {
        // The width measured by BoxWithConstraints serves both as a remember key and as the image
        // width, so a new layout width yields a new view model.
        val maxWidth = maxWidth
        // remember is keyed, so the view model is rebuilt whenever
        // ltkWithPublisher, index or maxWidth change.
        val vm = remember(ltkWithPublisher, index, maxWidth) {
            // The height is fixed at 280dp, whatever the measured width.
            getLtkHeroImageVM(ltkWithPublisher, index, maxWidth, 280.dp)
        }
        // These assignments run on every recomposition, so each pass replaces the remembered view
        // model's quick follow state with a freshly built one.
        vm.quickFollowState = createQuickFollowState(ltkWithPublisher)
        vm.isPlayButtonVisible.value = true
        // The handler captures this composition's ltkWithPublisher, pageQuery and index, and marks
        // the event as coming from a dynamic notification.
        vm.onClick = {
            MainBus.sBus.post(
                LtkSelectedEvent(
                    ltkWithPublisher = ltkWithPublisher,
                    fromDynamicNotification = true,
                    notificationPageQuery = pageQuery,
                    sourceIndex = index
                )
            )
        }
        Column {
            Box {
                Box(modifier = Modifier.background(Color.Transparent)) {
                    LtkHeroImageComposableItemContent(state = vm).ItemContent()
                }
            }
            // A post whose productIds is null shows 0 products.
            ProductLikeDetailRowComposable(
                postId = ltkWithPublisher.ltk.id,
                numberOfProducts = ltkWithPublisher.ltk.productIds?.size ?: 0,
                likesCount = likesCount,
                hasLiked = hasLiked,
            )
        }
    }
}

/**
 * When the publisher or its profile is null, the profile id and the follow button cache key fall
 * back to random UUIDs, and the button gets a placeholder Publisher. The click handler then does
 * nothing, because it needs a profile.
 */
private fun createQuickFollowState(ltkWithPublisher: LtkWithPublisher): QuickFollowVM {
    return QuickFollowVM(
        ltkWithPublisher = ltkWithPublisher,
        profileVM = ProfileVM(
            id = ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString(),
            isAvatarVisible = mutableStateOf(true),
            mutableStateOf(false),
            mutableStateOf(false),
            followButtonVM = FollowButtonVM.create(
                cacheKey = ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID()
                    .toString(),
                mutableStateOf(true),
                mutableStateOf(false),
                mutableStateOf(false),
                null,
                publisher = mutableStateOf(
                    ltkWithPublisher.publisher ?: Publisher(
                        ProfileLegacy(
                            id = ""
                        )
                    )
                ),
                followButtonType = "AVATAR_WITH_FOLLOW_BUTTON"
            ),
            onClick = { _ ->
                // Open the profile when already followed, otherwise follow it
                ltkWithPublisher.publisher?.profile?.let {
                    // The follow state is read when the click happens, not when the tile is
                    // composed.
                    if (it.followerFlow.isFollowing.value) {
                        MainBus.sBus.post(
                            PublisherSelectedEvent(
                                Publisher(profile = it)
                            )
                        )
                    } else {
                        FollowingListFlow.follow(it.id)
                    }
                }
            }
        )
    )
}

/**
 * Example: a width of 360dp gives a side of 360 − 12 = 348dp, while fixedWidth stays 360dp and
 * fixedHeight is the given height.
 */
fun getLtkHeroImageVM(
    ltkWithPublisher: LtkWithPublisher,
    index: Int,
    width: Dp,
    height: Dp,
): LtkHeroImageVM {
    return LtkHeroImageVM(
        index = index,
        ltkWithPublisher = mutableStateOf(ltkWithPublisher),
        style = Style.FIXED,
        fixedHeight = mutableStateOf(height),
        fixedWidth = mutableStateOf(width),
        side = width - 6.dp * 2f,
        padding = PaddingValues(3.dp)
    )
}
