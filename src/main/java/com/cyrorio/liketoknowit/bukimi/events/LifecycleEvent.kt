/*
 * Each value matches one timer in Timeout; with its defaults, LOAD_SLOW fires before
 * LOAD_TIMED_OUT.
 */
package com.cyrorio.liketoknowit.bukimi.events

/**
 * Stages of a page load that a [com.cyrorio.liketoknowit.bukimi.timers.Timeout] reports when the
 * page has not finished loading in time.
 */
enum class LifecycleEvent {
    LOAD_SLOW,
    LOAD_TIMED_OUT
}
