/*
 * Implements every Animator listener callback with an empty body, so attaching it leaves any
 * animation's events unhandled.
 */
package com.cyrorio.liketoknowit.productcard

import android.animation.Animator

internal class AnimateInListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
}
