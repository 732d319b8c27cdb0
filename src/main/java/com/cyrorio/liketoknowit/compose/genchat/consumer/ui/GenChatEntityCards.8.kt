package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

@Composable
private fun GenChatBrandPostThumbnails(brandId: String) {
    if (brandId.isBlank()) return
    val ltksRepository: LtksRepository = koinInject()
    val entityCache: GenChatEntityCache = koinInject()
    // Reading the cache during composition lets cached thumbnails show on the first frame instead
    // of an empty row.
    val cached = entityCache.getBrandPostThumbs(brandId)
    // Keyed on brandId, so a new brand restarts the load and drops the old list.
    val thumbs by produceState<List<LtkWithPublisher>>(
        initialValue = cached ?: emptyList(),
        key1 = brandId,
    ) {
        // Already cached: the initial value is the final one.
        if (entityCache.getBrandPostThumbs(brandId) != null) return@produceState
        value = withContext(Dispatchers.IO) {
            loadBrandPostThumbs(brandId, ltksRepository, entityCache)
        }
    }
    // Returning here also skips the preload announcement when nothing loaded.
    if (thumbs.isEmpty()) return

    // Announce the first video URL of each post so the preloader can warm them.
    val preloadContext = LocalContext.current
    LaunchedEffect(thumbs) {
        // Posts without a video, or with a blank URL, add nothing.
        val hlsUrls = thumbs.mapNotNull { thumb ->
            thumb.mediaObjects
                ?.firstOrNull { it.type == "video" }
                ?.mediaCdnUrl
                ?.takeIf { it.isNotBlank() }
        }
        LtkVideoPreloadManager.announceVisibleUrls(preloadContext, "genchat-brand-posts", hlsUrls)
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        thumbs.forEach { thumb ->
            Box(modifier = Modifier.weight(1f)) {
                GenChatPostThumbnail(publisher = thumb)
            }
        }
        // Placeholder slots keep every card the same width in a partial row.
        repeat((GEN_CHAT_BRAND_POST_THUMB_COLUMNS - thumbs.size).coerceAtLeast(0)) {
            Spacer(Modifier.weight(1f))
        }
    }
}

private const val GEN_CHAT_BRAND_POST_THUMB_COLUMNS = 3
