/*
 * Builder collects a target view, a dialog and optional listeners, and register installs a
 * ZoomTouchHandler as the target's touch listener. The handler reads every touch event. A second
 * finger going down starts a zoom, and moves rescale and shift a bitmap snapshot of the view
 * inside the dialog's content. Any finger lifting ends the zoom, with an optional animation back
 * before cleanup. While zoomedView is set, the real view is hidden and taps are not reported;
 * while ending is set, every event is swallowed, so no new zoom can start during the return
 * animation.
 */
package com.cyrorio.liketoknowit.zoomy

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Pinch-to-zoom on a view: while two fingers are down, a picture of the view is drawn in the
 * given dialog's window, scaled by the pinch and moved with the fingers; when a finger lifts it
 * goes back to the view's place. Single and double taps on the view are handed to listeners.
 */
object Zoomy {

    /**
     * Each setter returns the same builder, so calls chain; only target must be set before
     * register.
     */
    class Builder(private val dialog: Dialog) {
        private var target: View? = null
        private var tapListener: TapListener? = null
        private var doubleTapListener: DoubleTapListener? = null
        private var zoomListener: ZoomListener? = null
        /**
         * Both flags default to true, so immersive mode and the return animation are on unless
         * turned off.
         */
        private var immersiveMode: Boolean = true
        private var animateZooming: Boolean = true

        fun target(view: View): Builder = apply { target = view }

        fun tapListener(listener: TapListener?): Builder = apply { tapListener = listener }

        fun doubleTapListener(listener: DoubleTapListener?): Builder = apply { doubleTapListener = listener }

        fun zoomListener(listener: ZoomListener?): Builder = apply { zoomListener = listener }

        /** Hides the system bars while the zoomed picture shows. */
        fun enableImmersiveMode(enable: Boolean): Builder = apply { immersiveMode = enable }

        /** Animates the picture back to the view's place when the pinch ends. */
        fun animateZooming(animate: Boolean): Builder = apply { animateZooming = animate }

        /** Replaces the target's touch listener with the zoom and tap handling. */
        fun register() {
            // With no target there is nothing to attach to, so register fails with
            // IllegalStateException instead of doing nothing.
            val view = target ?: throw IllegalStateException("Zoomy: target view not set")
            val handler = ZoomTouchHandler(view, dialog, tapListener, doubleTapListener, zoomListener, immersiveMode, animateZooming)
            // This replaces any touch listener already on the view; registering twice leaves only
            // the second handler.
            view.setOnTouchListener(handler)
        }
    }

