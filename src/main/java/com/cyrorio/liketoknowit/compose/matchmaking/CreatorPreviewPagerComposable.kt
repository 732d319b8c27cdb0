/*
 * Renders a two-layer creator preview from a DiscoverCreatorDataVM: a large hero image showing the
 * creator's display name, above a row of four smaller post images. The pager draws a prime copy
 * and a buffer copy. Each copy reads its own data index from the view model and takes its own
 * offsets and alphas, so a caller can move or fade one copy while the other comes in. Each copy
 * works out its profile, hero URL and card URLs inside a LaunchedEffect and stores them in
 * remembered state, which the image and text nodes then read. Image URLs are requested at a size
 * matched to the on-screen width through NetworkImageHelper.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Emits the prime copy and then the buffer copy into the caller's layout. All positioning and
 * fading comes from the caller; this function only routes each group of six values to its copy.
 */
@Composable
fun CreatorPreviewPagerComposable(
    state: DiscoverCreatorDataVM,
    primeViewHeroImageOffsetX: Dp,
    primeViewHeroImageOffsetY: Dp,
    primeViewCreatorCardsOffsetX: Dp,
    primeViewCreatorCardsOffsetY: Dp,
    primeViewHeroImageAlpha: Float,
    primeViewCreatorCardsAlpha: Float,
    bufferViewHeroImageOffsetX: Dp,
    bufferViewHeroImageOffsetY: Dp,
    bufferViewCreatorCardsOffsetX: Dp,
    bufferViewCreatorCardsOffsetY: Dp,
    bufferViewHeroImageAlpha: Float,
    bufferViewCreatorCardsAlpha: Float,
) {
    // Arguments are positional and follow CreatorPreviewComposable's order (hero X, Y, alpha, then
    // cards X, Y, alpha), which differs from this function's own parameter order. Mixing up two Dp
    // values would still compile.
    CreatorPreviewComposable(
        state,
        primeViewHeroImageOffsetX,
        primeViewHeroImageOffsetY,
        primeViewHeroImageAlpha,
        primeViewCreatorCardsOffsetX,
        primeViewCreatorCardsOffsetY,
        primeViewCreatorCardsAlpha,
        state.primeViewDataIndex.value
    )
    // The buffer index is read here, during composition, and passed down as dataIndex, which is
    // the key of the child's LaunchedEffect.
    CreatorPreviewComposable(
        state,
        bufferViewHeroImageOffsetX,
        bufferViewHeroImageOffsetY,
        bufferViewHeroImageAlpha,
        bufferViewCreatorCardsOffsetX,
        bufferViewCreatorCardsOffsetY,
        bufferViewCreatorCardsAlpha,
        state.bufferViewDataIndex.value
    )
}

/**
 * Shows one creator preview for the profile at dataIndex. The offsets move each section and the
 * alphas fade it; the defaults give an unshifted, opaque view.
 */
