/*
 * Drives the daily-drops carousel. When loadDailyDrops is true, construction launches a fetch of
 * all creators' drops on the shared IO scope, and each later refreshDailyDrops call replaces any
 * fetch still running. A fetch that leaves the creators list empty waits two seconds and tries
 * once more. It also decodes image bytes into a size-bounded ImageBitmap and forwards taps to the
 * optional click callback.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels

import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.media.BoundedBitmapDecoder
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import common.CoroutineScope
import common.api.Api
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import org.koin.core.component.KoinComponent

/**
 * Manages the state of the AllCreators and SingleCreator DailyDrops Flows
 */
class DailyDropsCarouselVM(
    val api: Api,
    val imageSizePixels: Int,
    val imageSize: Dp = 70.dp,
    val profiles: List<ProfileLegacy>,
    val allCreatorsState: AllCreatorsDailyDropsVM = AllCreatorsDailyDropsVM(AllCreatorsVideosFlow(), api),
    val lazyListState: LazyListState,
    val loadDailyDrops: Boolean = true,
    val onDailyDropClick: ((SingleCreatorVideosFlow) -> Unit)? = null
) : KoinComponent {

    /**
     * Holds the latest launched fetch. Cancelling it also stops a pending retry, because delay is
     * cancellable and the second fetchItems is never reached.
     */
    private var refreshJob: Job? = null
    /**
     * Read and cleared inside the IO coroutine. It is true only until the first fetch returns, so
     * only that call passes false as the first fetchItems argument; later refreshes pass true.
     */
    @Volatile
    var isFirstFetch = true

    private companion object {
        /** Brief wait before a single backoff retry on the cold-start empty result. */
        @Deprecated("Retry delay constant.")
        const val COLD_START_RETRY_DELAY_MS = 2000L
    }

    init {
        if(loadDailyDrops) {
            refreshDailyDrops()
        }
    }

    fun refreshDailyDrops() {
        // Store the job so we can cancel any in-flight fetch.
        refreshJob?.cancel()
        refreshJob = CoroutineScope.ioScope.launch {
            // cold start add delay and retry
            allCreatorsState.fetchItems(
                !isFirstFetch,
                IsFeatureFlag.showBrandRepost())
            isFirstFetch = false
            if (allCreatorsState.flow.creators.value.isEmpty()) {
                delay(COLD_START_RETRY_DELAY_MS)
                allCreatorsState.fetchItems(false, IsFeatureFlag.showBrandRepost())

            }
        }
    }

    fun decodeBitmap(byteArray: ByteArray): ImageBitmap {
        // fall back to a large pixel bound when no pixel size is set
        val requestedPixels = if (imageSizePixels > 0) imageSizePixels else 2560
        // A null decode yields a 1x1 ALPHA_8 bitmap, so callers always get an image to draw.
        val bitmap = BoundedBitmapDecoder.decodeByteArray(byteArray, requestedPixels) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        return bitmap.asImageBitmap()
    }

    fun onDailyDropClick(dailyDropItemsState: SingleCreatorDailyDropsFlow) {
        onDailyDropClick?.invoke(dailyDropItemsState)
    }
}
