/*
 * Saves the list's top position and later scrolls the RecyclerView after a layout pass so a video
 * item is shown again. setVisibleItem stores lastScrollPosition. scrollForVideo attaches a global
 * layout listener that removes itself and calls scroll. That listener is skipped while the app is
 * backgrounded or within 500 ms of its last run. scroll either jumps ahead by getNextPos and
 * smoothly returns, or nudges the list a few pixels.
 */
package com.cyrorio.liketoknowit.video

import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ScrollToReShowVideo(private val recyclerView: () -> RecyclerView?,
                          private val areWeShowingAVideo_weAreUsingLastScrollPosition: (Int) -> Boolean,
                          private val areWeShowingAVideo_weAreNotUsingLastScrollPosition: (View) -> Boolean): KoinComponent {

    var lastScrollPosition = 0

    private val videoManager by inject<VideoManager>()

    private var treeObserverNextCheckMs = 0L

    fun setVisibleItem() {
        (recyclerView()?.layoutManager as? NpaLinearLayoutManager)?.let { manager ->
            manager.findFirstCompletelyVisibleItemPosition().let {
                // Uses the first partly visible item when no item is fully visible; if the layout
                // manager is not NpaLinearLayoutManager, the old value is kept.
                lastScrollPosition = if (it == RecyclerView.NO_POSITION) {
                    manager.findFirstVisibleItemPosition()
                } else {
                    it
                }
            }
        }
    }

    fun scrollForVideo(scope: CoroutineScope, checkLastScrollPosition: Boolean) {
        if (lastScrollPosition == RecyclerView.NO_POSITION ||
                (checkLastScrollPosition && !areWeShowingAVideo_weAreUsingLastScrollPosition(lastScrollPosition)) ) {
            return
        }
        recyclerView()?.let { recycler ->
            val vto = recycler.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Skipped layouts leave the listener attached, so a later layout pass can
                    // retry.
                    if (!videoManager.isBackgrounded && System.currentTimeMillis() >= treeObserverNextCheckMs) {
                        treeObserverNextCheckMs = System.currentTimeMillis() + 500
                        recyclerView()?.let {
                            // The removal looks the view up again, so the listener stays attached
                            // if recyclerView() now returns null.
                            it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                        // With checkLastScrollPosition the position check already passed before
                        // registering, so scroll runs with the jump-and-return path; otherwise the
                        // view check decides and the small nudge is used.
                        if (checkLastScrollPosition || areWeShowingAVideo_weAreNotUsingLastScrollPosition(recycler)) {
                            scroll(scope, checkLastScrollPosition)
                        }
                    }
                }
            })
        }
    }

    fun scroll(scope: CoroutineScope, useDrasticScroll: Boolean) {
        // either jump ahead and smoothly scroll back, or nudge the list down and up by a few pixels
        scope.launch(Dispatchers.Main) {
            if (useDrasticScroll) {
                recyclerView()?.scrollToPosition(getNextPos())
                delay(100)
                recyclerView()?.smoothScrollToPosition(lastScrollPosition)
            } else {
                // Two 3 px steps down and two up, 100 ms apart, leave the list where it started.
                repeat(2) {
                    recyclerView()?.scrollBy(0, 3)
                    delay(100)
                }
                repeat(2){
                    recyclerView()?.scrollBy(0, -3)
                    delay(100)
                }
            }
        }
    }

    /*
    * Next position to jump to, depending on the item count & last scroll position.
    */
    private fun getNextPos(): Int {
        val itemCount = recyclerView()?.adapter?.itemCount ?: 0
        return when {
            // Example: position 0 gives 1; position 5 with 10 items gives 7; position 8 with 10
            // items gives 9.
            lastScrollPosition == 0 -> {
                1
            }
            (lastScrollPosition + 2) < itemCount -> {
                (lastScrollPosition + 2)
            }
            else -> {
                (lastScrollPosition + 1)
            }
        }
    }
}
