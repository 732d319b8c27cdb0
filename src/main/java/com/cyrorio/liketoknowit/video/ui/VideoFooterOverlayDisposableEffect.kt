package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

/**
 * Disposable effect result that clears the shop-all action from [SoundBottomSheetVM] on dispose.
 */
class VideoFooterOverlayDisposableEffect(
    private val soundBottomSheetVM: SoundBottomSheetVM
) : DisposableEffectResult {

    /**
     * Passing null drops the action, so nothing keeps invoking a shop-all handler after this
     * overlay leaves composition.
     */
    override fun dispose() {
        soundBottomSheetVM.updateShopAllProductsAction(null)
    }
}
