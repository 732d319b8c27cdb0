/*
 * Builds the interest-picking sheet on top of an AddInterestsSheetVM that is created once per
 * composition. AddInterestsSheet owns the search text and pushes each change of it into the VM,
 * then redraws from the VM's uiState flow. The VM also gets one loadRecommended call and is
 * cleared when the sheet leaves composition. The private composables only render: the toolbar
 * reports cancel and commit, the grid sends chip toggles to vm.toggle, and the no-match view
 * resets the search text, which reaches the VM through the same query path.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.Accents
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileLocalSearchField
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import models.interests.Interest

// Sheet for adding interests: a cancel button, a centered title and a checkmark done button
// on top; a search field below; then a wrapping grid of interest chips. With no query it
// shows recommended interests; a query shows matching interests.
@Composable
fun AddInterestsSheet(

    // The interests already in the grid.
    activeInterests: List<Interest>,

    // The shown title for an interest.
    titleForInterest: (Interest) -> String,

    // Cancel closes without committing.
    onCancel: () -> Unit,

    // Checkmark commits the selection.
    onCommit: (List<Interest>) -> Unit,

    modifier: Modifier = Modifier
) {
    // Built once and kept across recompositions because remember has no keys, so later values of
    // activeInterests or titleForInterest are not passed to an existing VM.
    val vm = remember { AddInterestsSheetVM(activeInterests, titleForInterest) }
    // Keyed on the same VM instance, so vm.clear() runs only when the sheet leaves composition,
    // not on each recomposition.
    DisposableEffect(vm) { onDispose { vm.clear() } }

    // Collects uiState only while the lifecycle is at least STARTED; every state field read below
    // comes from this value.
    val state by vm.uiState.collectAsStateWithLifecycle()
    // The search text lives here rather than in the VM, so the search field can edit it directly
    // and the no-match view can reset it.
    val searchState = remember { mutableStateOf(TextFieldValue("")) }

    // The sheet takes 85% of the screen height.
    val sheetHeight = (LocalConfiguration.current.screenHeightDp * 0.85f).dp

    // Swallow any fling velocity left over after the content scrolled, so it doesn't reach the sheet.
    val consumeAllFling = remember {
        object : NestedScrollConnection {
            /**
             * Returning all of available marks the leftover velocity as consumed, so ancestors
             * receive zero; scroll deltas and pre-fling are left at their defaults.
             */
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity = available
        }
    }

    // Fetch recommended interests once.
    LaunchedEffect(vm) { vm.loadRecommended() }

    // Forward every change of the search text to the VM.
    LaunchedEffect(vm) {
        // snapshotFlow emits the text when collection starts and then only when the text changes,
        // so cursor or selection moves inside the TextFieldValue send nothing to the VM.
        snapshotFlow { searchState.value.text }
            .collect { vm.onQueryChange(it) }
    }

    // Fixed height: for example, an 800dp-tall screen gives 680dp. The weighted Box below takes
    // whatever height the toolbar and search field leave.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(sheetHeight)
            .nestedScroll(consumeAllFling),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // onCommit receives whatever vm.commit() returns at tap time, while onCancel goes straight
        // to the caller without touching the VM.
        AddInterestsToolbar(
            commitEnabled = state.hasSelection,
            selectedCount = state.selectedIds.size,
            onCancel = onCancel,
            onCommit = { onCommit(vm.commit()) }
        )

        // Edits write into searchState, and the snapshotFlow collector above picks them up.
        ConsumerProfileLocalSearchField(
            textState = searchState,
            hint = stringResource(R.string.curate_search_placeholder),
            modifier = Modifier.UiTracking(
                testTag = "curate-interests-search",
                trackingAttrs = mapOf("uiName" to "SearchField", "layerName" to "curate-interests-search", "screenName" to "curate-your-ltk")
            )
        )

        Box(modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Order matters: while isLoading is true the spinner wins even if showNoMatches is
            // also set, and the results grid shows only when neither is true.
            when {
                state.isLoading -> AddInterestsLoading()
                // Clearing sets the text to empty, and the query collector forwards that change to
                // the VM like any typed edit.
                state.showNoMatches -> AddInterestsNoMatches(
                    onClearSearch = { searchState.value = TextFieldValue("") }
                )
                else -> AddInterestsResults(
                    uiState = state,
                    onToggle = vm::toggle
                )
            }
        }
    }
}

