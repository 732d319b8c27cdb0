/*
 * On dispose, reports false through whatever callback the State holds at that moment; a null
 * callback is skipped.
 */
package com.cyrorio.liketoknowit.compose.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class CompositionChangedDisposable(
    private val onCompositionChangedState: State<((Boolean) -> Unit)?>,
) : DisposableEffectResult {
    override fun dispose() {
        onCompositionChangedState.value?.invoke(false)
    }
}
