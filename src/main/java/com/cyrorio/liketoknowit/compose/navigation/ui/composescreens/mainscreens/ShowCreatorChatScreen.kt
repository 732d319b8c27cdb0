/*
 * Shows a creator chat backed by a CreatorChatVM that is rebuilt for each navigation entry and
 * profile, disposed when it leaves composition, and asked to load messages whenever the lifecycle
 * is started.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cyrorio.liketoknowit.compose.creatorchat.CreatorChatScreen
import com.cyrorio.liketoknowit.compose.creatorchat.CreatorChatVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack

@Composable
internal fun ShowCreatorChatScreen(
    navKeyInternalId: String,
    profileId: String,
    displayName: String,
    avatarUrl: String? = null,
    enteredFromExclusiveAccessGetStarted: Boolean = false,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // A change to any of these keys builds a new VM, and the DisposableEffect keyed on it then
    // disposes the old one.
    val vm = remember(navKeyInternalId, profileId, displayName, avatarUrl) {
        CreatorChatVM(
            profileId = profileId,
            displayName = displayName,
            initialAvatarUrl = avatarUrl,
        )
    }
    DisposableEffect(vm) {
        onDispose { vm.dispose() }
    }

    LaunchedEffect(navKeyInternalId, vm, lifecycleOwner) {
        // Reruns loadMessages each time the owner returns to STARTED and cancels it on stop, so
        // messages reload after the app comes back.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            vm.loadMessages()
        }
    }

    CreatorChatScreen(
        viewModel = vm,
        onNavigateBack = { Backstack.onAppBack() },
        enteredFromExclusiveAccessGetStarted = enteredFromExclusiveAccessGetStarted,
    )
}
