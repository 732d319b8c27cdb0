package com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import models.flows.followinglistflow.FollowingFollowerType

/**
 * State of the dialog that confirms unfollowing [profileId] (named [unfollowName] in its title);
 * [showDialog] opens and closes it. [showUnfollowDialog] says whether an unfollow asks first.
 */
class UnfollowAlertVM(
    val scope: CoroutineScope,
    val unfollowName: String,
    val showDialog: MutableState<Boolean>,
    val profileId: String,
    val followerType: FollowingFollowerType,
    val showUnfollowDialog: Boolean = true,
    val onUnfollowCompleted: (() -> Unit)? = null,
)
