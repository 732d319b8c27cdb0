/*
 * Bundles the post, publisher and display options for quick-follow UI in one mutable class, whose
 * defaults let callers pass only what differs. The profileVM default is built once from
 * ltkWithPublisher's publisher profile id. It falls back to a random UUID string when any link is
 * null, and reassigning ltkWithPublisher later does not rebuild it.
 */
package com.cyrorio.liketoknowit.compose.quickfollow.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import models.PostV3
import java.util.UUID

class QuickFollowVM(
    var ltkWithPublisher: LtkWithPublisher = LtkWithPublisher(),
    var profileVM: ProfileVM = ProfileVM(ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString()),
    var isComposeLtk: Boolean = true,
    var postV3: PostV3? = null,
    var showDisplayName: Boolean = true,
    var showGradient: QuickFollowGradientType = QuickFollowGradientType.REGULAR,
    var showPostedRelativeTime: Boolean = false,
    var alignment: Alignment = Alignment.CenterStart,
    var topPadding: Dp = 0.dp,
    var hasASale: MutableState<Boolean> = mutableStateOf(false),
    var modifier: Modifier = Modifier,
    var location: String? = null
)
