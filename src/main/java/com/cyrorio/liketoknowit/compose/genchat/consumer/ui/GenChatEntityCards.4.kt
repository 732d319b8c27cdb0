package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import common.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

@Composable
fun GenChatCreatorsCarousel(profileIds: List<String>) {
    val api = koinInject<Api>()
    val publishersRepository = koinInject<PublishersRepository>()
    val entityCache = koinInject<GenChatEntityCache>()
    val context = LocalContext.current
    // A new player cache is made for each set of profile IDs, and the effect below releases every
    // player when the IDs change or the carousel leaves composition.
    val carouselPlayerCache = remember(profileIds) { CarouselPlayerCache(context) }

    DisposableEffect(profileIds) {
        onDispose { carouselPlayerCache.releaseAll() }
    }

    // The cache is read during composition so a cached carousel shows at once, with no spinner
    // frame.
    val cachedList = entityCache.getCreatorWithPostsCarousel(profileIds) ?: emptyList()
    val creatorsState = produceState(
        initialValue = cachedList,
        key1 = profileIds,
        key2 = api,
    ) {
        // With no IDs, neither the row nor the spinner is drawn.
        if (profileIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        // A cached carousel is already the initial value, so nothing needs loading.
        val cached = entityCache.getCreatorWithPostsCarousel(profileIds)
        if (cached != null) return@produceState
        value = withContext(Dispatchers.IO) {
            loadCreatorsWithPosts(api, profileIds, publishersRepository, entityCache)
        }
    }

    if (creatorsState.value.isNotEmpty()) {
        // The scroll state comes from the entity cache for this carousel kind and these IDs
        // instead of a local remember.
        val creatorsScrollState = remember(profileIds) {
            entityCache.scrollStateFor(GenChatEntityCache.CarouselKind.Creators, profileIds)
        }
        val visibleCreatorIndices = remember(creatorsScrollState) {
            // derivedStateOf makes readers recompose only when the set of visible indices changes,
            // not on every scroll pixel.
            derivedStateOf {
                creatorsScrollState.layoutInfo.visibleItemsInfo
                    .map { it.index }
                    .toSet()
            }
        }

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = creatorsScrollState,
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            genChatCarouselRowContent(
                creators = creatorsState,
                carouselPlayerCache = carouselPlayerCache,
                visibleCreatorIndices = visibleCreatorIndices,
                items = this,
            )
        }
    } else if (profileIds.isNotEmpty()) {
        // Shown only while there are IDs and no creators are loaded yet.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}
