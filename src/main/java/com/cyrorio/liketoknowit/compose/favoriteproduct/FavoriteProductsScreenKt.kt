package com.cyrorio.liketoknowit.compose.favoriteproduct

import android.annotation.SuppressLint
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

/**
 * Favorite products as content for the consumer profile **Favorites** tab.
 * Keeps search UI in-item so it stays scrollable with the grid.
 */
@SuppressLint("ComposableNaming")
fun LazyListScope.favoriteProductsConsumerProfileTabItems(
    state: FavoriteProductsVM,
    showWishHeart: Boolean,
    suppressSelfEmptyState: Boolean = false,
) {
    // Whitespace-only search text counts as no search.
    val hasSearchText = state.favoritesSearchState.text.value.text.isNotBlank()
    // A null or blank user id means the list is the viewer's own favorites.
    val isSelfFavorites = state.publicProfileWishesUserId.isNullOrBlank()
    // A search takes priority over every empty state below. Branch order matters: the peer empty
    // message is checked before the own-favorites one.
    if (hasSearchText) {
        if (state.sortByTitle.value.isNotBlank()) {
            item(key = "fav_products_search_match_caption") {
                ConsumerProfileSavedProductsSearchMatchCaption(state.sortByTitle.value)
            }
        }
        if (state.showEmptySearchContent.value) {
            item(key = "fav_products_empty_search") {
                EmptySearchResultView(state)
            }
        } else {
            val wishPairs = state.wishes
            // Rows hold two wishes each, so the count rounds up: 5 wishes give 3 rows, and the
            // last row has one cell. With no wishes the count is 0 and the key lambda never reads
            // index 0.
            items(
                count = (wishPairs.size + 1) / 2,
                key = { pairIndex ->
                    val left = wishPairs[pairIndex * 2]
                    "fav_products_search_${left.id}_${left.productId}_$pairIndex"
                },
            ) { pairIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(2) { columnIndex ->
                        val wishIndex = pairIndex * 2 + columnIndex
                        if (wishIndex < wishPairs.size) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(6.dp)
                                    .border(
                                        1.dp,
                                        TextColors.weak.copy(alpha = 0.28f),
                                        RoundedCornerShape(12.dp),
                                    ),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                ConsumerProfileDiscoverStyleProductGridCell(
                                    index = wishIndex,
                                    wish = wishPairs[wishIndex],
                                    vm = state,
                                    showWishHeart = showWishHeart,
                                )
                            }
                        } else {
                            // The weighted Spacer keeps a lone last cell at half width instead of
                            // letting it stretch across the row.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    } else if (!isSelfFavorites && state.wishes.isEmpty() && !state.isRefresh.value) {
        item(key = "fav_products_empty") {
            PeerConsumerProfileEmptyProducts(state.peerDisplayName)
        }
    } else if (state.showEmptySearchContent.value) {
        item(key = "fav_products_empty_search") {
            EmptySearchResultView(state)
        }
    } else if (state.wishes.isEmpty() && !state.isRefresh.value && !suppressSelfEmptyState) {
        // This key also appears in the peer branch, but the branches exclude each other, so only
        // one is emitted.
        item(key = "fav_products_empty") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                LTKIText(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .padding(horizontal = 24.dp),
                    text = ResId.res2String(id = R.string.fav_empty_view_message),
                    textAlign = TextAlign.Center,
                    style = TypographyPlusRoles.body,
                )
            }
        }
    } else {
        val wishPairs = state.wishes
        items(
            count = (wishPairs.size + 1) / 2,
            key = { pairIndex ->
                val left = wishPairs[pairIndex * 2]
                val rightKey = if (pairIndex * 2 + 1 < wishPairs.size) {
                    val right = wishPairs[pairIndex * 2 + 1]
                    "_${right.id}_${right.productId}"
                } else {
                    ""
                }
                "fav_products_${left.id}_${left.productId}${rightKey}_$pairIndex"
            },
        ) { pairIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                repeat(2) { columnIndex ->
                    val wishIndex = pairIndex * 2 + columnIndex
                    if (wishIndex < wishPairs.size) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(6.dp)
                                .border(
                                    1.dp,
                                    TextColors.weak.copy(alpha = 0.28f),
                                    RoundedCornerShape(12.dp),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            ConsumerProfileDiscoverStyleProductGridCell(
                                index = wishIndex,
                                wish = wishPairs[wishIndex],
                                vm = state,
                                showWishHeart = showWishHeart,
                            )
                        }
                    } else {
                        // The weighted Spacer keeps a lone last cell at half width instead of
                        // letting it stretch across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
    // Always emitted, including after empty states, so the tab content ends with bottom space.
    item(key = "fav_products_tail_spacer") {
        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
fun PeerConsumerProfileEmptyProducts(peerDisplayName: String?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
    ) {
        LTKIText(
            modifier = Modifier
                .padding(top = 24.dp)
                .padding(horizontal = 24.dp),
            text = peerDisplayName?.takeIf { it.isNotBlank() }?.let { name ->
                ResId.res2String(
                    R.string.consumer_profile_peer_products_empty_named,
                    name,
                )
            } ?: ResId.res2String(R.string.consumer_profile_peer_products_empty),
            textAlign = TextAlign.Center,
            style = TypographyPlusRoles.body,
        )
    }
}
