/*
 * Loads Braze content cards tagged as Discover trending topics and shows them as a titled,
 * horizontally scrolling carousel. The caller holds the list in a MutableState, which it can fill
 * from the suspending fetch function. Writing a new list there recomposes the section. Tapping a
 * card marks it read through RsBrazeManager and then passes it to the caller's click handler.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.braze.models.cards.Card
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/** Extras key and value identifying a Braze Content Card as a Discover V2 trending card. */
private const val DISCOVER_TRENDS_FEED_KEY = "feed"
/**
 * A card is kept only when its extras value under DISCOVER_TRENDS_FEED_KEY equals this string
 * exactly; cards without that key are dropped.
 */
private const val DISCOVER_TRENDS_FEED_VALUE = "discover_trends"

/**
 * Used for both the card column and its image, so the image always spans the full card width; the
 * height applies to the image alone.
 */
private val cardWidth = 280.dp
private val cardHeight = 140.dp

/**
 * Trending Topics carousel. Renders nothing when [trendingCards] is empty.
 *
 * Shows a title, a subtitle and a horizontal LazyRow of 280dp cards with
 * 140dp images.
 */
@Composable
fun V2DiscoverTrendingTopicsSection(
    trendingCards: MutableState<List<Card>>,
    onCardClick: (Card) -> Unit,
    trackingSection: String,
) {
    // Reading value here subscribes this composable to the state, so assigning a new list
    // recomposes the section. An empty list returns before the Column, so no title, subtitle or
    // tracking node is emitted.
    val cards = trendingCards.value
    if (cards.isEmpty()) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .UiTracking(
                testTag = "V2DiscoverTrendingTopics",
                trackingAttrs = mapOf("screen" to "Section", "section" to "${trackingSection}", "additionalProperties" to "${mapOf(
                    "data-discover-surface" to "discover_plus",
                )}"),
            ),
    ) {
        Text(
            text = stringResource(R.string.discover_v2_trending_topics_title),
            color = TextColors.stronger,
            style = RunwayTypography.subtitle2,
        )
        Text(
            text = stringResource(R.string.discover_v2_trending_topics_subtitle),
            color = TextColors.weak,
            style = RunwayTypography.caption2,
            modifier = Modifier.padding(top = 4.dp),
        )

        // Horizontal carousel. `items` with key lets Compose preserve identity
        // across recompositions.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
        ) {
            // Keys join the index and the card id, for example "2_abc" for id abc at position 2.
            // The index prefix keeps keys distinct even if two cards share an id, which LazyRow
            // requires.
            items(
                count = cards.size,
                key = { index -> "${index}_${cards[index].id}" },
            ) { index ->
                TrendingTopicCard(
                    index = index,
                    card = cards[index],
                    trackingSection = trackingSection,
                    onClick = onCardClick,
                )
            }
        }
    }
}

/**
 * Renders one card from its Braze extras; the index only builds the per-card test tag.
 */
@Composable
private fun TrendingTopicCard(
    index: Int,
    card: Card,
    trackingSection: String,
    onClick: (Card) -> Unit,
) {
    // Prefer a dedicated `extras.image_url`; fall back to the card's url.
    val imageUrl = card.extras["image_url"] as? String ?: card.url
    // A missing or non-string "title" becomes empty, giving an empty content description and,
    // through the check below, no title text.
    val title = card.extras["title"] as? String ?: ""

    Column(
        modifier = Modifier
            .width(cardWidth)
            .clip(RoundedCornerShape(12.dp))
            .clickable {
                // The read mark is issued before the caller's handler runs.
                RsBrazeManager.setCardAsRead(card)
                onClick(card)
            }
            .UiTracking(
                testTag = "TrendingTopicCard_$index",
                trackingAttrs = mapOf("screen" to "Card", "section" to "${trackingSection}"),
            ),
    ) {
        // Crop fills the fixed 280x140 box and is clipped to rounded corners; the tinted
        // background shows wherever no image is drawn.
        AsyncImage(
            model = imageUrl,
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .width(cardWidth)
                .height(cardHeight)
                .clip(RoundedCornerShape(12.dp))
                .background(TextColors.weak.copy(alpha = 0.12f)),
        )
        if (title.isNotEmpty()) {
            // Long titles stop at two lines and end in an ellipsis.
            Text(
                text = title,
                color = TextColors.stronger,
                style = RunwayTypography.body1,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Waits for Braze to be ready, then fetches content cards and keeps those
 * tagged `feed: discover_trends`.
 */
suspend fun fetchDiscoverTrendingTopics(): List<Card> {
    // Suspends until Braze reports ready, and only then fetches, so callers must invoke this from
    // a coroutine.
    RsBrazeManager.awaitReady()
    val allCards = RsBrazeManager.fetchBrazeContentCards()
    // Example: cards with extras feed=discover_trends, feed=home and no feed key yield only the
    // first.
    return allCards.filter { card ->
        card.extras[DISCOVER_TRENDS_FEED_KEY] == DISCOVER_TRENDS_FEED_VALUE
    }
}
