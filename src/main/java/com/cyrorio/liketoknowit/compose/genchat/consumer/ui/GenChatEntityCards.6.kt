package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.brands.response.brand.Brand
import models.brands.response.profiles.ConsumerProfile
import org.koin.compose.currentKoinScope

@Composable
fun GenChatConsumersCarousel(consumerUserIds: List<String>) {
    val scope = currentKoinScope()
    val cache = remember(scope) { scope.get<GenChatEntityCache>() }
    val fromCache = cache.getConsumerProfiles(consumerUserIds)
    // Starts from cached profiles and only loads when the cache has none for these ids.
    val profiles by produceState(
        initialValue = fromCache ?: emptyList<ConsumerProfile>(),
        consumerUserIds,
    ) {
        // With no ids nothing loads, and neither branch of the `when` below matches, so the
        // carousel renders nothing.
        if (consumerUserIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        // Skip the load when the cache already has these ids, because the initial value already
        // shows them.
        if (cache.getConsumerProfiles(consumerUserIds) != null) return@produceState
        // The load runs off the main thread. `produceState` restarts this block when the ids
        // change and cancels any load still running.
        value = withContext(Dispatchers.IO) { loadConsumerProfiles(consumerUserIds, cache) }
    }
    when {
        profiles.isNotEmpty() -> {
            // The scroll position comes from the cache per carousel kind and id list, so a
            // recomposed carousel reopens where it was.
            val listState = remember(consumerUserIds) {
                cache.scrollStateFor(GenChatEntityCache.CarouselKind.Consumers, consumerUserIds)
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(
                    count = profiles.size,
                    key = { idx -> profiles[idx].userId ?: profiles[idx].hashCode().toString() },
                ) { index -> GenChatConsumerCard(profiles[index]) }
            }
        }
        // The spinner shows while ids exist but no profiles are available yet.
        consumerUserIds.isNotEmpty() -> Box(
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}

@Composable
private fun GenChatBrandProfileCard(brand: Brand) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, end = 16.dp, bottom = 4.dp),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GenChatBrandFollowRow(brand = brand)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatBrandPostThumbnails(brandId = brand.id.orEmpty())
    }
}
