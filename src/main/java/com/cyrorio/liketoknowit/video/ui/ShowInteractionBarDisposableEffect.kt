package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

/**
 * Disposable effect result that clears the block/report target from [SoundBottomSheetVM] on dispose.
 */
class ShowInteractionBarDisposableEffect(
    private val moreOptionBottomSheetVM: SoundBottomSheetVM,
) : DisposableEffectResult {

    /**
     * Passing null clears the target, so a stale block/report target does not outlive the
     * composition that set it.
     */
    override fun dispose() {
        moreOptionBottomSheetVM.updateBlockReportTarget(null)
    }
}
