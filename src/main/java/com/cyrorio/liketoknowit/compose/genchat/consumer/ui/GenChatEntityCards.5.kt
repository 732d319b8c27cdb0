package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.brands.response.profiles.ConsumerProfile
import org.koin.compose.koinInject

// Loads a consumer profile from the entity cache and shows either the profile card
// or a progress indicator while loading.
@Composable
fun GenChatConsumerCard(consumerUserId: String) {
    val cache = koinInject<GenChatEntityCache>()
    // The cache is read synchronously for the first frame; key1 restarts the producer whenever the
    // id changes.
    val consumer by produceState(
        initialValue = cache.getConsumerProfile(consumerUserId),
        key1 = consumerUserId
    ) {
        if (consumerUserId.isBlank()) {
            value = null
            return@produceState
        }
        // A cached profile is already the initial value.
        if (cache.getConsumerProfile(consumerUserId) != null) return@produceState
        value = withContext(Dispatchers.IO) {
            loadConsumerProfile(consumerUserId, cache)
        }
    }
    // Copied to a local so the smart cast to non-null works; a delegated property cannot be smart
    // cast.
    val profile = consumer
    if (profile != null && !profile.userId.isNullOrBlank()) {
        GenChatConsumerProfileCard(profile = profile)
    } else if (consumerUserId.isNotBlank()) {
        Box(
            modifier = Modifier.size(160.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}
