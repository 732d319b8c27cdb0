/*
 * Renders one brand row in search results, with a logo avatar and name on the left and an optional
 * follow pill on the right. Tapping the avatar and name hides the soft keyboard and then calls
 * openBrandPage with a BrandProfileVM remembered for that brand id. After the name has stayed
 * composed for two seconds, BrandName asks the MatchingBrandVM to send an impression event.
 */
package com.cyrorio.liketoknowit.compose.brands.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandVM
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.UIUtilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun MatchingBrand(
    state: MatchingBrandVM,
    showFollowPill: Boolean = false,
    followPillWidth: Dp = FOLLOW_PILL_WIDTH,
    followPillHeight: Dp = FOLLOW_PILL_HEIGHT,
    followPillCornerRadius: Dp = FOLLOW_PILL_CORNER_RADIUS,
    rowVerticalPadding: Dp = ROW_VERTICAL_PADDING,
    rowHorizontalPadding: Dp = ROW_HORIZONTAL_PADDING,
) {
    LtkTheme {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // create brand object pieces individually
            val brandId = state.brand.id ?: ""
            val brandName = state.brand.brandName ?: ""
            // Remembered per brandId, so a different brand gets a fresh BrandProfileVM. A null id
            // becomes an empty string, so every id-less brand shares the same key.
            val matchingBrandVM = remember(brandId) {
                BrandProfileVM(showThisBrandIdOnEntry = mutableStateOf(brandId))
            }
            // Read here during composition because composition locals cannot be read inside the
            // onClick lambda, which is not composable.
            val localContext = LocalContext.current
            // SpaceBetween pushes the follow pill to the far edge. The tracking tag carries the
            // list position, so index 3 yields "brand_3".
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = rowHorizontalPadding,
                        vertical = rowVerticalPadding,
                    )
                    .UiTracking("brand_${state.index}"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // weight(1f) gives this clickable area all width the pill does not take, so a long
                // name ellipsizes instead of squeezing the pill. The keyboard is hidden before
                // navigation starts.
                Row(modifier = Modifier
                    .UiTracking(
                        testTag = "search_matching_brand",
                        trackingAttrs = mapOf("type" to "Clickable", "collectionName" to "ClickableBox", "collectionId" to "SearchBar"),
                    )
                    .weight(1f)
                    .padding(end = 8.dp)
                    .clickable(
                        onClick = {
                            UIUtilities.hideSoftInputForView(localContext)
                            openBrandPage(
                                matchingBrandVM,
                                state.brand,
                            )
                        }
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {

                    val logoImageUrl = state.brand.logoImageUrl
                    // Keyed on the URL, so a changed logo replaces the state object instead of
                    // reusing a stale one.
                    val avatar = remember(logoImageUrl) { mutableStateOf(state.brand.logoImageUrl) }
                    val name = remember(brandName) { mutableStateOf(brandName) }
                    ShowAvatar(avatarUrl = avatar, displayName = name, size = 48.dp)
                    // A separate state from the avatar's name, though both are keyed on the same
                    // brandName and so are recreated together.
                    val brandNameState = remember(brandName) { mutableStateOf(brandName) }
                    BrandName(brandName = brandNameState, state = state)
                }
                // Off by default, in which case no follow view model is created at all.
                if (showFollowPill) {
                    // A new view model is built when the brand id or any pill dimension changes.
                    // It follows the brand's followerFlow for its followed state.
                    val followViewModel = remember(state.brand.id, followPillWidth, followPillHeight, followPillCornerRadius) {
                        FollowInteractionRoundedVM(
                            interactionType = FollowInteractionType.PILL,
                            followingFlow = state.brand.followerFlow,
                            width = followPillWidth,
                            height = followPillHeight,
                            rounded = followPillCornerRadius,)
                    }
                    FollowInteractionComposable(viewModel = followViewModel)
                }
            }
        }
    }
}

/**
 * Declared on RowScope because weight and align used below are only available inside a Row.
 */
@Composable
fun RowScope.BrandName(
    brandName: MutableState<String>,
    state: MatchingBrandVM
) {
    Text(
        text = brandName.value ?: "",
        modifier = Modifier
            .padding(start = 8.dp)
            .weight(1f)
            .align(Alignment.CenterVertically),
        textAlign = TextAlign.Start,
        style = RunwayTypography
            .subtitle2
            .mergeColor(TextColors.stronger),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    // log an impression for this brand once it has stayed visible for a moment
    LaunchedEffect(brandName.value ?: "") {
        // The effect is keyed on the name text. If the row leaves composition or the name changes
        // before 2000 ms, the coroutine is cancelled and nothing is sent. A changed name starts a
        // new two-second wait.
        delay(2000L)
        // The event goes out only if the coroutine was not cancelled during the wait.
        if (isActive) {
            state.sendBrandImpressionEvent()
        }
    }
}

/**
 * Default pill size is 100 by 30 dp. A 15 dp corner radius is half the height, which gives fully
 * round ends.
 */
internal val FOLLOW_PILL_WIDTH = 100.dp
internal val FOLLOW_PILL_HEIGHT = 30.dp
internal val FOLLOW_PILL_CORNER_RADIUS = 15.dp
/**
 * Default row insets are 8 dp top and bottom and 4 dp at the sides. MatchingBrand's parameters can
 * override them.
 */
internal val ROW_VERTICAL_PADDING = 8.dp
internal val ROW_HORIZONTAL_PADDING = 4.dp
