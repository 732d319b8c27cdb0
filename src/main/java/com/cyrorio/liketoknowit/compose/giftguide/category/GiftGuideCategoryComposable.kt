/*
 * Shows a gift guide category screen that first holds a loading skeleton, then crossfades to a
 * scrolling page with a two-part header and a list of gift guide carousels. Two launched effects
 * drive the reveal through the view model. One marks the reveal complete a short moment after
 * content becomes ready. The other marks it complete after a long wait if the skeleton is still
 * showing. The page appears only when the reveal is marked complete and the content is ready, and
 * a carousel is drawn only for a view model holding at least one guide with products.
 */
package com.cyrorio.liketoknowit.compose.giftguide.category

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguide.GiftGuideCategoryInitialSkeleton
import com.cyrorio.liketoknowit.compose.giftguide.category.viewmodels.GiftGuideCategoryVM
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.GiftGuidesCarouselScreen
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import kotlinx.coroutines.delay

/**
 * Shortest time the skeleton stays up once content is ready, so a load that finishes at once still
 * keeps the skeleton for 300 ms before the swap.
 */
private const val GiftGuideCategoryInitialRevealMinMs = 300L
/**
 * Upper bound for the skeleton: after 8 s of showing it, the reveal is marked complete whatever
 * the content state.
 */
private const val GiftGuideCategoryInitialRevealMaxMs = 8_000L

@Composable
fun GiftGuideCategoryComposable(
    state: GiftGuideCategoryVM
) {
    val whoAreYouShoppingForLabel = stringResource(R.string.gift_guide_who_are_you_shopping_for)
    val initialRevealContentReady = state.isInitialGiftGuideCategoryRevealContentReady()
    val isInitialRevealComplete = state.isInitialGiftGuideCategoryRevealComplete().value
    // The skeleton shows unless both flags are true; for example, complete but not ready still
    // gives true here.
    val showInitialSkeleton = !isInitialRevealComplete || !initialRevealContentReady

    LtkTheme {
        // Keyed on readiness, so the effect restarts each time readiness flips, and a run still
        // waiting in its delay is cancelled when readiness changes.
        LaunchedEffect(initialRevealContentReady) {
            if (!initialRevealContentReady) {
                return@LaunchedEffect
            }

            // Read again here instead of using the captured isInitialRevealComplete, since the
            // timeout effect may already have marked it complete; in that case no delay is added.
            if (state.isInitialGiftGuideCategoryRevealComplete().value) {
                return@LaunchedEffect
            }

            delay(GiftGuideCategoryInitialRevealMinMs)
            // Readiness is checked again after the delay, so the reveal is not recorded if the
            // content stopped being ready in the meantime.
            if (state.isInitialGiftGuideCategoryRevealContentReady()) {
                state.markInitialGiftGuideCategoryRevealComplete()
            }
        }

        // Keyed on the skeleton flag: the timer starts when the skeleton appears, is cancelled as
        // soon as content shows, and restarts if the skeleton comes back.
        LaunchedEffect(showInitialSkeleton) {
            if (!showInitialSkeleton) {
                return@LaunchedEffect
            }

            delay(GiftGuideCategoryInitialRevealMaxMs)
            // Marks complete without checking readiness, so if content is still not ready the
            // skeleton stays until it is; then showInitialSkeleton turns false at once and the
            // first effect returns early, skipping the 300 ms wait.
            state.markInitialGiftGuideCategoryRevealComplete()
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.White)
        ) {
            // Fades between skeleton and page over 220 ms whenever showInitialSkeleton changes;
            // the branch below uses the lambda's animated value, not the outer flag.
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "gift_guide_category_initial_reveal"
            ) { showSkeleton ->
                if (showSkeleton) {
                    GiftGuideCategoryInitialSkeleton()
                } else {
                    // The whole page scrolls as one column, so the header scrolls away together
                    // with the carousels.
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White)
                    ) {

                        // Each half rounds only its own outer corners, so together the two form
                        // one card with rounded corners on all four sides.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(start = 25.dp, end = 25.dp, top = 10.dp, bottom = 20.dp)
                                .clip(RoundedCornerShape(10.dp))
                        ) {
                            // WEIGHT EXPLANATION.
                            // Weight is used to assign a part of the row width to each item.
                            // In this case I want both items have the same width to keep the symmetry
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(168.dp)
                                    .clip(RoundedCornerShape(topStart = 10.dp, bottomStart = 10.dp))
                                    .background(color = RunwayColors.baseGreyBlue100),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // Up to two lines in the logo font, cut with an ellipsis if the
                                // localized label is longer.
                                Text(
                                    modifier = Modifier.UiTracking("lbl_shopping_for_text"),
                                    fontFamily = logoFontFamily,
                                    fontSize = 23.sp,
                                    text = whoAreYouShoppingForLabel,
                                    color = Color.Black,
                                    maxLines = 2,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // Crop fills the fixed 168 dp box that matches the text half, trimming
                            // the image edges instead of leaving gaps.
                            Image(
                                modifier = Modifier.UiTracking("img_gift_guide_banner")
                                    .weight(1f).height(168.dp)
                                    .clip(RoundedCornerShape(topEnd = 10.dp, bottomEnd = 10.dp)),
                                painter = painterResource(id = R.drawable.gift_guide_banner),
                                contentDescription = "",
                                contentScale = ContentScale.Crop
                            )
                        }

                        // Verify that there are giftGuides with at least 1 item in the products list
                        // Otherwise do not display the horizontal pager at all
                        state.giftGuidesCarouselVMs.forEachIndexed { index, it ->
                            var insertItem = false
                            // Scans every guide, even after a match; a view model whose guides
                            // have product counts 0 and 3 is shown, while counts 0 and 0, or no
                            // guides at all, are skipped.
                            it.giftGuides.forEachIndexed { itemindex, t ->
                                if (t.products.size > 0) {
                                    insertItem = true
                                }
                            }
                            if (insertItem) {
                                GiftGuidesCarouselScreen(it)
                            }
                        }
                    }
                }
            }
        }
    }
}
