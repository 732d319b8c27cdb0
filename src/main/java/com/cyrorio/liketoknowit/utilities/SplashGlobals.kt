/*
 * One volatile flag, so a write on any thread is seen by all threads.
 */
package com.cyrorio.liketoknowit.utilities

/** State of the start screen that outlives it: whether this run's session is set up. */
object SplashGlobals {
    @Volatile
    var sessionIsEstablished: Boolean = false
}
