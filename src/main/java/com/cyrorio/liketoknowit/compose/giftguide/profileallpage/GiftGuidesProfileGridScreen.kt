/*
 * Shows a publisher's collections page: a toolbar with back, avatar, name and share, then a
 * section title and a vertical grid of gift guides, all driven by one GiftGuidesProfileAllPageVM.
 * Until the first reveal is finished, a skeleton placeholder is shown instead, and a Crossfade
 * switches between the two. Two LaunchedEffects decide when the reveal ends. One waits a short
 * minimum once the VM reports its content ready. The other forces the reveal flag after a long
 * maximum while the skeleton stays visible. The skeleton is hidden only when the VM's
 * reveal-complete flag is set and its readiness check also passes.
 */
package com.cyrorio.liketoknowit.compose.giftguide.profileallpage

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.VerticalGiftGuidesGridComposable
import com.cyrorio.liketoknowit.compose.giftguide.profileallpage.viewmodels.GiftGuidesProfileAllPageVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay

/**
 * Once the content becomes ready, the reveal is marked complete no earlier than 300 ms later, and
 * only if the content is still ready at that point.
 */
private const val GiftGuidesInitialRevealMinMs = 300L
/**
 * While the skeleton is visible, the reveal flag is set unconditionally after 8000 ms, whether or
 * not the content is ready.
 */
private const val GiftGuidesInitialRevealMaxMs = 8_000L

/**
 * Reads the publisher, the subtype and the grid VM straight from state during composition. The
 * reveal decision goes through derived state and the two effects below.
 */
