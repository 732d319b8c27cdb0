package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

// Loads the brands for the given ids and shows them as profile cards,
// or a spinner while they load.
@Composable
fun GenChatBrandsCarousel(brandIds: List<String>) {
    val cache = koinInject<GenChatEntityCache>()
    // A null result means the ids are not cached yet; the empty list shows the spinner until the
    // fetch finishes.
    val cached = cache.getBrands(brandIds) ?: emptyList()
    val brands by produceState(initialValue = cached, brandIds) {
        if (brandIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        // On a cache hit there is nothing to fetch, so the value is left as it is.
        if (cache.getBrands(brandIds) != null) return@produceState
        // The fetch runs on the IO dispatcher so it stays off the main thread.
        value = withContext(Dispatchers.IO) {
            cache.fetchBrands(brandIds)
        }
    }
    // An empty list means loading when ids were given; with no ids nothing is drawn.
    if (brands.isEmpty()) {
        if (brandIds.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
        return
    }
    // All brand cards stacked vertically
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        brands.forEach { brand ->
            GenChatBrandProfileCard(brand = brand)
        }
    }
}
