/*
 * Turns a list of followers into the items of a shared carousel: each follower becomes an avatar
 * item with a new-post badge, a display name and a profile view model with an 80 dp avatar and a
 * follow button, and one find-more bubble follows them. setProfileAvatarCarouselItems replaces
 * carouselVM.itemContents completely, so it must run again after items changes, or the carousel
 * shows the old list. Tapping an avatar first records the profile click and then posts a
 * PublisherSelectedEvent on MainBus. The class also holds daily-drops state and a row scroll
 * state.
 */
package com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels

import androidx.annotation.DrawableRes
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.findmore.FindMoreComposableItemContent
import com.cyrorio.liketoknowit.compose.findmore.viewmodels.FindMoreVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.ProfileAvatarComposableItemContent
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.InfluencerCarouselViewModel
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.Wish

import common.api.Api

import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * items, extraBubbleTitle and onClickExtraBubble can be reassigned, but the carousel only picks up
 * new values on the next setProfileAvatarCarouselItems call.
 */
class ProfileAvatarCarouselVM(
    val carouselVM: CarouselVM,
    val dailyDropsCarouselState: MutableState<DailyDropsCarouselVM>? = null,
    @DrawableRes val titleIcon: Int? = null,
    val title: String?,
    val subtitle: String? = null,
    var extraBubbleTitle: String,
    val eventSource: String,
    var items: SnapshotStateList<InfluencerCarouselViewModel.Follower>,
    val isVisible: MutableState<Boolean> = mutableStateOf(false),
    var onClickExtraBubble:() -> Unit
): KoinComponent {

    /**
     * Resolved through Koin on first access.
     */
    val api: Api by inject()
    /**
     * This reads api while the object is being built, so Koin must already provide Api before this
     * class is constructed.
     */
    val dailyDropCreatorsState = AllCreatorsDailyDropsVM(AllCreatorsVideosFlow(), api)
    /**
     * The view model owns the scroll state, so it lives as long as this object does.
     */
    val dailyDropsLazyRowState = LazyListState()

    /**
     * With 3 followers, the avatars get indices 0, 1 and 2, and the bubble gets items.size, which
     * is 3. The list ends with items.size + 1 entries, and a null display name becomes "".
     */
    fun setProfileAvatarCarouselItems() {
        carouselVM.itemContents.apply {
            clear()
            addAll(
                items.mapIndexed { index, follower ->
                    ProfileAvatarComposableItemContent(ProfileAvatarItemVM(
                        index,
                        mutableIntStateOf(follower.newPostCount),
                        follower.publisher.profile.displayName ?: "",
                        ProfileVM(
                            follower.publisher.profile.id,
                            avatarDiameter = Dp(80f),
                            followButtonVM = FollowButtonVM.create(
                                follower.publisher.profile.id,
                                followEventSource = { eventSource },
                                publisher = mutableStateOf(follower.publisher)
                            ),
                            onClick = { clickValues ->
                                ProfileVM.profileClickEvent(clickValues.publisher, Wish(), clickValues.source)
                                MainBus.sBus.post(PublisherSelectedEvent(clickValues.publisher))
                            }
                        )
                    ))
                }
            )
            // Trailing bubble after the avatars
            add(FindMoreComposableItemContent(FindMoreVM(items.size, title = extraBubbleTitle, onClick = onClickExtraBubble)))
        }
    }
}
