/*
 * Builds one row of the home feed: the post card, then the breakers chosen for that position. Each
 * breaker sits in a full-width column that carries its test tag and tracking attributes and ends
 * in a 16.dp gap. HomeFeedBreaker picks the composable for a breaker type and reads that breaker's
 * data from the screen view model. The three card carousels share BreakerRow and build their item,
 * key and content-type objects from one list, so the count, keys and cards stay aligned.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.brands.brandbreaker.BrandBreakerComposable
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType
import com.cyrorio.liketoknowit.compose.discoverv2.V2DiscoverCreatorsYouMightLikeSection
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedCreatorChatCardsContentType
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedCreatorChatCardsItem
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedCreatorChatCardsKey
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedTrendingProductsContentType
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedTrendingProductsItem
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedTrendingProductsKey
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedVideoRecsContentType
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedVideoRecsItem
import com.cyrorio.liketoknowit.compose.following.breakers.HomeFeedVideoRecsKey
import com.cyrorio.liketoknowit.compose.following.breakers.homeFeedGenChatBannerBreaker
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * One row of the home feed: the post card at [index] and, below it, the breaker scheduled after
 * it. With [showAllBreakers] (a debug option) every type of [breakerOrder] follows the third post
 * instead. No breaker follows the last post, so a breaker always sits between two posts.
 */
@Composable
fun HeroItemAndBreaker(
    viewModel: FollowingScreenVM,
    activitiesById: Map<String, ActivityVM>,
    breaker: BreakerType?,
    index: Int,
    itemCount: Int,
    showAllBreakers: Boolean,
    breakerOrder: List<BreakerType>,
    storeSlug: String,
) {
    // The post card of the list feed: creator header, hero, paid-links label and product carousel.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // maxWidth is the width BoxWithConstraints measured for the row, so the card sizes itself
        // to the column it sits in.
        ActivitiesListItemComposable(viewModel, index, maxWidth)
    }
    // With itemCount 10, index 9 is last; with itemCount 0 or 1 every index counts as last, so a
    // one-post feed shows no breaker.
    val isLastPost = index >= itemCount - 1
    val breakers = when {
        isLastPost -> emptyList()
        // In debug mode the scheduled breaker is ignored: index 2 gets the whole breakerOrder and
        // every other index gets none.
        showAllBreakers -> if (index == 2) breakerOrder else emptyList()
        // A null or BREAKER_NONE schedule falls through to no breaker.
        breaker != null && breaker != BreakerType.BREAKER_NONE -> listOf(breaker)
        else -> emptyList()
    }
    // For BRAND_BREAKER after index 4 the test tag is home_feed_breaker_brand_breaker_4;
    // lowercase() does not depend on the locale, so the tag is the same on every device.
    breakers.forEach { type ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .UiTracking(
                    testTag = "home_feed_breaker_${type.name.lowercase()}_$index",
                    trackingAttrs = mapOf(
                        "objectType" to "Breaker",
                        "componentName" to type.name,
                        "screenName" to "FollowingScreen",
                        "storeSlug" to storeSlug,
                    ),
                ),
        ) {
            HomeFeedBreaker(viewModel, type, storeSlug)
            // The gap follows every chosen breaker, including one that draws nothing because its
            // data is empty.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Draws one breaker of the home feed; a breaker with nothing loaded draws nothing. */
@Composable
private fun HomeFeedBreaker(vm: FollowingScreenVM, type: BreakerType, storeSlug: String) {
    // The when covers every BreakerType with no else branch, so a new type fails to compile until
    // it gets a branch here.
    when (type) {
        BreakerType.BRAND_BREAKER -> BrandBreakerComposable(vm.brandBreakerState)
        // Both chat breaker types draw the same banner.
        BreakerType.GEN_CHAT_OBSESSION_BREAKER,
        BreakerType.GEN_CHAT_BREAKER -> homeFeedGenChatBannerBreaker()
        BreakerType.CREATOR_CHAT_CARDS_BREAKER -> {
            // One card per carousel creator with chat turned on, each creator once: the same
            // candidates the feed counts before scheduling this breaker.
            val publishers = vm.influencerFetcher.state.items
                .map { it.publisher }
                .filter { it.profile.hasActivatedChat == true && it.profile.id.isNotBlank() }
                .distinctBy { it.profile.id }
            // With no eligible creator the breaker draws nothing rather than an empty row.
            if (publishers.isNotEmpty()) {
                // The item is keyed on the list, so new data builds a new item holder while an
                // unchanged list reuses it across recompositions.
                val item = remember(publishers) { HomeFeedCreatorChatCardsItem(publishers) }
                BreakerRow {
                    // Each key is the position plus the id, for example 0_abc, so keys stay unique
                    // even where an id repeats; the video and product rows below use the same
                    // scheme.
                    items(
                        count = publishers.size,
                        key = HomeFeedCreatorChatCardsKey({ i, p -> "${i}_${p.profile.id}" }, publishers),
                        contentType = HomeFeedCreatorChatCardsContentType(publishers),
                    ) { i -> item.Item(this, i) }
                }
            }
        }
        // Unlike the card rows, this branch has no emptiness check and passes the creator list
        // straight to the section.
        BreakerType.CREATOR_RECS_BREAKER ->
            V2DiscoverCreatorsYouMightLikeSection(
                creators = vm.creatorRecsBreakerState.creators.value,
                section = storeSlug,
            )
        BreakerType.VIDEO_RECS_BREAKER -> {
            val posts = vm.videoRecsBreakerState.posts.value
            if (posts.isNotEmpty()) {
                val item = remember(posts) { HomeFeedVideoRecsItem(posts) }
                BreakerRow {
                    items(
                        count = posts.size,
                        key = HomeFeedVideoRecsKey({ i, lwp -> "${i}_${lwp.ltk.id}" }, posts),
                        contentType = HomeFeedVideoRecsContentType(posts),
                    ) { i -> item.Item(this, i) }
                }
            }
        }
        BreakerType.TRENDING_PRODUCTS_BREAKER -> {
            val products = vm.trendingProductsBreakerState.state.value.items
            if (products.isNotEmpty()) {
                val item = remember(products) { HomeFeedTrendingProductsItem(products) }
                BreakerRow {
                    // Each product entry is a pair whose first element supplies the id used in its
                    // key.
                    items(
                        count = products.size,
                        key = HomeFeedTrendingProductsKey({ i, pair -> "${i}_${pair.first.id}" }, products),
                        contentType = HomeFeedTrendingProductsContentType(products),
                    ) { i -> item.Item(this, i) }
                }
            }
        }
        BreakerType.BREAKER_NONE -> Unit
    }
}

/** Horizontal row of a breaker's cards. */
@Composable
private fun BreakerRow(content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    // Adds 12.dp of padding before the first card and after the last, with 8.dp between cards.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}
