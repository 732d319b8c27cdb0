/*
 * Renders the creator-matchmaking screen from the flags held in a DiscoverCreatorDataVM and loads
 * its data once. Until a response arrives a full-screen loader is shown; afterwards either the
 * empty view or the creator animation is shown. The dismiss dialog can appear on top of any of
 * these. The loading effect fills the state's data and indices before it sets the received flag,
 * which switches the view.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM

import common.Repo
import models.MatchMakingSideLoad

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import timber.log.Timber

@Composable
fun DiscoverCreatorComposable(state: DiscoverCreatorDataVM) {

    val repo: Repo = KoinJavaComponent.get(Repo::class.java)
    val scope = rememberCoroutineScope()

    // A received response with no usable creators shows the empty view instead of the animation.
    if (state.isResponseReceived.value) {
        if (state.showEmptyView.value) {
            MatchMakingEmptyViewComposable(state)
        } else {
            DiscoverCreatorAnimationComposable(state)
        }
    } else {
        MatchMakingLoaderComposable()
    }

    if (state.showDismissMatchMakingDialog.value) {
        DismissMatchMakingAlertComposable(state)
    }

    // Keyed on Unit, so the fetch runs once when this first enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            val response = repo.fetchMatchMakingProfileSideLoad(25)
            try {
                // A null payload passes the cast and skips the block, so the loader stays up.
                val data = response.data as MatchMakingSideLoad?
                data?.let {
                    state.filterAndAssignData(it)
                    // Index 0 is the creator on display and index 1 is the next one held in
                    // reserve.
                    state.primeViewDataIndex.value = 0
                    state.bufferViewDataIndex.value = 1
                    // This is set last, so the animation only composes once data and indices are
                    // in place.
                    state.isResponseReceived.value = true
                }
            } catch (e: ClassCastException) {
                Timber.e(e.message)
            }
        }
    }
}

@Composable
fun MatchMakingEmptyViewComposable(state: DiscoverCreatorDataVM) {
    EmptyMatchMakingComposable(
        emptyStateLogoRec = R.drawable.empty_match_making_logo,
        emptyStateDisplayText = stringResource(id = R.string.you_are_ready_to_go),
        emptyStateDisplaySubText = stringResource(id = R.string.that_is_all_of_the_creator_recommendations),
        actionButtonText = stringResource(id = R.string.start_shopping),
        onActionButtonClick = state.startShopping
    )
}

@Composable
fun MatchMakingLoaderComposable() {
    val loaderVM = LoaderVM()
    // The loader is made visible and centred before LoaderComposable reads it.
    loaderVM.isLoaderVisible.value = true
    loaderVM.alignment = Alignment.Center
    Box(modifier = Modifier
        .fillMaxHeight()
        .fillMaxWidth(),
        contentAlignment = Alignment.TopStart) {
        LoaderComposable(loaderVM)
    }
}
