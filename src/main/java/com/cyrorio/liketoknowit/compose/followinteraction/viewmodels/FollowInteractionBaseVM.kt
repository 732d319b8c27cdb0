package com.cyrorio.liketoknowit.compose.followinteraction.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.UnfollowAlertVM

import kotlinx.serialization.Transient

import models.flows.followingflow.FollowingFlow

/**
 * Base for follow button state (Compose state, Dp and flows, so it is not serialized);
 * showUnfollowDialog is marked Transient and starts as a fresh false state.
 */
open class FollowInteractionBaseVM(
    open var interactionType: FollowInteractionType,
    open var followingFlow: FollowingFlow,
    open var width: Dp,
    open var height: Dp,

    @Transient
    open val showUnfollowDialog: MutableState<Boolean> = mutableStateOf(false),
    open var unfollowAlertVM: UnfollowAlertVM? = null
)
