/*
 * Builds a lazy-list item lambda that fetches the consumer profile at the given index and renders
 * it as a profile card.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import models.brands.response.profiles.ConsumerProfile

private fun consumerItemContent(items: List<ConsumerProfile>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    GenChatConsumerProfileCard(item)
}
