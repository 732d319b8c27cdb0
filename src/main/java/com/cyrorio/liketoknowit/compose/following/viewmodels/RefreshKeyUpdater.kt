package com.cyrorio.liketoknowit.compose.following.viewmodels

import java.util.UUID

/**
 * Helper to encapsulate refresh key updates. Replaces FollowingScreenVM's refreshKey1 with a
 * fresh random UUID so that observers of the key recompose.
 */
internal class RefreshKeyUpdater(private val vm: FollowingScreenVM) {
    fun update() {
        // A random UUID makes each call produce a value that differs from the previous one, so
        // observers of the key always see a change.
        vm.refreshKey1.value = UUID.randomUUID().toString()
    }
}
