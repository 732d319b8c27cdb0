/*
 * Builds the wish-collections section of a consumer profile as lazy-list items, driven by
 * ConsumerProfileListsVM. A hidden item starts the fetch whenever the fetch user id changes. A
 * header then passes add and menu clicks to the view model. Collections are laid out two cards per
 * row. Each card shows a name, a product count, a 2x2 image preview looked up by collection id in
 * state.collectionImages, and a share button. Tapping a card's body posts
 * WishCollectionSelectedEvent on MainBus instead of calling the view model.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

// Shown in place of the list when the profile has no wish collections.
internal val emptyListsItem: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Box(
        modifier =
            androidx.compose.ui.Modifier
                .fillMaxWidth()
                .height(200.dp),
        contentAlignment = androidx.compose.ui.Alignment.Center,
    ) {
        androidx.compose.material3.Text(
            text = stringResource(R.string.consumer_profile_lists_empty),
            color = TextColors.weak,
            style = RunwayTypography.body1,
        )
    }
}

/**
 * A fixed 100dp spacer item that leaves empty room after the content it follows.
 */
internal val listBottomSpacerItem: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Spacer(
        modifier = androidx.compose.ui.Modifier.height(100.dp),
    )
}

/**
 * A tinted icon with a content description but no click handling of its own, so it needs a
 * clickable container to act as a button.
 */
internal val listMenuIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(R.drawable.ic_horizontal_option_more_menu),
        contentDescription = stringResource(R.string.consumer_profile_lists_menu_button_cd),
        tint = TextColors.stronger,
    )
}

/**
 * Wish lists section of the consumer profile: header, a two-column grid of collection cards,
 * an empty state and a tail spacer.
 */
