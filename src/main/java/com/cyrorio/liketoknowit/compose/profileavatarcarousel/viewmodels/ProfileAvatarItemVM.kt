/*
 * Holds one avatar item's position, badge count, name and profile view model.
 */
package com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM

import java.util.UUID

/**
 * Defaults: zero badge, empty name, profile keyed by a random UUID.
 */
class ProfileAvatarItemVM constructor(
    var index: Int,
    var badgeCount: MutableState<Int> = mutableIntStateOf(0),
    var name: String = "",
    var profileVM: ProfileVM = ProfileVM(UUID.randomUUID().toString()),
)
