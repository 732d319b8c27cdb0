package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

/**
 * Disposable effect result that clears the shop-all action from [SoundBottomSheetVM] on dispose.
 */
class VideoFooterOverlayNestedDisposableEffect(
    private val soundBottomSheetVM: SoundBottomSheetVM
) : DisposableEffectResult {

    /**
     * Same clearing as the non-nested overlay; whichever disposes last leaves the action null.
     */
    override fun dispose() {
        soundBottomSheetVM.updateShopAllProductsAction(null)
    }
}
