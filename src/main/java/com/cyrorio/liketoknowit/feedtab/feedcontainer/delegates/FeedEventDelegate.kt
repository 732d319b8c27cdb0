/*
 * One-method callback contract through which the following feed triggers the container's queued
 * events.
 */
package com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates

/**
 * The feed container: the following feed asks it to fire the events that waited for the feed
 * to be ready.
 */
interface FeedEventDelegate {
    fun fireEvents()
}
