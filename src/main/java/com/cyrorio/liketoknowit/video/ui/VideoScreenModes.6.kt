package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.video.ActiveInlinePlayerRegistry
import com.cyrorio.liketoknowit.video.VideoPositionSync
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import models.PostV3
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Observes the owner's lifecycle and rebuilds the inline player on the first ON_RESUME after an
 * ON_STOP. The screenController must be a ReleasablePool, or the cast throws.
 */
fun inlineVideoPlayerDisposable(
    content: VideoContent,
    owner: LifecycleOwner,
    vm: LTKVideoPlayerVM,
    host: Int,
    key: String,
    rebuildPending: MutableState<Boolean>,
    needsRebuild: MutableState<Boolean>,
    rebuildCount: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Re-establish pool dominance on mount.
    VideoPlayerPoolRegistry.active =
        content.screenController as VideoPlayerPoolRegistry.ReleasablePool
    // Set on ON_STOP so the following ON_RESUME knows a rebuild may be needed.
    var wasStopped = false
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            wasStopped = true
            // Clears the pending flag so the resume after this stop may rebuild again.
            rebuildPending.value = false
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // Re-assert pool dominance each time this activity resumes.
            VideoPlayerPoolRegistry.active =
                content.screenController as VideoPlayerPoolRegistry.ReleasablePool
            if (wasStopped) {
                wasStopped = false
                // Passes whether the player is still held here (not handed off). Because
                // rebuildPending is set just below and cleared only on ON_STOP, this runs at most
                // one rebuild per stop/resume cycle.
                if (shouldRunEpisodeRebuild(!vm.isHandedOff.value, rebuildPending.value)) {
                    rebuildPending.value = true
                    content.screenController.rebuildInlinePlayer(host, key)
                    needsRebuild.value = false
                    rebuildCount.value += 1
                }
            }
        }
    }
    owner.lifecycle.addObserver(observer)
    return scope.onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

fun pauseAndSelectLtk(
    key: String,
    vm: LTKVideoPlayerVM,
    vm1: CreatorVideoVM,
    host: Int,
    alwaysShowSingleLtk: Boolean,
    isPaused: MutableState<Boolean>
) {
    isPaused.value = true
    // Saves the position before pausing so it can be restored later. With no player, 0 is saved.
    VideoPositionSync.save(key, vm.exoPlayer?.getCurrentPosition() ?: 0L)
    vm.exoPlayer?.pause()
    ltkSelected(vm1.post, host, alwaysShowSingleLtk)
}

fun registerInlinePlayer(
    vm: LTKVideoPlayerVM,
    key: String,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val player = vm.exoPlayer
    if (player != null && key.isNotBlank() && IsFeatureFlag.videoStartupInlineHandoff()) {
        ActiveInlinePlayerRegistry.register(key, player, vm)
    }
    return scope.onDispose {
        // Uses the player captured at mount, not the current vm.exoPlayer, so the same instance is
        // removed.
        if (player != null) {
            ActiveInlinePlayerRegistry.unregister(key, player)
        }
    }
}

private fun ltkSelected(post: PostV3, host: Int, alwaysShowSingleLtk: Boolean = false) {
    val loadProducts: LtkSelectedEvent =
        LtkSelectedEvent(
            ltk = toLegacyLtkWithPublisher(post),
            recommendationClicked = false,
            host = host,
            alwaysShowSingleLtk = alwaysShowSingleLtk
        )
    // Set before posting so subscribers receive the source post.
    loadProducts.sourcePostV3 = post
    MainBus.sBus.post(loadProducts)
}
