/*
 * Renders one feed post of the following screen, taken by index from the screen model's fetched
 * hero states, plus a product carousel looked up by the post's LTK id. When the index holds a
 * post, the card shows an optional repost row, a hero whose like, unlike and share actions go
 * through the screen delegate, and the caption. The carousel lookup runs separately, using the LTK
 * id read from the same hero state. A small round mute toggle reads and flips a sound view model
 * resolved through Koin.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.tinyTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher

import org.koin.java.KoinJavaComponent

/**
 * Post card laid out like the iOS one: optional repost badge, hero (image or video), caption,
 * and the product carousel with a paid-links label when one was loaded for the post's LTK.
 */
@Composable
fun IosParityPostCard(
    state: FollowingScreenVM,
    index: Int,
    width: Dp,
    carouselsByLtkId: Map<String, ActivityVM> = emptyMap(),
) {
    // The tracking test tag and the listIndex attribute both carry the index, so each card in the
    // list gets its own tag.
    Column(
        modifier = Modifier.UiTracking(
            testTag = "ios_parity_post_card_$index",
            trackingAttrs = mapOf("objectType" to "PostCard", "screenName" to "IosParityPostCard", "screenArea" to "FollowingScreen", "listIndex" to "${index}"),
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // getOrNull returns null for an index past the end of the list, so the whole post section
        // is skipped; the carousel id lookup then also yields null, and only the bottom spacer
        // renders.
        val ltkHeroImageState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)
        val ltkPostV3 = ltkHeroImageState?.postV3
        if (ltkPostV3 != null) {
            val postV3 = ltkPostV3.value
            val displayName = postV3.profile?.displayName.orEmpty()
            val caption = postV3.caption
            // Keyed on the profile, so the Publisher is rebuilt only when the profile changes; a
            // null profile falls back to an empty ProfileLegacy.
            val postPublisher = remember(postV3.profile) {
                Publisher(postV3.profile?.toLegacy() ?: ProfileLegacy())
            }

            // The repost row appears only when repostParentId is set; its icon has no content
            // description, so only the text is announced.
            if (postV3.repostParentId != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.Gray,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.reposted),
                        maxLines = 1,
                        style = ltkThemeTypography.bodySmall.mergeFontSize(tinyTextSize).mergeColor(Color.Gray),
                    )
                }
            }

            // Hero image or video with tap-to-like and share.
            val activityVmListItem = remember(postV3) { postV3.toLegacyLtkWithPublisher() }
            // The all segment maps to the recommendations feed name and any other segment to the
            // followed-creators name; the result is passed to the hero as ltkVideoScreen.
            val screenName = if (state.isAllSegmentSelected())
                "home-recommendations-feed"
            else
                "home-followed-creators-feed"
            val postId = postV3.id
            // Counter keyed on postId, so it resets to 0 when the post changes; each hero tap adds
            // one (0, 1, 2, ...), giving the hero a new isAnimatingLike value on every tap, even
            // repeated ones.
            var animingLike by remember(postId) { mutableStateOf(0) }
            // A post counts as an image hero when no media object has type "video"; an empty
            // mediaObjects list also counts as an image, because none returns true on empty.
            val isImageHero = remember(postId) { postV3.mediaObjects.none { it.type == "video" } }

            // onHeroTap is set only for image heroes and is null for video posts. The like, unlike
            // and share callbacks all use the same legacy item, converted once per post, and pass
            // empty completion lambdas.
            PostHeroWithInteractions(
                post = postV3,
                postPublisher = postPublisher,
                videoContent = state.videoContent,
                postReactionVM = state.postReactionVM,
                index = index,
                width = width,
                onShareClick = { ShareTask(activityVmListItem) },
                onLikeClick = { state.delegate.likeLtk(listItem = activityVmListItem, source = LikedSource.FEED, autoSave = false) {} },
                onUnlikeClick = { state.delegate.unlikeLtk(listItem = activityVmListItem) {} },
                followPublisherViewDelegate = state.delegate,
                pageName = "homeFeed",
                ltk = activityVmListItem.ltk,
                ltkVideoScreen = screenName,
                isAnimatingLike = animingLike,
                onHeroTap = if (isImageHero) {
                    { animingLike += 1; optimisticLike(postV3) {
                        // The same delegate like call as onLikeClick, with the FEED source and
                        // autoSave off, handed to optimisticLike as a lambda.
                        state.delegate.likeLtk(listItem = activityVmListItem, source = LikedSource.FEED, autoSave = false) {}
                    } }
                } else null,
            )

            // Tapping the post profile posts a PublisherSelectedEvent on the main bus only when
            // the post has a profile; mention taps do nothing.
            PostCaptionComposable(
                displayName = displayName,
                caption = caption,
                mentions = postV3.mentions,
                onPostProfileTap = {
                    postV3.profile?.toLegacy()?.let {
                        MainBus.sBus.post(PublisherSelectedEvent(Publisher(it)))
                    }
                },
                onMentionProfileTap = {},
            )

            Spacer(modifier = Modifier.height(4.dp))
        }

        // Product carousel and paid-links label when a carousel was loaded for this post's LTK.
        val postIndexLtkId = ltkHeroImageState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id
        // A post whose LTK id has no entry in the map (the default empty map included) shows no
        // carousel.
        val productsVm = postIndexLtkId?.let { carouselsByLtkId[it] }
        if (productsVm != null) {
            // The item held by the ActivityVM is cast to ExactSimilarProductsVM to reach its
            // carousel state.
            val similarProductsVM = productsVm.item.value as ExactSimilarProductsVM
            ProductCarouselComposable(productCarouselState = similarProductsVM.productCarouselState)
            // The paid-links label is drawn only together with a carousel, under it, in light tiny
            // grey text.
            val paidLinksDescription = stringResource(R.string.paid_links)
            Text(
                text = paidLinksDescription,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 2.dp),
                style = ltkThemeTypography.bodySmall
                    .mergeFontWeight(FontWeight.Light)
                    .mergeColor(RunwayColors.uiGrey300)
                    .mergeFontSize(tinyTextSize),
            )
        }

        // Bottom spacing is always drawn, even when the index holds no post.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
internal fun HeroMuteButton(modifier: Modifier = Modifier) {
    // Resolved from Koin by class, so the mute state comes from whichever SoundBottomSheetVM
    // instance Koin supplies.
    val soundViewModel by KoinJavaComponent.inject<SoundBottomSheetVM>(SoundBottomSheetVM::class.java)
    // collectAsState recomposes the button whenever the muted flow changes; a muted state shows
    // the volume-off icon.
    val isMuted = soundViewModel.isVideoSoundMuted.collectAsState().value
    // A 24dp white circle whose click only toggles the sound mute; the icon updates through the
    // collected state, not here.
    Box(
        modifier = modifier
            .size(24.dp)
            .background(Color.White, CircleShape)
            .clickable { soundViewModel.toggleVideoSoundMute() },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(if (isMuted) R.drawable.ic_volume_off else R.drawable.ic_volume_on),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.Gray,
        )
    }
}