@Composable
fun GiftGuidesProfileGridScreen(
    state: GiftGuidesProfileAllPageVM,
) {
    val context = LocalContext.current
    val publisher = state.profileVM.followButtonVM.publisher.value
    val avatarUrl = publisher.profile.avatarUrl
    // A null display name becomes "", so the name text, the avatar content description and the
    // share text all fall back to an empty string.
    val displayName = publisher.profile.displayName ?: ""
    // derivedStateOf re-runs the VM readiness check when the snapshot state it reads changes.
    // Readers recompose only when the Boolean result actually flips.
    val initialRevealReady by remember {
        derivedStateOf { state.isInitialGiftGuidesRevealContentReady() }
    }
    // The skeleton stays up if either condition fails. For example, if complete is true but ready
    // is false, the skeleton still shows. So a later drop in readiness brings the skeleton back
    // even after the reveal was marked complete.
    val showInitialSkeleton by remember {
        derivedStateOf {
            !state.isInitialGiftGuidesRevealComplete.value || !initialRevealReady
        }
    }

    // This effect is keyed on readiness, so a flip during the 300 ms delay cancels the pending
    // coroutine. After the delay, readiness is checked again directly on the VM, in case it
    // changed without this effect restarting yet.
    LaunchedEffect(initialRevealReady) {
        if (initialRevealReady && !state.isInitialGiftGuidesRevealComplete.value) {
            delay(GiftGuidesInitialRevealMinMs)
            if (state.isInitialGiftGuidesRevealContentReady()) {
                state.markInitialGiftGuidesRevealComplete()
            }
        }
    }

    // This is the fallback timer, restarted each time the skeleton becomes visible and cancelled
    // when it hides. Marking complete here ends the skeleton only if readiness is also true,
    // because showInitialSkeleton needs both conditions.
    LaunchedEffect(showInitialSkeleton) {
        if (showInitialSkeleton) {
            delay(GiftGuidesInitialRevealMaxMs)
            state.markInitialGiftGuidesRevealComplete()
        }
    }

    LtkTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .UiTracking(
                    testTag = "gift_guide_profile_grid",
                    trackingAttrs = mapOf("type" to "Screen", "role" to "Screen", "screenName" to "GiftGuideProfileGridScreen"),
                )
        ) {
            // The Boolean target gives a 220 ms fade between the skeleton and the real content,
            // and the lambda receives the value being drawn.
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "gift_guides_profile_all_initial_reveal",
            ) { showSkeleton ->
                if (showSkeleton) {
                    GiftGuidesProfileAllInitialSkeleton()
                } else {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Toolbar row: back button + avatar + name + share on one line
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Back navigation is delegated to the app-wide Backstack, not handled
                            // by this screen's state.
                            IconButton(onClick = { Backstack.onAppBack() }) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.arrow_back_ch),
                                    contentDescription = "Back",
                                )
                            }

                            // Coil loads the avatar with its own crossfade and crops it into a 32
                            // dp circle. The grey background sits behind the image.
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(avatarUrl)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = displayName,
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(RunwayColors.baseGreyBlue50),
                                contentScale = ContentScale.Crop,
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) gives the name all the width left in the row, which keeps
                            // the share button at the end. Long names are cut to one ellipsized
                            // line.
                            Text(
                                text = displayName,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = TextColors.stronger,
                                modifier = Modifier
                                    .UiTracking(testTag = "lbl_title")
                                    .weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )

                            // The lambda is remembered with displayName and context as keys, so a
                            // new click handler is built only when one of them changes.
                            val onShareClick: () -> Unit = remember(displayName, context) {
                                {
                                    // Uri.encode escapes the name for use as a path segment, for
                                    // example "My Shop" becomes "My%20Shop". An empty name
                                    // produces "explore//collections".
                                    val url = "https://www.shopltk.com/explore/${Uri.encode(displayName)}/collections"
                                    val shareText = "Check out $displayName's collections on LTK!\n$url"
                                    val sendIntent = Intent().apply {
                                        action = Intent.ACTION_SEND
                                        putExtra(Intent.EXTRA_TEXT, shareText)
                                        type = "text/plain"
                                    }
                                    // The null chooser title shows the system share sheet without
                                    // a heading. The activity starts from the composition's
                                    // context.
                                    context.startActivity(Intent.createChooser(sendIntent, null))
                                }
                            }

                            IconButton(onClick = onShareClick) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.share),
                                    contentDescription = "Share",
                                )
                            }
                        }

                        // Section title
                        val sectionTitle = if (state.subtype == "PRODUCT_SET")
                            // Only an exact "PRODUCT_SET" subtype selects the product collections
                            // title. Any other value, including null, selects the gift guides
                            // title.
                            stringResource(id = R.string.product_collections)
                        else
                            stringResource(id = R.string.gift_guides)
                        Text(
                            text = sectionTitle,
                            modifier = Modifier
                                .UiTracking(testTag = "lbl_section_title")
                                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 12.dp),
                            color = TextColors.stronger,
                            style = RunwayTypography.subtitle2,
                        )

                        // Grid
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The grid VM is read from a state holder on every composition. A
                            // blank profile id is passed to the grid as null instead of "".
                            val verticalGiftGuidesGridVM = state.verticalGiftGuidesGridVM.value
                            VerticalGiftGuidesGridComposable(
                                vm = verticalGiftGuidesGridVM,
                                publisherId = publisher.profile.id.ifBlank { null },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Placeholder layout matching the real screen: an avatar and name row, a section title bar, and
 * three rows of two equal grid cards.
 */
@Composable
private fun GiftGuidesProfileAllInitialSkeleton() {
    // A single brush is created and passed to every circle and block, so all placeholders share
    // the same fill.
    val brush = ltkSkeletonBrush("gift_guides_profile_all_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LtkSkeletonCircle(brush = brush, modifier = Modifier.size(32.dp))
            // fillMaxWidth(0.48f) fixes the width before size runs, so the block ends up at 48% of
            // the row width. The 160 dp width gives way to that fixed constraint, and only the 16
            // dp height takes effect.
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier
                    .fillMaxWidth(0.48f)
                    .size(width = 160.dp, height = 16.dp),
            )
        }
        // Placeholder for the section title. By the same constraint order, it takes 36% of the
        // column width at 18 dp tall.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.36f)
                .size(width = 140.dp, height = 18.dp),
        )
        // Three rows, each split evenly by weight(1f) into two 210 dp tall blocks, stand in for
        // the first six grid cards.
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .weight(1f)
                        .height(210.dp),
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .weight(1f)
                        .height(210.dp),
                )
            }
        }
    }
}
