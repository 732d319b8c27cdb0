package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.brands.response.brand.Brand
import org.koin.compose.koinInject

// Brand card: loads the brand from the entity cache, shows the brand profile
// when one is available, and otherwise shows a progress indicator while a
// non-blank brand id is still loading.
@Composable
fun GenChatBrandCard(brandId: String) {
    val cache = koinInject<GenChatEntityCache>()
    val brand = cache.getBrand(brandId)
    // The cached brand seeds the state and is a key, so a cache hit renders at once, and a changed
    // id or cache entry restarts the load.
    val brandState = produceState<Brand?>(brand, brandId) {
        // Only fetch when the cache has no entry yet
        if (cache.getBrand(brandId) != null) return@produceState
        value = withContext(Dispatchers.IO) { loadGenChatBrand(brandId, cache) }
    }
    val loaded = brandState.value
    // A brand with a blank id counts as not loaded.
    if (loaded != null && !loaded.id.isNullOrBlank()) {
        GenChatBrandProfileCard(loaded)
    } else if (brandId.isNotBlank()) {
        Box(Modifier.size(160.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}