fun LazyListScope.wishCollectionsConsumerProfileTabItems(
    state: ConsumerProfileListsVM,
) {
    // This item exists only to host the effect. The effect restarts when getListsFetchUserId()
    // returns a different value. It also restarts whenever the item re-enters composition after
    // being scrolled away, so fetchIfNeeded can be called more than once for the same user.
    item(key = "wish_collections_fetch_trigger") {
        LaunchedEffect(state.getListsFetchUserId()) {
            state.fetchIfNeeded()
        }
    }

    // Header Section (Title, Add Button, Menu)
    item(key = "wish_collections_header") {
        WishCollectionsHeader(
            onAddClick = { state.onAddListClick() },
            onMenuClick = { state.onMenuClick() }
        )
    }

    // The row count, row keys and row contents below all read this single snapshot of the list.
    val collections = state.wishCollections

    // An empty list while loading, or before the first load, produces neither the empty-state item
    // nor any rows, so only the header shows.
    if (collections.isEmpty() && !state.isLoading.value && state.hasLoaded.value) {
        item(key = "wish_collections_empty") {
        }
    } else if (collections.isNotEmpty()) {
        // Two collections per row
        items(
            count = (collections.size + 1) / 2,
            key = { rowIndex -> 
                // Ensure the key is unique even if duplicates exist by appending the index
                "wish_collection_row_${collections[rowIndex * 2].id}_$rowIndex"
            }
        ) { rowIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Row r covers indices 2r and 2r+1. With 5 collections the item count is (5+1)/2 =
                // 3 rows. Row 2 covers indices 4 and 5, and only index 4 exists. Row keys combine
                // the first card's id with the row index, so they change when collections shift
                // between rows.
                for (columnIndex in 0 until 2) {
                    val index = rowIndex * 2 + columnIndex
                    if (index < collections.size) {
                        val collection = collections[index]
                        // A collection with no entry in the image map gets an empty list, which
                        // makes the grid show its placeholder logo.
                        val imageUrls = state.collectionImages[collection.id] ?: emptyList()
                        WishCollectionCard(
                            collection = collection,
                            imageUrls = imageUrls,
                            onShareClick = { state.onShareClick(collection) },
                            modifier = Modifier.weight(1f)
                        )
                    } else {
                        // The weighted spacer fills the missing second slot, so a lone last card
                        // keeps half the row width instead of stretching across it.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }

    // Tail Spacer
    item(key = "wish_collections_tail_spacer") {
    }
}

@Composable
private fun WishCollectionsHeader(
    onAddClick: () -> Unit,
    onMenuClick: () -> Unit
) {
    // The title takes all remaining width through its weight, which pushes the add button and menu
    // button to the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.favorites_wishlists_pill_heading),
            style = ltkThemeTypography.bodyMedium,
            modifier = Modifier.weight(1f)
        )
        // The add label is a formatted string that receives the localized "add" text as its
        // argument.
        LTKButton(
            text = stringResource(R.string.consumer_profile_lists_add_button, stringResource(R.string.add)),
            onClick = onAddClick,
            modifier = Modifier.padding(horizontal = 4.dp),
            style = LTKButtonStyle.Secondary,
            size = LTKButtonSize.XSmall,
            shape = LTKButtonShape.Pill
        )
        IconButton(
            onClick = onMenuClick,
            modifier = Modifier.defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
        ) {
        }
    }
}

@Composable
private fun WishCollectionCard(
    collection: WishCollection,
    imageUrls: List<String>,
    onShareClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Resources from the current context supply the plural product-count text below.
    val context = LocalContext.current

    // Modifier order matters here. Clipping comes before the border and background so both follow
    // the rounded 8dp corners, and the padding is applied last so content sits inside the border.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .border(
                width = 1.dp,
                color = TextColors.weak.copy(alpha = 0.3f),
                shape = RoundedCornerShape(8.dp)
            )
            .background(RunwayColors.baseWhite)
            .padding(8.dp)
    ) {
        // Only this inner column is clickable. It covers the title, count and grid but not the
        // share button, so tapping share never posts the selection event.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Selection is announced to whatever subscribes to WishCollectionSelectedEvent
                    // on MainBus, passing both the id and the whole collection.
                    MainBus.sBus.post(WishCollectionSelectedEvent(collection.id, collection))
                }
        ) {
            // Collection Title
            Text(
                text = collection.displayName ?: "",
                style = RunwayTypography.body1.copy(fontWeight = FontWeight.SemiBold),
                color = TextColors.stronger,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Product Count Subtitle
            val productCount = resolveProfileListProductCount(collection)
            // productCount picks the plural form and is passed again as the format argument. A
            // count of 1 selects the singular form with "1" filled in.
            Text(
                text = context.resources.getQuantityString(
                    R.plurals.products_count,
                    productCount,
                    productCount
                ),
                style = RunwayTypography.subtitle3,
                color = TextColors.weak
            )

            Spacer(modifier = Modifier.height(8.dp))

            // 4-Up Image Grid
            FourUpImageGrid(
                imageUrls = imageUrls,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Share Button
        LTKButton(
            text = stringResource(R.string.share).uppercase(),
            onClick = onShareClick,
            modifier = Modifier
                .fillMaxWidth(),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium
        )
    }
}

/**
 * Draws a square preview. An empty URL list shows a faded logo placeholder on a light tinted
 * square. Otherwise it shows a 2x2 grid of the first four URLs, and any URLs beyond four are
 * ignored. getOrNull turns missing positions into empty cells, so with 3 URLs the bottom-right
 * cell stays plain gray.
 */
@Composable
private fun FourUpImageGrid(
    imageUrls: List<String>,
    modifier: Modifier = Modifier
) {
    if (imageUrls.isEmpty()) {
        Box(
            modifier = modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.LightGray.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // Faded logo placeholder when the collection has no images
            Image(
                painter = painterResource(id = R.drawable.ic_ltk_logo_placeholder),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color.LightGray.copy(alpha = 0.3f))
            )
        }
    } else {
        Column(
            modifier = modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(4.dp)),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Both rows split the square's height evenly through weight, and each cell takes half
            // a row's width, with 2dp gaps between rows and between cells.
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                ImageCell(url = imageUrls.getOrNull(0), modifier = Modifier.weight(1f))
                ImageCell(url = imageUrls.getOrNull(1), modifier = Modifier.weight(1f))
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                ImageCell(url = imageUrls.getOrNull(2), modifier = Modifier.weight(1f))
                ImageCell(url = imageUrls.getOrNull(3), modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * A square light-gray cell. When the URL is non-null and non-blank, Coil's AsyncImage loads it,
 * cropped to fill the square. A null or blank URL leaves just the gray background.
 */
@Composable
private fun ImageCell(
    url: String?,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .background(Color.LightGray.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center
    ) {
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentScale = ContentScale.Crop
            )
        }
    }
}
