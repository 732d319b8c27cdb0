/*
 * Shows the user's current interests as removable chips and lets them add more through a
 * bottom-sheet picker. The screen collects the view model's UI state and its toast flow. Each
 * toast becomes a snackbar, and that snackbar's undo action calls back into the view model to
 * revert that one add or removal. Removals and additions go to the view model, and the list
 * redraws from the state it publishes back. Whether the picker sheet is open is local state,
 * cleared on dismiss or once the hide animation finishes.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import models.interests.Interest
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CurateYourLTKScreen(vm: CurateYourLTKVM) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, and each new state value triggers
    // recomposition of everything below that reads it.
    val uiState by vm.uiState.collectAsStateWithLifecycle()

    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Held with remember rather than rememberSaveable, so the sheet does not reopen after the
    // activity is recreated.
    var showSheet by remember { mutableStateOf(false) }

    // Keyed on the view model, so collection restarts only if a different instance is passed in.
    // Toasts are handled one at a time: the next one is not collected until the current snackbar's
    // call returns.
    LaunchedEffect(vm) {
        vm.toasts.collect { toast ->
            val message = when (toast) {
                is CurateToast.Removed -> context.getString(R.string.curate_interest_removed)
                is CurateToast.Added -> context.resources.getQuantityString(
                    R.plurals.curate_interests_added, toast.interests.size, toast.interests.size
                )
            }
            // Suspends until the snackbar times out, is dismissed, or its undo action is tapped,
            // then reports which of these happened.
            val result = snackbarHostState.showSnackbar(
                message = message,
                actionLabel = context.getString(R.string.curate_undo),
            )
            // Only an explicit undo tap reverts anything; a dismissed or timed-out snackbar leaves
            // the change in place.
            if (result == SnackbarResult.ActionPerformed) {
                // A removal event carries the position the interest held, so undo can put it back
                // at that position rather than at the end.
                when (toast) {
                    is CurateToast.Removed -> vm.undoRemoval(toast.interest, toast.restoreIndex)
                    // Undo an Add reverts only the interests this event added.
                    is CurateToast.Added -> vm.undoAdds(toast.interests)
                }
            }
        }
    }

    // Backfill titles of interests that could not be labelled when they were added.
    LaunchedEffect(vm) {
        // Runs once each time the screen enters composition with this view model, not on every
        // recomposition.
        vm.recoverBlankCurrentInterestTitles()
    }

    LtkTheme {
        Scaffold(
            modifier = Modifier.UiTracking(
                testTag = "CurateYourLTKScreen",
                trackingAttrs = mapOf("elementType" to "Screen", "elementName" to "Screen", "screenName" to "curate-your-ltk"),
            ),
            topBar = { CurateTopBar() },
            bottomBar = {
                AddInterestsCta(
                    onClick = {
                        // Recover any blank titles before the picker pre-fills
                        // the current interests.
                        vm.recoverBlankCurrentInterestTitles()
                        showSheet = true
                    },
                )
            },
            snackbarHost = { CurateSnackbarHost(snackbarHostState) },
            containerColor = RunwayColors.baseWhite,
        ) { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // The empty flag decides between the explanatory empty message and the chip list;
                // the list is never shown with zero chips from this branch.
                if (uiState.isEmpty) {
                    CurateEmptyState()
                } else {
                    val interests = uiState.interests
                    // Rebuilt on every recomposition by asking the view model for each title,
                    // keyed by interest id. If two interests share an id, associate keeps the
                    // later title, so both chips show that one label.
                    val titles = uiState.interests.associate { it.id to vm.title(it) }
                    CurateInterestList(
                        interests = interests,
                        titles = titles,
                        onRemove = vm::remove,
                    )
                }
            }
        }

        // The sheet and its state exist only while the flag is set. Each opening therefore starts
        // from a fresh sheet state.
        if (showSheet) {
            // Skipping the partially expanded stop makes the sheet open straight to full height
            // and hide in one step.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            ModalBottomSheet(
                onDismissRequest = { showSheet = false },
                sheetState = sheetState,
                containerColor = RunwayColors.baseWhite,
            ) {
                // Both cancel and commit animate the sheet closed first and clear the flag only
                // when that hide job completes. Removing the sheet from composition earlier would
                // cut the animation off. The completion handler also runs if the job is cancelled,
                // so the flag still clears. Commit hands the selection to the view model before
                // hiding starts.
                AddInterestsSheet(
                    activeInterests = uiState.interests,
                    titleForInterest = vm::title,
                    onCancel = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion { showSheet = false }
                    },
                    onCommit = { selected ->
                        vm.addInterests(selected)
                        scope.launch { sheetState.hide() }.invokeOnCompletion { showSheet = false }
                    },
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CurateTopBar() {
    // The back arrow forwards to the activity's back dispatcher, so it behaves like the system
    // back gesture. When no dispatcher owner is provided, the tap does nothing.
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = stringResource(R.string.curate_your_ltk),
                style = RunwayTypography.subtitle1,
            )
        },
        navigationIcon = {
            val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
            IconButton(onClick = { dispatcher?.onBackPressed() }) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.curate_back),
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = RunwayColors.baseWhite),
    )
}

/**
 * Lays out a heading, a description and the chips in one vertically scrolling column. Removal is
 * reported per interest through the callback.
 */
@Composable
private fun CurateInterestList(
    interests: List<Interest>,
    titles: Map<String, String>,
    onRemove: (Interest) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(
            text = stringResource(R.string.curate_your_interests_based_on_activity),
            style = RunwayTypography.subtitle2.copy(fontSize = 15.sp),
            color = TextColors.stronger,
        )
        Text(
            text = stringResource(R.string.curate_home_experience_description),
            style = RunwayTypography.body2.copy(fontSize = 13.sp),
            color = TextColors.weak,
            modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
        )
        // Chips wrap onto new rows to fit the available width.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips follow the list order. An id with no entry in the title map falls back to the
            // interest's own name.
            interests.forEach { interest ->
                val title = titles[interest.id] ?: interest.name
                CurateInterestChip(
                    interestId = interest.id,
                    title = title,
                    onRemove = { onRemove(interest) },
                )
            }
        }
    }
}

@Composable
private fun CurateEmptyState() {
    // Text is centred both ways inside the full area, with wide side padding so long descriptions
    // wrap into a narrow block.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.curate_empty_title),
            style = RunwayTypography.subtitle1,
            textAlign = TextAlign.Center,
            color = TextColors.stronger,
        )
        Text(
            text = stringResource(R.string.curate_empty_description),
            style = RunwayTypography.body1,
            textAlign = TextAlign.Center,
            color = TextColors.weak,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

@Composable
private fun AddInterestsCta(onClick: () -> Unit) {
    // The white background sits behind the padded button, so scrolled content does not show
    // through the bottom bar area around it.
    Box(
        modifier = Modifier
            .background(RunwayColors.baseWhite)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Full-width primary pill button at Large height.
        LTKButton(
            text = stringResource(R.string.curate_add_interests),
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .UiTracking(
                    testTag = "curate-your-ltk-add-interests",
                    trackingAttrs = mapOf("elementType" to "Button", "elementName" to "curate-your-ltk-add-interests", "screenName" to "curate-your-ltk"),
                ),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Large,
        )
    }
}
