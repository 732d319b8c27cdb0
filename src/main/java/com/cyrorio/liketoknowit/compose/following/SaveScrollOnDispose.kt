/*
 * Disposal result that asks the view model to save the scroll position when its effect is
 * disposed.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

class SaveScrollOnDispose(
    private val state: FollowingScreenVM,
) : DisposableEffectResult {
    override fun dispose() {
        state.saveScrollPosition()
    }
}
