/*
 * Builds the onboarding screen where the user picks interests: a header, a body chosen from the
 * view model's state, and a footer button. The body shows SkeletonRow items while loading, an
 * error view with a retry button, or a vertical list of named groups, each with a horizontal row
 * of image cards. The screen reads vm.state and vm.isCtaEnabled and calls vm.fetchInterests.
 * Selection and click handling for each card come from InterestGroupRowItemContent, which every
 * row invokes per item. The entry composable logs an event and starts the fetch on entering
 * composition, and the continue button logs a second event before calling the caller's onContinue.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import coil.compose.AsyncImage
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import models.interests.Interest
import models.interests.InterestGroup

/**
 * Width in dp used both as the side of the square image box and as the card and label width, so
 * every card is 104dp wide with a 104dp square image.
 */
private const val CARD_WIDTH = 104
/**
 * Gap in dp between cards in a row.
 */
private const val CARD_SPACING = 10
/**
 * Horizontal inset in dp shared by the group title and the row's content padding, so the title
 * lines up with the first card.
 */
private const val ROW_PADDING = 16
/**
 * Passed to each SkeletonRow as its card count: during loading there are 3 rows, each given 4.
 */
private const val SKELETON_CARDS = 4
private const val SKELETON_GROUPS = 3

@Composable
fun InterestSelectionComposable(vm: InterestSelectionVM, onContinue: () -> Unit) {
    // LaunchedEffect keyed on Unit runs only when the composable first enters composition, not on
    // recomposition. The event and the fetch repeat only if the screen leaves and re-enters
    // composition.
    LaunchedEffect(Unit) { Eventing.logEventAction("/onboarding/interest-selection"); vm.fetchInterests() }
    LtkTheme {
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            InterestHeader()
            // weight(1f) gives the body all the height left after the header and footer. The
            // footer stays pinned at the bottom while the lazy lists scroll inside this Box.
            Box(modifier = Modifier.weight(1f)) {
                // Binding the state to s lets the Loaded branch read s.groups after the smart
                // cast.
                when (val s = vm.state) {
                    is InterestSelectionVM.State.Loading -> InterestSkeleton()
                    is InterestSelectionVM.State.Error -> InterestError(vm::fetchInterests)
                    is InterestSelectionVM.State.Loaded -> InterestGroups(s.groups, vm)
                }
            }
            InterestFooter(vm, onContinue)
        }
    }
}

@Composable
private fun InterestHeader() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 32.dp, bottom = 8.dp),
    ) {
        Text(
            text = stringResource(R.string.interest_onboarding_title),
            style = ltkThemeTypography.headlineSmall,
            modifier = Modifier.UiTracking("lbl_interest_title"),
        )
        Text(
            text = stringResource(R.string.interest_onboarding_subtitle),
            style = ltkThemeTypography.bodyMedium,
            modifier = Modifier.padding(top = 8.dp).UiTracking("lbl_interest_subtitle"),
        )
    }
}

@Composable
private fun InterestGroups(groups: List<InterestGroup>, vm: InterestSelectionVM) {
    // Items are keyed by group name, and Compose requires keys to be unique within a lazy list, so
    // group names must not repeat.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) { items(groups.size, key = { groups[it].name }) { InterestGroupRow(groups[it], vm) } }
}

@Composable
internal fun InterestGroupRow(group: InterestGroup, vm: InterestSelectionVM) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = group.name,
            style = ltkThemeTypography.titleMedium,
            color = RunwayColors.baseGreyBlue800,
            modifier = Modifier.padding(start = ROW_PADDING.dp, end = ROW_PADDING.dp, bottom = 8.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = ROW_PADDING.dp),
            horizontalArrangement = Arrangement.spacedBy(CARD_SPACING.dp),
        ) {
            // Cards are keyed by interest id, which must be unique within one group's row.
            items(group.groupedInterests.size, key = { group.groupedInterests[it].id }) {
                // InterestGroupRowItemContent is given the whole interest list and returns a
                // function. That function is invoked with the LazyItemScope receiver and the item
                // index to draw the card at that position.
                InterestGroupRowItemContent(group.groupedInterests, vm)(this, it)
            }
        }
    }
}

@Composable
internal fun InterestCard(interest: Interest, isSelected: Boolean, onClick: () -> Unit) {
    // clickable sits on the outer Column, so both the image and the label below it form the tap
    // target.
    Column(
        modifier = Modifier.width(CARD_WIDTH.dp).UiTracking("btn_interest_card").clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .size(CARD_WIDTH.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(RunwayColors.baseGreyBlue50),
        ) {
            AsyncImage(
                model = interest.mediaUrl,
                contentDescription = interest.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
            )
            // The selected overlay is drawn after the image and before the badge, so it darkens
            // the image by 35% black but leaves the badge fully bright.
            if (isSelected) {
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)))
            }
            // Circular badge in the bottom-end corner showing an add or checkmark icon
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .size(26.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .border(1.dp, RunwayColors.baseGreyBlue50, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Both the icon and its content description switch on isSelected, so the visual
                // check/add state and the spoken label change together.
                Icon(
                    painter = painterResource(
                        id = if (isSelected) R.drawable.ic_checkmark else R.drawable.ic_baseline_add_24,
                    ),
                    contentDescription = stringResource(
                        if (isSelected) R.string.interest_onboarding_selected else R.string.interest_onboarding_select,
                    ),
                    tint = RunwayColors.baseBlack,
                    modifier = Modifier.size(15.dp),
                )
            }
        }
        // The name is cut to one line with an ellipsis and held to the card width, so long names
        // don't widen the card or push rows out of alignment.
        Text(
            text = interest.name,
            style = ltkThemeTypography.bodySmall,
            color = RunwayColors.baseGreyBlue800,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp).width(CARD_WIDTH.dp),
        )
    }
}

@Composable
private fun InterestSkeleton() {
    // Uses the same padding and spacing as InterestGroups, so the layout keeps its rhythm when the
    // loaded list replaces the skeleton.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) { items(SKELETON_GROUPS) { SkeletonRow(SKELETON_CARDS) } }
}

@Composable
private fun InterestError(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.interest_onboarding_error_title),
            style = ltkThemeTypography.titleMedium,
            textAlign = TextAlign.Center,
        )
        // onRetry is vm::fetchInterests from the entry composable, the same call made on first
        // load.
        LTKButton(
            text = stringResource(R.string.interest_onboarding_retry),
            onClick = onRetry,
            modifier = Modifier.padding(top = 16.dp).UiTracking("btn_interest_retry"),
            style = LTKButtonStyle.Secondary,
            size = LTKButtonSize.Medium,
        )
    }
}

@Composable
private fun InterestFooter(vm: InterestSelectionVM, onContinue: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 12.dp, vertical = 12.dp),
    ) {
        // The label switches between the done and pick-one strings, and the button stays disabled
        // until vm.isCtaEnabled is true. onContinue is only reachable through an enabled tap, and
        // the event is logged before it runs.
        LTKButton(
            text = stringResource(
                if (vm.isCtaEnabled) R.string.interest_onboarding_cta_done else R.string.interest_onboarding_cta_pick_one,
            ),
            onClick = { Eventing.logEventAction("/onboarding/interest-selection/continue"); onContinue() },
            modifier = Modifier.fillMaxWidth().UiTracking("btn_interest_continue"),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Large,
            shape = LTKButtonShape.Pill,
            enabled = vm.isCtaEnabled,
        )
    }
}
