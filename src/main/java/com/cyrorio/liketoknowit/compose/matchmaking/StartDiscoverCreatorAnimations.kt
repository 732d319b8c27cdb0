/*
 * Starts the discover-creator animation sequence without blocking the caller. The view model, both
 * MutableState flags, every Animatable and the screen sizes in pixels are handed unchanged to
 * runDiscoverCreatorAnimation inside one coroutine launched on the given scope. Because these are
 * shared objects rather than copies, any value that routine writes to them is seen by the
 * composable that holds them. Cancelling the scope cancels the sequence.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns as soon as the coroutine is launched, so when it returns no animation has necessarily
 * started or finished.
 */
fun startDiscoverCreatorAnimations(
    scope: CoroutineScope,
    viewModel: DiscoverCreatorDataVM,
    isRunning: MutableState<Boolean>,
    profileImageAlpha: Animatable<Float, AnimationVector1D>,
    profileImageSize: Animatable<Float, AnimationVector1D>,
    isPrimeViewInFocus: MutableState<Boolean>,
    profileImageOffsetX: Animatable<Float, AnimationVector1D>,
    profileImageOffsetY: Animatable<Float, AnimationVector1D>,
    badgeAlpha: Animatable<Float, AnimationVector1D>,
    badgeSize: Animatable<Float, AnimationVector1D>,
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidthPx: Float,
    primeViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    primeViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    primeViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeightPx: Float,
    primeViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>
) {
    // The same scope is handed to runDiscoverCreatorAnimation, so any child jobs it launches
    // share this lifetime rather than outliving the caller.
    scope.launch {
        // Arguments are positional and must stay in the callee's exact order, with scope in third
        // place and the two screen sizes placed between the Animatables; most arguments share one
        // Animatable type, so a swapped pair would still compile.
        runDiscoverCreatorAnimation(
            viewModel,
            isRunning,
            scope,
            profileImageAlpha,
            profileImageSize,
            isPrimeViewInFocus,
            profileImageOffsetX,
            profileImageOffsetY,
            badgeAlpha,
            badgeSize,
            primeViewHeroImageOffsetX,
            screenWidthPx,
            primeViewHeroImageAlpha,
            primeViewCreatorCardsOffsetX,
            primeViewCreatorCardsAlpha,
            bufferViewHeroImageOffsetX,
            bufferViewCreatorCardsOffsetX,
            bufferViewHeroImageAlpha,
            bufferViewCreatorCardsAlpha,
            primeViewHeroImageOffsetY,
            screenHeightPx,
            primeViewCreatorCardsOffsetY,
            bufferViewHeroImageOffsetY,
            bufferViewCreatorCardsOffsetY
        )
    }
}
