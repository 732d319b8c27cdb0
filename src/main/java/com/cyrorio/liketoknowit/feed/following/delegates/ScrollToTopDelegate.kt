/*
 * One-method callback contract; the implementer calls runWhenDone once the list reaches the top.
 */
package com.cyrorio.liketoknowit.feed.following.delegates

/**
 * A tab screen that scrolls its list back to the top when its tab is tapped again;
 * runWhenDone runs once it is there.
 */
interface ScrollToTopDelegate {
    fun scrollToTop(runWhenDone: () -> Unit)
}
