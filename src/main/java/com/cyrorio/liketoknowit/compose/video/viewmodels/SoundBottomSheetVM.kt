/*
 * Holds the state of the video options sheet. The sheet's visibility and the brand posts VM are
 * Compose MutableState; everything else is a read-only StateFlow backed by a private
 * MutableStateFlow. Sound, captions and product hiding start from AppConfig, and every change is
 * written to AppConfig first and then to the flow, so the stored setting and the shown value stay
 * equal. The remaining flows hold per-video inputs that the showing screen sets through the update
 * functions and clears with null.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * State of the video options sheet, shared by the video screens: sound, captions and the hiding of
 * a video's products (each kept in AppConfig), the post whose details it can open, the shop-all
 * action of the video shown, and the publisher and post that it can block or report.
 */
class SoundBottomSheetVM {
    /** The post and its publisher that the sheet's block and report rows act on. */
    data class BlockReportTarget(
        val publisher: Publisher,
        val ltk: Ltk,
    )

    /** The shop-all-products action of the video shown; the sheet runs invoke when tapped. */
    class ShopAllProductsAction(val invoke: () -> Unit)

    /**
     * This is Compose state: setting it true shows the sheet, and onDismissRequest hides it.
     */
    val showSoundBottomSheet: MutableState<Boolean> = mutableStateOf(false)

    /**
     * This is read once at construction, so changes made to AppConfig outside this class are not
     * reflected in the flow.
     */
    private val _isVideoSoundMuted = MutableStateFlow(AppConfig.isVideoSoundMuted())
    val isVideoSoundMuted: StateFlow<Boolean> = _isVideoSoundMuted.asStateFlow()

    private val _showVideoSubtitles = MutableStateFlow(AppConfig.showVideoSubtitles())
    val showVideoSubtitles: StateFlow<Boolean> = _showVideoSubtitles.asStateFlow()

    private val _hideVideoProducts = MutableStateFlow(AppConfig.hideVideoProducts())
    val hideVideoProducts: StateFlow<Boolean> = _hideVideoProducts.asStateFlow()

    private val _showPostDetails = MutableStateFlow(false)
    val showPostDetails: StateFlow<Boolean> = _showPostDetails.asStateFlow()

    val brandPostsVM: MutableState<BrandPostsVM?> = mutableStateOf(null)

    private val _shopAllProductsAction = MutableStateFlow<ShopAllProductsAction?>(null)
    val shopAllProductsAction: StateFlow<ShopAllProductsAction?> = _shopAllProductsAction.asStateFlow()

    private val _blockReportTarget = MutableStateFlow<BlockReportTarget?>(null)
    val blockReportTarget: StateFlow<BlockReportTarget?> = _blockReportTarget.asStateFlow()

    /** The sound switch: checked means sound on. */
    val onVideoSoundMuteToggle: (Boolean) -> Unit = { soundOn -> updateIsVideoSoundMuted(!soundOn) }

    /** The captions switch: checked means captions shown. */
    val onSubtitlesToggle: (Boolean) -> Unit = { show ->
        AppConfig.setShowVideoSubtitles(show)
        _showVideoSubtitles.value = show
    }

    /**
     * This only hides the sheet. The settings and the per-video targets keep their values.
     */
    fun onDismissRequest() {
        showSoundBottomSheet.value = false
    }

    /**
     * Both the switch callback and toggleVideoSoundMute call this. The switch callback inverts its
     * sound-on value, so a checked switch (true) stores muted = false.
     */
    fun updateIsVideoSoundMuted(muted: Boolean) {
        AppConfig.setIsVideoSoundMuted(muted)
        _isVideoSoundMuted.value = muted
    }

    /**
     * Flips the current flow value. For example, muted true becomes false and is saved to
     * AppConfig.
     */
    fun toggleVideoSoundMute() {
        updateIsVideoSoundMuted(!_isVideoSoundMuted.value)
    }

    /**
     * The new value is computed once, so AppConfig and the flow receive the same value.
     */
    fun onToggleHideVideoProducts() {
        val hide = !_hideVideoProducts.value
        AppConfig.setHideVideoProducts(hide)
        _hideVideoProducts.value = hide
    }

    fun updateShowPostDetails(show: Boolean) {
        _showPostDetails.value = show
    }

    fun updateBrandPostsVM(vm: BrandPostsVM?) {
        brandPostsVM.value = vm
    }

    /** Null removes the action, which hides the sheet's products rows. */
    fun updateShopAllProductsAction(action: (() -> Unit)?) {
        // Each call wraps the lambda in a new ShopAllProductsAction. That plain class compares by
        // identity, so setting the same lambda again still emits.
        _shopAllProductsAction.value = action?.let { ShopAllProductsAction(it) }
    }

    /**
     * BlockReportTarget is a data class. Setting a target equal to the current one, meaning the
     * same publisher and ltk by equals, does not emit again.
     */
    fun updateBlockReportTarget(target: BlockReportTarget?) {
        _blockReportTarget.value = target
    }
}
