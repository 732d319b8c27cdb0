/*
 * Resolves one post and one width from overlapping parameters, then uses the caller's hero state
 * or remembers one built from that post. It writes the optional overrides onto that state before
 * drawing it. The overrides mutate the state itself, so a state the caller keeps carries them
 * afterwards.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import models.PostV3
import models.brands.response.advertisers.BrandAdvertisers

/**
 * The hero of a post: its image with the hero item's tap (opening the post), play button and
 * badges ([LtkHeroImageComposableItemContent]).
 *
 * The hero state comes from [ltkHeroImageState] when the caller keeps one; otherwise it is built
 * from the post ([postV3_], [post] or [v]) at the given width ([screenWidth], [width] or [fw]).
 * [videoContent] (or [vm]) is the video host of the screen the hero is shown in.
 */
@Composable
internal fun ShowHero(
    ltkHeroImageState: LtkHeroImageVM? = null,
    videoContent: VideoContent? = null,
    sStep: Int? = null,
    index: Int = 0,
    postV3_: PostV3? = null,
    screenWidth: Dp = Dp.Unspecified,
    surface: Int = 0,
    scale: Boolean = true,
    showCreatorInfo: Boolean = true,
    showAttribution: Boolean = false,
    post: PostV3? = null,
    width: Dp = Dp.Unspecified,
    v: PostV3? = null,
    fw: Dp = Dp.Unspecified,
    vm: VideoContent? = null,
    startIndex: Int = 0,
    isActivity: Boolean = false,
    allowPlayback: Boolean = true,
    allowHeroClick: Boolean = true,
    showMuteButton: Boolean = true,
    showBadgeStrip: Boolean = true,
    contentPadding: PaddingValues? = null,
    referringComponent: String? = null,
    brandAdvertisers: BrandAdvertisers? = null,
    quickFollowState: QuickFollowVM? = null,
    onHeroLongPress: (() -> Unit)? = null,
    onHeroDoubleTap: (() -> Unit)? = null,
) {
    // The first non-null of the three post parameters wins, in this order.
    val heroPost = postV3_ ?: post ?: v
    // With screenWidth unspecified and width 200.dp, the hero is 200.dp wide; with all three
    // unspecified this is null and the built state gets 0.dp.
    val heroWidth = listOf(screenWidth, width, fw).firstOrNull { it != Dp.Unspecified }
    // A post without a kept state gets one built once per post and position.
    val builtState = heroPost?.takeIf { ltkHeroImageState == null }?.let { p ->
        remember(p.id, index, heroWidth) {
            createLtkHeroImageState(
                ltkWithPublisher = p.toLegacyLtkWithPublisher(),
                width = heroWidth ?: 0.dp,
                index = index,
                useFullWidth = true,
            ).apply { postV3 = p }
        }
    }
    // With neither a kept state nor a post, nothing is drawn.
    val state = ltkHeroImageState ?: builtState ?: return

    // Each override is written only when given, so a null leaves the state's existing value in
    // place.
    quickFollowState?.let { state.quickFollowState = it }
    contentPadding?.let { state.padding = it }
    onHeroLongPress?.let { state.onLongClick = it }
    onHeroDoubleTap?.let { state.onDoubleTap = it }
    // Passing true leaves both badge settings as the state already had them rather than showing
    // them.
    if (!showBadgeStrip) {
        state.pinVisibility = BadgeVisibility.Hidden
        state.storytellingVisibility = BadgeVisibility.Hidden
    }
    if (!allowHeroClick) {
        // The tap becomes a no-op; long press and double tap are set separately above.
        state.onClick = {}
    }
    LtkHeroImageComposableItemContent(state).ItemContent()
}
