/*
 * Fades the create-post menu's small buttons in while sliding them up from one view-height below
 * their place, and out the reverse way, over 200 ms. Call init once, then showIn and showOut in
 * turn; before layout the height is 0, so the slide has no distance.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Slides the small action buttons of the create-post media menu in and out.
 */
object CreatePostFabAnimations {
    private const val DURATION_MILLIS = 200L

    /** Starts a button hidden, just below its place. */
    fun init(view: View) {
        view.visibility = View.GONE
        view.translationY = view.height.toFloat()
        view.alpha = 0f
    }

    fun showIn(view: View) {
        view.visibility = View.VISIBLE
        view.alpha = 0f
        view.translationY = view.height.toFloat()
        // setListener(null) clears the listener that showOut leaves on the view's animator, which
        // would otherwise hide the view when this animation ends.
        view.animate()
            .setDuration(DURATION_MILLIS)
            .translationY(0f)
            .alpha(1f)
            .setListener(null)
            .start()
    }

    fun showOut(view: View) {
        view.visibility = View.VISIBLE
        view.alpha = 1f
        view.translationY = 0f
        view.animate()
            .setDuration(DURATION_MILLIS)
            .translationY(view.height.toFloat())
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                // The view is hidden only at the end, so the button stays visible while it fades
                // out.
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            .start()
    }
}
