/*
 * One-method callback; unlike the following feed's variant, it takes no completion action.
 */
package com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates

/**
 * A page of the feed or favorites container that scrolls back to the top when its tab is
 * tapped again.
 */
interface ScrollToTopDelegate {
    fun scrollToTop()
}
