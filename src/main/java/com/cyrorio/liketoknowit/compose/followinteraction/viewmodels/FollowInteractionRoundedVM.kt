/*
 * Adds a corner radius, rounded, to follow button state, leaving the unfollow dialog flag and
 * alert model at base defaults.
 */
package com.cyrorio.liketoknowit.compose.followinteraction.viewmodels

import androidx.compose.ui.unit.Dp

import models.flows.followingflow.FollowingFlow

/**
 * Generated equals, hashCode and copy use only these five properties, not the inherited dialog
 * state.
 */
data class FollowInteractionRoundedVM(
    override var interactionType: FollowInteractionType,
    override var followingFlow: FollowingFlow,
    override var width: Dp,
    override var height: Dp,
    val rounded: Dp,
) : FollowInteractionBaseVM(interactionType, followingFlow, width, height)
