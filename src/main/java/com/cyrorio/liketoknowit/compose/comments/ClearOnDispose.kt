/*
 * Effect cleanup that clears the view model when Compose disposes the effect.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.runtime.DisposableEffectResult

class ClearOnDispose(
    private val vm: CommentSheetVM,
) : DisposableEffectResult {
    override fun dispose() {
        vm.clear()
    }

}
