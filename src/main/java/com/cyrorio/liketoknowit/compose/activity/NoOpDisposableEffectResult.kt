package com.cyrorio.liketoknowit.compose.activity

import androidx.compose.runtime.DisposableEffectResult

/** [DisposableEffect] must return a result; this no-op satisfies Compose when no cleanup is needed. */
private class NoOpDisposableEffectResult : DisposableEffectResult {
    /**
     * Nothing to release, so dispose does nothing.
     */
    override fun dispose() {
        // Intentionally empty — used as the return value from [DisposableEffect].
    }
}
