package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverRecommendedCreatorCard
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import common.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

// Loads a creator's posts for the given profile and shows the creator card, a spinner while
// loading, or nothing when the profile id is blank.
@Composable
fun GenChatCreatorCard(
    profileId: String,
) {
    val api = koinInject<Api>()
    val repository = koinInject<PublishersRepository>()
    val entityCache = koinInject<GenChatEntityCache>()
    val ctx = LocalContext.current
    // Remembered per profile id so the list keeps one identity across recompositions; it keys the
    // player cache and its disposal below.
    val creatorList = remember(profileId) { listOf(profileId) }
    val playerCache = remember(creatorList) { CarouselPlayerCache(ctx) }
    // Releases the players when the profile changes or the card leaves composition, so a new cache
    // never leaves the old players held.
    DisposableEffect(creatorList) {
        onDispose {
            playerCache.releaseAll()
        }
    }
    // Read from the cache synchronously so a cached creator shows right away instead of a spinner.
    val existingCreator =
        entityCache.getCreatorWithPostsCarousel(creatorList)?.firstOrNull()
    val creatorCarousel =
        produceState(
            initialValue = existingCreator,
            key1 = profileId,
            key2 = api,
        ) {
            if (profileId.isBlank()) {
                value = null
                return@produceState
            }
            // Skips the network fetch when the cache already holds this creator.
            if (entityCache.getCreatorWithPostsCarousel(creatorList) != null) {
                return@produceState
            }
            value =
                withContext(Dispatchers.IO) {
                    genChatCreatorFetch(
                        repository,
                        profileId,
                        api,
                        entityCache,
                        creatorList,
                    )
                }
        }.value
    if (creatorCarousel != null) {
        DiscoverRecommendedCreatorCard(
            modifier = Modifier.padding(vertical = 4.dp),
            creator = creatorCarousel,
            index = 0,
            theme = "gen-chat",
            showFollowButton = true,
            isFollowed = false,
            screenClass = "GenChatCreatorCard",
            schemeHandler = null,
            objectsViewed = null,
            dedupeImpressions = false,
            carouselPlayerCache = playerCache,
        )
        return
    }
    // A blank id renders nothing instead of a spinner that would never resolve.
    if (profileId.isNotBlank()) {
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}
