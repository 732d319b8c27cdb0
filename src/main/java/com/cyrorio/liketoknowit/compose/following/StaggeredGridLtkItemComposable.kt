/*
 * Renders one staggered-grid cell for the post at a given index in the activities fetcher. It
 * reuses the fetcher's hero image state when there is one, and otherwise builds one sized to the
 * cell's measured width. On every recomposition it reattaches a quick-follow state and a debounced
 * click handler to that image state, then hands the state to the hero image content. Post and
 * publisher selections are posted as MainBus events.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivitiesFetcher
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import java.util.UUID

import models.flows.followinglistflow.FollowingListFlow

@Composable
fun StaggeredGridLtkItemComposable(
    state: ActivitiesFetcher,
    delegate: IFollowingType?,
    index: Int
) {
    // Debounce window in milliseconds.
    val debouncingOnClickDelay = 1_000
    // Earliest time at which the next click is accepted, remembered across recompositions; it
    // starts at 0, so the first click always passes.
    val debouncingOnClickTimestamp = remember { mutableLongStateOf(0L) }
    // Nothing is drawn when the index is out of range or any link in this chain is null.
    val ltkWithPublisher =
        state.fetchPosts.ltkHeroImageStates.getOrNull(index)?.ltkHeroImageState?.value?.ltkWithPublisher?.value
    if (ltkWithPublisher != null) {
        // Provides maxWidth, the cell's constraint width, for sizing the image.
        BoxWithConstraints {
            // remember has no keys here, so the state is chosen and sized once and is not
            // recomputed if the index or width later changes.
            val imageState = remember {
                val postState = state.fetchPosts.ltkHeroImageStates.getOrNull(index)
                if (postState != null) {
                    // An existing fetcher state is resized to the current width before it is
                    // reused.
                    setLtkHeroImageDimensions(postState.ltkHeroImageState.value, maxWidth)
                }
                // A fresh state is built only when the fetcher has no entry at this index.
                postState?.ltkHeroImageState?.value ?: createLtkHeroImageState(
                    ltkWithPublisher,
                    maxWidth,
                    index
                )
            }

            // Reassigned on every recomposition, so each pass attaches a newly built
            // QuickFollowVM.
            imageState.quickFollowState =
                createQuickFollowState(ltkWithPublisher, delegate)
            imageState.isPlayButtonVisible.value = true
            // This overwrites any onClick set by createLtkHeroImageState, so clicks here post
            // without that function's online check.
            imageState.onClick = {
                // Ignore repeated clicks within the debounce window
                if (System.currentTimeMillis() >= debouncingOnClickTimestamp.longValue) {
                    // For example, a click at 5000 ms moves the gate to 6000 ms, and any click
                    // before then is dropped.
                    debouncingOnClickTimestamp.longValue =
                        System.currentTimeMillis() + debouncingOnClickDelay
                    // Posts the value currently held in the image state rather than the captured
                    // ltkWithPublisher.
                    MainBus.sBus.post(
                            LtkSelectedEvent(
                            imageState.ltkWithPublisher.value,
                            null,
                            false,
                            false,
                            postIndex = index
                        )
                    )
                }
            }

            Box(
                modifier = Modifier
                    .background(color = Color.Transparent),
                contentAlignment = Alignment.TopStart
            ) {
                val content = LtkHeroImageComposableItemContent(imageState)
                content.ItemContent()
            }
        }
    }
}

/**
 * Builds the avatar and follow button state for a post's publisher. Without a profile id,
 * ProfileVM and FollowButtonVM each get their own random UUID, so their ids differ. The delegate
 * must be null or a FollowPublisherDelegate, or the cast throws ClassCastException.
 */
internal fun createQuickFollowState(
    ltkWithPublisher: LtkWithPublisher,
    customFollowingList: IFollowingType?
): QuickFollowVM {
    return QuickFollowVM(
        ltkWithPublisher = ltkWithPublisher,
        profileVM =
            ProfileVM(
                            id = ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString(),
                            followButtonVM =
                                FollowButtonVM.create(
                                            ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString(),
                                            mutableStateOf(true),
                                            mutableStateOf(false),
                                            mutableStateOf(false),
                                    customFollowingList as FollowPublisherDelegate?,
                                    mutableStateOf(
                                                    ltkWithPublisher.publisher
                                                        ?: Publisher(ProfileLegacy(""))
                                                ),
                                            followButtonType = "AVATAR_WITH_FOLLOW_BUTTON"
                            ),
            onClick = {
                ltkWithPublisher.publisher?.let { publisher ->
                    publisher.profile?.let { profile ->
                        if (profile.followerFlow.isFollowing.value) {
                            MainBus.sBus.post(
                                PublisherSelectedEvent(
                                        publisher = Publisher(profile = profile)
                                )
                            )
                        } else {
                            FollowingListFlow.follow(profileId = profile.id)
                        }
                    }
                }
            },
        ),
    ).apply {
        // Removes the top padding of the quick-follow block in grid cells.
        topPadding = 0.dp
    }
}

/**
 * Builds a fixed-width hero image state for a post. Unless useFullWidth is set, 6.dp is taken off
 * each side, so a 180.dp cell gives a 168.dp image that matches the 6.dp padding.
 */
fun createLtkHeroImageState(
    ltkWithPublisher: LtkWithPublisher,
    width: Dp,
    index: Int,
    useFullWidth: Boolean = false
): LtkHeroImageVM {
    val ltkHeroImageVM = LtkHeroImageVM(
        index = index,
        ltkWithPublisher = mutableStateOf(ltkWithPublisher),
        style = Style.FIXED_WIDTH,
        fixedWidth = mutableStateOf(if (useFullWidth) width else (width - 6.dp * 2f)),
        padding = PaddingValues(6.dp),
    )
    // Posts the selection only when NetworkUtilities.isOnlineOrToast returns true.
    ltkHeroImageVM.onClick = {
        if (NetworkUtilities.isOnlineOrToast()) {
            MainBus.sBus.post(
                LtkSelectedEvent(
                    ltkWithPublisher,
                    postIndex = index
                )
            )
        }
    }
    return ltkHeroImageVM
}