    private class ZoomTouchHandler(
        private val target: View,
        private val dialog: Dialog,
        private val tapListener: TapListener?,
        private val doubleTapListener: DoubleTapListener?,
        private val zoomListener: ZoomListener?,
        private val immersiveMode: Boolean,
        private val animateZooming: Boolean,
    ) : View.OnTouchListener {

        /**
         * Non-null exactly while a zoom is shown; it gates both the tap callbacks and the gesture
         * detector.
         */
        private var zoomedView: ImageView? = null
        private var container: FrameLayout? = null
        /**
         * True from the start of the return animation until finishZoom, so onTouch drops every
         * event in between.
         */
        private var ending = false
        private var startSpan = 0f
        private var startMidX = 0f
        private var startMidY = 0f
        private val targetLocation = IntArray(2)
        private val containerLocation = IntArray(2)

        private val gestureDetector = GestureDetector(target.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean = true

            // The return value tells the detector whether the tap was handled: true only when a
            // listener exists.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (zoomedView != null) return false
                tapListener?.onTap(target)
                return tapListener != null
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (zoomedView != null) return false
                doubleTapListener?.onDoubleTap(target)
                return doubleTapListener != null
            }
        })

        /**
         * Always returns true so the view keeps receiving the whole gesture, including the later
         * pointer events a pinch needs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (ending) return true
            when (event.actionMasked) {
                // Only the change from one finger to exactly two starts a zoom; a third finger
                // does nothing.
                MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2 && zoomedView == null) startZoom(event)
                MotionEvent.ACTION_MOVE -> if (zoomedView != null && event.pointerCount >= 2) updateZoom(event)
                // Lifting any one finger ends the zoom, even if others stay down.
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (zoomedView != null) endZoom()
            }
            // This is checked after the action handling, so the event that starts a zoom never
            // reaches the detector, while the event that ends a zoom without animation does.
            if (zoomedView == null) gestureDetector.onTouchEvent(event)
            return true
        }

        /**
         * The distance in pixels between the first two pointers; for example, pointers at (0,0)
         * and (30,40) give 50.
         */
        private fun span(event: MotionEvent): Float = Math.hypot(
            (event.getX(0) - event.getX(1)).toDouble(),
            (event.getY(0) - event.getY(1)).toDouble()
        ).toFloat()

        // The view stays in its place while zoomed, so its position plus the event's view
        // coordinates gives the fingers' place on screen.
        private fun midX(event: MotionEvent): Float = targetLocation[0] + (event.getX(0) + event.getX(1)) / 2f

        private fun midY(event: MotionEvent): Float = targetLocation[1] + (event.getY(0) + event.getY(1)) / 2f

        private fun startZoom(event: MotionEvent) {
            // A zero-sized view cannot be snapshotted because Bitmap.createBitmap rejects zero
            // dimensions, so no zoom starts.
            if (target.width <= 0 || target.height <= 0) return
            // Keeps scrolling parents from taking over the gesture while the pinch runs;
            // finishZoom releases this.
            target.parent?.requestDisallowInterceptTouchEvent(true)
            target.getLocationOnScreen(targetLocation)
            // Clamped to 1 px so updateZoom never divides by zero when both fingers land on the
            // same point.
            startSpan = span(event).coerceAtLeast(1f)
            startMidX = midX(event)
            startMidY = midY(event)

            // A picture of the view as it is drawn now stands in for it while it is zoomed.
            val picture = Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
            target.draw(Canvas(picture))

            zoomListener?.onViewStartedZooming(target)
            val frame = FrameLayout(target.context)
            dialog.setContentView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            if (immersiveMode) {
                dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
            }
            val image = ImageView(target.context).apply {
                setImageBitmap(picture)
                scaleType = ImageView.ScaleType.FIT_XY
                layoutParams = FrameLayout.LayoutParams(target.width, target.height)
                // The pivot sits at the fingers' midpoint within the view, so scaling grows around
                // the pinch; for example, a view at screen (0,300) with midpoint (150,500) gets
                // pivot (150,200).
                pivotX = startMidX - targetLocation[0]
                pivotY = startMidY - targetLocation[1]
            }
            frame.addView(image)
            container = frame
            zoomedView = image
            // Scale 1 with no shift puts the snapshot exactly over the view before the view is
            // hidden.
            place(image, 1f, 0f, 0f)
            target.visibility = View.INVISIBLE
        }

        private fun updateZoom(event: MotionEvent) {
            val image = zoomedView ?: return
            // Scale is the current span over the start span, never below 1; for example, a start
            // of 100 px and a current 250 px give 2.5, while pinching in to 60 px stays at 1.
            val scale = (span(event) / startSpan).coerceAtLeast(1f)
            place(image, scale, midX(event) - startMidX, midY(event) - startMidY)
        }

        /** Puts the picture over the view's place on screen, scaled and moved by the pinch. */
        private fun place(image: ImageView, scale: Float, dx: Float, dy: Float) {
            container?.getLocationOnScreen(containerLocation)
            // Translation maps the view's screen position into the container; for example, a view
            // at (0,300), a container at (0,24) and a shift of (20,-40) give (20,236).
            image.translationX = (targetLocation[0] - containerLocation[0]) + dx
            image.translationY = (targetLocation[1] - containerLocation[1]) + dy
            image.scaleX = scale
            image.scaleY = scale
        }

        private fun endZoom() {
            val image = zoomedView ?: return
            if (animateZooming) {
                ending = true
                // Animates back to scale 1 at the view's place, dropping the finger shift, and
                // uses the container position saved by the last place call.
                image.animate()
                    .scaleX(1f).scaleY(1f)
                    .translationX((targetLocation[0] - containerLocation[0]).toFloat())
                    .translationY((targetLocation[1] - containerLocation[1]).toFloat())
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The view's property animator keeps its listener between animations,
                            // so the listener is removed here.
                            image.animate().setListener(null)
                            finishZoom()
                        }
                    })
                    .start()
            } else {
                finishZoom()
            }
        }

        private fun finishZoom() {
            container?.removeAllViews()
            container = null
            zoomedView = null
            ending = false
            // The real view is shown again and parents may intercept touches again before the
            // listener hears that the zoom ended.
            target.visibility = View.VISIBLE
            target.parent?.requestDisallowInterceptTouchEvent(false)
            zoomListener?.onViewEndedZooming(target)
        }
    }
}
