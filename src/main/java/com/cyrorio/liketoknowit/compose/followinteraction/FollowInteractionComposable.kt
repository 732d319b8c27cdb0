/*
 * Picks the composable to draw from the view model's runtime type. The when has no else branch, so
 * any other FollowInteractionBaseVM subtype draws nothing.
 */
package com.cyrorio.liketoknowit.compose.followinteraction

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.followinteraction.composables.FollowInteractionRoundedComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionBaseVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM

/**
 * The follow control of a follow view model, drawn in the style of its kind (the rounded pill or
 * mini button for [FollowInteractionRoundedVM], the only kind there is).
 */
@Composable
fun FollowInteractionComposable(viewModel: FollowInteractionBaseVM) {
    when (viewModel) {
        is FollowInteractionRoundedVM -> FollowInteractionRoundedComposable(viewModel)
    }
}
