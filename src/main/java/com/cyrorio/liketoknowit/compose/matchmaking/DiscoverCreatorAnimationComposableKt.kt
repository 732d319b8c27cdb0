/*
 * Runs one step of the creator-card swipe animation, chosen by the view model's animationState:
 * Follow or NotMyStyle, with every other state ignored. Two views, prime and buffer, take turns:
 * the one in focus leaves the screen while the other slides to offset 0. Then isPrimeViewInFocus
 * flips and the data index of the view that left grows by 2. The isRunning flag blocks a second
 * run from starting while one is active, and only the end of a branch clears it along with
 * resetting animationState to None. Child animations are launched in the receiver scope and joined
 * before these state updates, except the profile-image and badge animations in Follow, which are
 * not joined.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Child animations are launched in the receiver scope; the passed scope is only used to persist the followed profile.
internal suspend fun CoroutineScope.runDiscoverCreatorAnimation(
    state: DiscoverCreatorDataVM,
    isRunning: MutableState<Boolean>,
    scope: CoroutineScope,
    profileImageAlpha: Animatable<Float, AnimationVector1D>,
    profileImageSize: Animatable<Float, AnimationVector1D>,
    isPrimeViewInFocus: MutableState<Boolean>,
    profileImageOffsetX: Animatable<Float, AnimationVector1D>,
    profileImageOffsetY: Animatable<Float, AnimationVector1D>,
    badgeAlpha: Animatable<Float, AnimationVector1D>,
    badgeSize: Animatable<Float, AnimationVector1D>,
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float,
    primeViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    primeViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    primeViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeight: Float,
    primeViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>
) {
    // The state is read once on entry. Each branch sets it back to None when it finishes, so a
    // call made after a finished run falls into the no-op branch until a new action is set.
    when (state.animationState.value) {
        DiscoverCreatorDataVM.AnimationState.Follow -> {
            // The guard holds only because isRunning becomes true before the first suspension
            // below, and only the end of a branch sets it false again.
            if (!isRunning.value) {
                // This runs before the Follow branch increments currentIndex, which happens later
                // inside the launched profile-image block.
                activateEmptyViewIfAllDataShown(state)
                state.saveFollowedProfileInLocalDB(scope)
                // This is set after the save call is started but before any animateTo suspends. A
                // call that arrives during the sequence below therefore skips the whole branch.
                isRunning.value = true
                // These three animateTo calls run one after another, because each suspends until
                // it finishes. The image fades in over 100 ms, grows to 54, then shrinks to 36, so
                // about 400 ms pass before the move, counting the delay.
                profileImageAlpha.animateTo(
                    1f,
                    animationSpec = tween(100)
                )
                profileImageSize.animateTo(
                    54f,
                    animationSpec = tween(100)
                )
                profileImageSize.animateTo(
                    36f,
                    animationSpec = tween(100)
                )
                delay(100)

                // Move image to top right corner
                val profileImageOffsetXAnimationJob = launch {
                    profileImageOffsetX.animateTo(
                        targetValue = 14f,
                        animationSpec = tween(200)
                    )
                }
                val profileImageOffsetYAnimationJob = launch {
                    profileImageOffsetY.animateTo(
                        targetValue = -18f,
                        animationSpec = tween(200)
                    )
                }
                // This job animates profileImageSize, not alpha.
                val profileImageAlphaAnimationJob = launch {
                    profileImageSize.animateTo(
                        26f,
                        animationSpec = tween(200)
                    )
                }

                profileImageOffsetXAnimationJob.join()
                profileImageOffsetYAnimationJob.join()
                profileImageAlphaAnimationJob.join()

                // This job is not joined. It fades the badge in and then scales it to 1, for 400
                // ms in total, alongside the view swap below.
                launch {
                    badgeAlpha.animateTo(
                        1f,
                        animationSpec = tween(200),

                        )
                    badgeSize.animateTo(
                        1f,
                        animationSpec = tween(200),

                        )
                }

                // This job is also not joined and overlaps the 250 ms view swap. It fades the
                // image out for 150 ms and grows it to 72 for 150 ms. Only after that, about 300
                // ms in, does it advance currentIndex and call onCreatorCardLoaded.
                launch {
                    profileImageAlpha.animateTo(
                        0f,
                        animationSpec = tween(
                            150
                        )
                    )
                    profileImageSize.animateTo(
                        72f,
                        animationSpec = tween(150)
                    )
                    state.currentIndex.value += 1
                    state.onCreatorCardLoaded()

                    // The snaps put the image back at size 56 and offset (0, 0), its starting
                    // point, so the next Follow begins from the same place.
                    profileImageSize.snapTo(
                        56f
                    )
                    profileImageOffsetX.snapTo(
                        0f
                    )
                    profileImageOffsetY.snapTo(
                        0f
                    )

                }

                // When the prime view is out of focus, the buffer view is the visible card and is
                // the one that leaves.
                if (!isPrimeViewInFocus.value) {

                    // Buffer view fades out, prime view slides into place

                    val bufferViewHeroImageAnimationJob = launch {
                        // The buffer fades over 250 ms and only then snaps its X offset to 0. The
                        // move happens while it is invisible, so it is never seen jumping.
                        bufferViewHeroImageAlpha.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                        bufferViewHeroImageOffsetX.snapTo(
                            0f
                        )
                    }

                    val bufferViewCreatorCardsAnimationJob = launch {
                        bufferViewCreatorCardsAlpha.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                        bufferViewCreatorCardsOffsetX.snapTo(
                            0f
                        )
                    }

                    // The prime view animates from wherever its X offset was left parked to 0. A
                    // previous NotMyStyle leaves the hero image at -screenWidth and the cards at
                    // +screenWidth, so they come in from opposite sides.
                    val primeViewHeroImageAnimationJob = launch {
                        primeViewHeroImageOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    val primeViewCreatorCardsAnimationJob = launch {
                        primeViewCreatorCardsOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    // All four jobs must finish before focus flips and the indices change.
                    // Otherwise the view that is leaving could be given new data while it is still
                    // on screen.
                    primeViewHeroImageAnimationJob.join()
                    primeViewCreatorCardsAnimationJob.join()
                    bufferViewHeroImageAnimationJob.join()
                    bufferViewCreatorCardsAnimationJob.join()


                    isPrimeViewInFocus.value = true
                    // The two views take turns, so stepping the departing view's index by 2 skips
                    // the item the other view now shows. For example, if the buffer showed 1 and
                    // the prime now shows 2, the buffer moves to 3.
                    state.bufferViewDataIndex.value += 2
                    isRunning.value = false
                    state.animationState.value = DiscoverCreatorDataVM.AnimationState.None
                } else {

                    // Prime view slides out, buffer view slides into place
                    val primeViewHeroImageAnimationJob = launch {
                        // The prime view slides a full screenWidth to the left over 250 ms. Its
                        // alpha is then snapped to 0, so it stays hidden at that position until it
                        // is brought back.
                        primeViewHeroImageOffsetX.animateTo(
                            targetValue = (-screenWidth),
                            animationSpec = tween(250),
                        )
                        primeViewHeroImageAlpha.snapTo(
                            0f
                        )
                    }

                    val primeViewCreatorCardsAnimationJob = launch {
                        primeViewCreatorCardsOffsetX.animateTo(
                            targetValue = (-screenWidth),
                            animationSpec = tween(250),
                        )
                        primeViewCreatorCardsAlpha.snapTo(
                            0f
                        )
                    }

                    val bufferViewHeroImageAnimationJob = launch {
                        bufferViewHeroImageOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    val bufferViewCreatorCardsAnimationJob = launch {
                        bufferViewCreatorCardsOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    // These joins serve the same purpose as in the other branch: the focus flip
                    // and primeViewDataIndex change wait for the 250 ms slide to finish.
                    primeViewHeroImageAnimationJob.join()
                    primeViewCreatorCardsAnimationJob.join()
                    bufferViewHeroImageAnimationJob.join()
                    bufferViewCreatorCardsAnimationJob.join()

                    isPrimeViewInFocus.value = false
                    state.primeViewDataIndex.value += 2

                    isRunning.value = false
                    state.animationState.value = DiscoverCreatorDataVM.AnimationState.None

                }
            }
        }
        // NotMyStyle saves nothing and has no profile or badge animation. currentIndex advances
        // and onCreatorCardLoaded runs right away, before any view moves.
        DiscoverCreatorDataVM.AnimationState.NotMyStyle -> {
            if (!isRunning.value) {
                activateEmptyViewIfAllDataShown(state)
                isRunning.value = true
                state.currentIndex.value += 1
                state.onCreatorCardLoaded()

                // Here the view in focus drops off the bottom rather than sliding left.
                if (isPrimeViewInFocus.value) {
                    val primeViewHeroImageAnimationJob = launch {
                        // The hero image drops by screenHeight over 200 ms. It is then hidden and
                        // parked at -screenWidth, ready to slide in from the left on its next
                        // turn. Its Y offset stays at screenHeight.
                        primeViewHeroImageOffsetY.animateTo(
                            targetValue = (screenHeight),
                            animationSpec = tween(200),
                        )

                        primeViewHeroImageAlpha.snapTo(
                            0f
                        )

                        primeViewHeroImageOffsetX.snapTo(
                            -screenWidth
                        )
                    }

                    // The cards drop the same way but are parked at +screenWidth, so on the next
                    // entry they come from the right while the hero image comes from the left.
                    val primeViewCreatorCardsAnimationJob = launch {
                        primeViewCreatorCardsOffsetY.animateTo(
                            targetValue = (screenHeight),
                            animationSpec = tween(200),
                        )

                        primeViewCreatorCardsAlpha.snapTo(
                            0f
                        )
                        primeViewCreatorCardsOffsetX.snapTo(
                            screenWidth
                        )
                    }

                    // The incoming buffer slides over 250 ms, longer than the 200 ms drop, so the
                    // joins below finish at the 250 ms mark.
                    val bufferViewHeroImageAnimationJob = launch {
                        bufferViewHeroImageOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    val bufferViewCreatorCardsAnimationJob = launch {
                        bufferViewCreatorCardsOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    primeViewHeroImageAnimationJob.join()
                    primeViewCreatorCardsAnimationJob.join()
                    bufferViewHeroImageAnimationJob.join()
                    bufferViewCreatorCardsAnimationJob.join()

                    // Focus moves to the buffer, and the prime view, which just left, advances by
                    // 2, following the same alternating rule as the Follow branch.
                    isPrimeViewInFocus.value = false
                    state.primeViewDataIndex.value += 2

                    isRunning.value = false
                    state.animationState.value = DiscoverCreatorDataVM.AnimationState.None
                } else {

                    // Prime view slides into place, buffer view drops out
                    val primeViewHeroImageAnimationJob = launch {
                        primeViewHeroImageOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    val primeViewCreatorCardsAnimationJob = launch {
                        primeViewCreatorCardsOffsetX.animateTo(
                            targetValue = (0f),
                            animationSpec = tween(250),
                        )
                    }

                    // This mirrors the prime drop: the buffer falls by screenHeight, is hidden,
                    // and its hero image is parked at -screenWidth and its cards at +screenWidth
                    // for the next entry.
                    val bufferViewHeroImageAnimationJob = launch {
                        bufferViewHeroImageOffsetY.animateTo(
                            targetValue = (screenHeight),
                            animationSpec = tween(200),
                        )
                        bufferViewHeroImageAlpha.snapTo(
                            0f
                        )
                        bufferViewHeroImageOffsetX.snapTo(
                            -screenWidth
                        )
                    }

                    val bufferViewCreatorCardsAnimationJob = launch {
                        bufferViewCreatorCardsOffsetY.animateTo(
                            targetValue = (screenHeight),
                            animationSpec = tween(200),
                        )
                        bufferViewCreatorCardsAlpha.snapTo(
                            0f
                        )

                        bufferViewCreatorCardsOffsetX.snapTo(
                            screenWidth
                        )
                    }
                    // Only after all four jobs finish does focus return to the prime view and
                    // bufferViewDataIndex advance by 2. The run is then released by clearing
                    // isRunning and resetting the state.
                    primeViewHeroImageAnimationJob.join()
                    primeViewCreatorCardsAnimationJob.join()
                    bufferViewHeroImageAnimationJob.join()
                    bufferViewCreatorCardsAnimationJob.join()

                    isPrimeViewInFocus.value = true
                    state.bufferViewDataIndex.value += 2

                    isRunning.value = false
                    state.animationState.value = DiscoverCreatorDataVM.AnimationState.None
                }
            }
        }

        else -> {
            // no op
        }
    }
}