/**
 * Stateless row of cancel, title and done that decides nothing itself and only reports taps to its
 * callbacks.
 */
@Composable
private fun AddInterestsToolbar(commitEnabled: Boolean,
    selectedCount: Int,
    onCancel: () -> Unit,
    onCommit: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        val cancelTitle = stringResource(R.string.curate_cancel)
        IconButton(
            onClick = onCancel,
            modifier = Modifier.UiTracking(
                testTag = "add-interests-cancel",
                contentDescription = cancelTitle,
                trackingAttrs = mapOf("uiName" to "Button", "layerName" to "AddInterestsCancelButton", "screenName" to "add-interests")
            ),
        ) {
            AddInterestsCancelIcon()
        }

        // Weight keeps the title centered between the two buttons.
        Text(
            text = stringResource(R.string.curate_add_interests_title),
            modifier = Modifier.weight(1f),
            style = RunwayTypography.subtitle1,
            color = TextColors.stronger,
            textAlign = TextAlign.Center
        )

        val doneTitle = stringResource(R.string.curate_done)
        // Disabled while the state reports no selection, so onCommit cannot fire while
        // hasSelection is false.
        IconButton(
            onClick = onCommit,
            enabled = commitEnabled,
            modifier = Modifier.UiTracking(
                testTag = "add-interests-done",
                contentDescription = doneTitle,
                trackingAttrs = mapOf("uiName" to "Button", "layerName" to "AddInterestsDoneButton", "screenName" to "add-interests")
            ),
        ) {
            // When enabled, the check is white on a filled blue circle; otherwise the circle is
            // transparent and the check is weak-colored, so the disabled look comes from both
            // background and tint.
            Box(modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(if (commitEnabled) Accents.Blue.s400 else Color.Transparent),
                contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Check,
                    contentDescription = stringResource(R.string.curate_done),
                    tint = if (commitEnabled) RunwayColors.baseWhite else TextColors.weak)
            }
        }
    }
}

/**
 * Renders visibleInterests as a scrolling chip grid. Each chip's selection is looked up by
 * interest.id in selectedIds, and each tap passes the whole Interest to onToggle.
 */
@Composable
private fun AddInterestsResults(uiState: AddInterestsUiState, onToggle: (Interest) -> Unit) {
    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // The header follows isSearching: matching interests while a query is active, recommended
        // ones otherwise.
        Text(
            text = stringResource(
                if (uiState.isSearching) R.string.curate_matching_interests
                else R.string.curate_recommended_for_you),
            modifier = Modifier.padding(bottom = 10.dp),
            style = RunwayTypography.body2,
            color = TextColors.stronger
        )

        // Flat grid, no section grouping.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chip titles come from the titles map by id and fall back to interest.name; for
            // example, an interest whose id is absent from titles still shows its name.
            uiState.visibleInterests.forEach { interest ->
                val title = uiState.titles[interest.id] ?: interest.name
                AddInterestChip(title = title,
                    isSelected = uiState.selectedIds.contains(interest.id),
                    onToggle = { onToggle(interest) }
                )
            }
        }
    }
}

/**
 * Spinner shown in place of the results while isLoading is true.
 */
@Composable
private fun AddInterestsLoading() {
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = TextColors.stronger)
    }
}

/**
 * View for a query with no results, holding a clear-search button; the caller shows it when
 * showNoMatches is true.
 */
@Composable
private fun AddInterestsNoMatches(onClearSearch: () -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.curate_no_matching_interests),
            style = RunwayTypography.subtitle1,
            color = TextColors.stronger,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.curate_no_matching_interests_description),
            modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
            style = RunwayTypography.body1,
            color = TextColors.weak,
            textAlign = TextAlign.Center
        )
        // The only action here: it calls onClearSearch, which the caller wires to empty the search
        // text.
        LTKButton(text = stringResource(R.string.curate_clear_search),
            onClick = onClearSearch,
            style = LTKButtonStyle.Tertiary,
            size = LTKButtonSize.Medium)
    }
}