@Composable
fun CreatorPreviewComposable(
    state: DiscoverCreatorDataVM,
    heroImageOffsetX: Dp = 0.dp,
    heroImageOffsetY: Dp = 0.dp,
    heroImageAlpha: Float = 1.0f,
    creatorCardsOffsetX: Dp = 0.dp,
    creatorCardsOffsetY: Dp = 0.dp,
    creatorCardsAlpha: Float = 1.0f,
    dataIndex: Int = 0
) {
    LtkTheme {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every displayed value starts empty and stays empty until the effect below fills it,
            // so an index with no usable profile leaves the view blank.
            val defaultString = remember { "" }
            val displayName = remember { mutableStateOf(defaultString) }
            val heroImageUrl = remember { mutableStateOf(defaultString) }
            // Seeded with four entries because CreatorCardRow indexes positions 0 to 3 on the
            // first composition, before the effect has run.
            val creatorCardImageUrls = remember { mutableStateOf(listOf(defaultString, defaultString, defaultString, defaultString)) }

            // Fall back to the first profile when the requested index is out of range
            var currentDataIndex = dataIndex
            // Null data or a null profile list counts as zero profiles, which sends any index back
            // to 0. The effect then finds 0 still out of range and exits.
            if (currentDataIndex >= (state.data.value?.profiles?.size ?: 0)) currentDataIndex = 0

            // Restarts only when dataIndex changes; an update to state.data alone does not rerun
            // this lookup.
            LaunchedEffect(key1 = dataIndex) {
                if (currentDataIndex >= (state.data.value?.profiles?.size ?: 0)) return@LaunchedEffect
                val currentProfile = state.data.value?.profiles?.get(currentDataIndex)
                val currentPostsFeed = state.data.value?.postsFeeds?.filter { it.profileId == currentProfile?.id}
                val currentLtks = state.data.value?.ltks?.filter { it.publisherId == currentProfile?.id }
                // The hero post is the ltk whose id equals the first entry of the profile's first
                // posts feed. For example, a feed of [a, b, c] takes the hero image from ltk a.
                val currentHeroPostLtks = currentLtks?.filter { it.id == currentPostsFeed?.firstOrNull()?.postsFeed?.let {
                    if (it.isNotEmpty()) it[0] else defaultString } ?: defaultString
                }
                val currentHeroImageUrl = if (!currentHeroPostLtks.isNullOrEmpty()) currentHeroPostLtks[0].heroImage ?: defaultString else defaultString
                val currentCreatorCardImageUrls: MutableList<String> = mutableListOf()
                // Feed positions 1 to 4 supply the four card images. For feed [a, b, c] the cards
                // come from b and c, and the two positions past the end use defaultString. The
                // list always ends with four entries.
                for (index in 1..4) {
                    val postsFeedId = currentPostsFeed?.getOrNull(0)?.postsFeed?.let {
                        if (index >= 0 && index < it.size) it[index] else defaultString
                    }
                    // Takes the first ltk whose id matches; no match gives null, which becomes an
                    // empty URL.
                    val postId = currentLtks?.firstOrNull { it.id == postsFeedId?.toString() }
                    currentCreatorCardImageUrls.add(postId?.heroImage ?: defaultString)
                }
                // The three states are written together after the whole lookup, so the view keeps
                // the previous profile's values until then.
                displayName.value = currentProfile?.displayName ?: defaultString
                heroImageUrl.value = currentHeroImageUrl
                creatorCardImageUrls.value = currentCreatorCardImageUrls
            }

            // The weight makes the hero fill whatever column height the card row leaves. Offset
            // and alpha come before size and padding, so they move or fade the drawn box without
            // changing the space it takes in the column.
            Box(
                modifier = Modifier
                    .offset(heroImageOffsetX, heroImageOffsetY)
                    .alpha(heroImageAlpha)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 4.dp)
                    .weight(1.0f)
                    .clip(RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // The URL is sized to the window's container width in pixels, not to the padded
                // box width.
                Image(
                    painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(
                            LocalContext.current
                        ).data(
                            data = NetworkImageHelper.getSizedImageUrl(
                                heroImageUrl.value,
                                LocalWindowInfo.current.containerSize.width
                            )
                        ).build()
                    ),
                    contentDescription = "hero image",
                    modifier = Modifier
                        .UiTracking("img_hero_image")
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )

                // Drawn after the image, so the name sits on top of it at the bottom-left corner.
                Text(
                    text = displayName.value,
                    modifier = Modifier
                        .UiTracking("lbl_display_name")
                        .wrapContentHeight()
                        .wrapContentWidth()
                        .padding(12.dp)
                        .align(Alignment.BottomStart),
                    style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily)
                        .mergeFontSize(largeTitleSize)
                        .mergeColor(RunwayColors.baseWhite)
                )
            }

            // The card section has a fixed height of 106 dp, and its offset and alpha work the
            // same way as on the hero box.
            Box(
                modifier = Modifier
                    .offset(creatorCardsOffsetX, creatorCardsOffsetY)
                    .height(106.dp)
                    .alpha(creatorCardsAlpha)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Reading the state's value here makes the row recompose when the effect assigns a
                // new list.
                CreatorCardRow(urls = creatorCardImageUrls.value)
            }
        }
    }
}

/**
 * Lays out four fixed-width cards with three flexible gaps. The urls list needs at least four
 * entries, or indexing throws.
 */
@Composable
fun CreatorCardRow(urls: List<String>) {
    LtkTheme {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CreatorCard(url = urls[0])
            // Each spacer has weight 1, so the width left after the four 88 dp cards is split
            // evenly across the three gaps.
            Spacer(modifier = Modifier.weight(1f))
            CreatorCard(url = urls[1])
            Spacer(modifier = Modifier.weight(1f))
            CreatorCard(url = urls[2])
            Spacer(modifier = Modifier.weight(1f))
            CreatorCard(url = urls[3])
        }
    }
}

/**
 * Shows one post image at 88 by 106 dp, cropped to fill and clipped to rounded corners. A caller's
 * modifier is applied before these sizes.
 */
@Composable
fun CreatorCard(
    modifier: Modifier = Modifier,
    url: String
) {
    LtkTheme {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(
                    LocalContext.current
                )
                    .data(data =
                        NetworkImageHelper.getSizedImageUrl(url, with(LocalDensity.current) {
                        // Converts the 88 dp card width to pixels for the sized URL; at a density
                        // of 2.75 that is 242 px.
                        88.dp.toPx().toInt()
                    })).build()
            ),
            contentDescription = "creator card image",
            modifier = modifier
                .UiTracking("img_creator_card_url")
                .width(88.dp)
                .height(106.dp)
                .clip(RoundedCornerShape(6.dp)),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
    }
}
