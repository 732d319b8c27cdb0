package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM

/**
 * Steps run one after another; the index advances only after alpha reaches 0 and size reaches 36,
 * so the swap happens while the image is invisible.
 */
suspend fun animateProfileImage(
  profileImageAlpha: Animatable<Float, AnimationVector1D>,
  profileImageSize: Animatable<Float, AnimationVector1D>,
  state: DiscoverCreatorDataVM,
  profileImageOffsetX: Animatable<Float, AnimationVector1D>,
  profileImageOffsetY: Animatable<Float, AnimationVector1D>
) {
  // Fade profile image out
  profileImageAlpha.animateTo(0f)
  profileImageSize.animateTo(36f)
  // When profile image is fully faded out, advance to the next creator
  state.currentIndex.value++
  state.onCreatorCardLoaded()
  // Move profile image offset
  profileImageOffsetX.animateTo(-10f)
  // Offsets animate after the index change, so the new creator's image moves, not the old one.
  profileImageOffsetY.animateTo(60f)
}
