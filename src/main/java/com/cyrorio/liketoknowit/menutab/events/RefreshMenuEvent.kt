/*
 * Carries a force-refresh flag and a completion callback, defaulting to off and a no-op.
 */
package com.cyrorio.liketoknowit.menutab.events

class RefreshMenuEvent(
    val forceRefresh: Boolean = false,
    val runWhenDone: () -> Unit = {}
)
