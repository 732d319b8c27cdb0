package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher

import models.PostV3
import models.brands.response.advertisers.BrandAdvertisers

/**
 * The hero of post [v] at [index] in a feed, [fw] wide: the feed's own hero state [sStep] when it
 * has one, else one built for the post, which opens the post when tapped. With [showCreatorInfo]
 * the creator's quick-follow overlay ([quickFollowState]) is drawn over the hero. [vm] (the host's
 * video content), [brandAdvertisers], [surface] and [scale] are what the feeds hand in about
 * where the hero is shown; the hero itself draws the same in every feed.
 */
@Composable
internal fun ShowHero(
    sStep: LtkHeroImageVM?,
    vm: VideoContent,
    brandAdvertisers: BrandAdvertisers?,
    index: Int,
    v: PostV3,
    fw: Dp,
    surface: Int,
    scale: Boolean = false,
    quickFollowState: QuickFollowVM? = null,
    showCreatorInfo: Boolean = true,
) {
    val heroState = sStep ?: remember(v.id, fw) {
        val ltkWithPublisher = v.toLegacyLtkWithPublisher()
        LtkHeroImageVM(
            index = index,
            ltkWithPublisher = mutableStateOf(ltkWithPublisher),
            fixedWidth = mutableStateOf(fw),
            style = Style.FIXED_WIDTH,
            postV3 = v,
        ).apply {
            onClick = { MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher, postIndex = index)) }
        }
    }
    heroState.quickFollowState = if (showCreatorInfo) quickFollowState ?: heroState.quickFollowState else null
    LtkHeroImageComposableItemContent(state = heroState).ItemContent()
}
