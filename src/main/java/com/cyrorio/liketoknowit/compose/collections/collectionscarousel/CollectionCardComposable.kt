/*
 * Draws a tappable collection card. CollectionCardComposable reads the current values from a
 * CollectionCardVM and passes them to CollectionThumbnailCard. That function picks a collage
 * layout from the number of cover URLs, then adds the title and a pluralized post count below it.
 * Each collage slot is drawn by the private CollectionTile, which paints a translucent placeholder
 * and loads an image over it with Coil only when it gets a URL.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.mergeColor

/**
 * Title, image URLs and item count are read through .value, while width and onClick are passed as
 * they are. Because width is always supplied here, the card's 156dp default is not used on this
 * path.
 */
@Composable
fun CollectionCardComposable(state: CollectionCardVM) {
    CollectionThumbnailCard(
        title = state.title.value,
        coverPhotoUrls = state.imageUrls.value,
        itemCount = state.itemCount.value,
        width = state.width,
        onClick = state.onClick,
    )
}

/**
 * Collection card: a rounded, bordered collage of cover photos followed by
 * the title and the post count.
 *
 *  - RoundedCornerShape(8.dp) with a 1dp border in the `weaker` text color.
 *  - 4dp padding around the tile collage.
 *  - 1-, 2- and 3-image arrangements; any other count is laid out as a 2x2
 *    grid, with empty tiles where no image exists. Tile size is
 *    `(innerWidth - padding) / 2`.
 *  - Title in `body2`, ellipsized to a single line.
 */
@Composable
fun CollectionThumbnailCard(
    title: String,
    coverPhotoUrls: List<String>,
    itemCount: Int,
    width: Dp = 156.dp,
    onClick: () -> Unit,
) {
    // One shape is shared by clip and border so the outline follows the same rounded corners as
    // the clipped content.
    val shape = RoundedCornerShape(8.dp)
    val padding = 4.dp
    // Subtracts the padding on both sides, so the default 156dp card leaves a 148dp square for the
    // collage.
    val innerWidth = width.minus(padding.times(2))
    // Two tiles plus one gap fill innerWidth. For example, (148 - 4) / 2 = 72dp, and 72 + 4 + 72 =
    // 148.
    val tileSize = (innerWidth.minus(padding)).div(2f)

    // Clipping comes before clickable, which keeps the press ripple inside the rounded corners.
    Column(
        modifier = Modifier
            .width(width)
            .clip(shape)
            .border(width = 1.dp, color = TextColors.weaker, shape = shape)
            .clickable { onClick() },
    ) {
        Box(modifier = Modifier.fillMaxWidth().padding(padding)) {
            // A single URL fills the whole innerWidth square, while 2 and 3 URLs get split
            // layouts.
            when (coverPhotoUrls.size) {
                1 -> {
                    CollectionTile(
                        url = coverPhotoUrls[0],
                        modifier = Modifier.size(innerWidth),
                    )
                }
                2 -> {
                    // Both tiles are tileSize wide and take the full innerWidth height, which
                    // gives two tall halves.
                    Row(
                        modifier = Modifier.size(innerWidth),
                        horizontalArrangement = Arrangement.spacedBy(padding),
                    ) {
                        CollectionTile(
                            url = coverPhotoUrls[0],
                            modifier = Modifier.width(tileSize).fillMaxHeight(),
                        )
                        CollectionTile(
                            url = coverPhotoUrls[1],
                            modifier = Modifier.width(tileSize).fillMaxHeight(),
                        )
                    }
                }
                3 -> {
                    // The first image is a tall left tile, and images 2 and 3 are stacked as
                    // tileSize squares on the right.
                    Row(
                        modifier = Modifier.size(innerWidth),
                        horizontalArrangement = Arrangement.spacedBy(padding),
                    ) {
                        CollectionTile(
                            url = coverPhotoUrls[0],
                            modifier = Modifier.width(tileSize).fillMaxHeight(),
                        )
                        // The stacked squares plus the 4dp gap add up exactly to the row height
                        // (72 + 4 + 72 = 148dp).
                        Column(
                            modifier = Modifier.width(tileSize).fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(padding),
                        ) {
                            CollectionTile(
                                url = coverPhotoUrls[1],
                                modifier = Modifier.size(tileSize),
                            )
                            CollectionTile(
                                url = coverPhotoUrls[2],
                                modifier = Modifier.size(tileSize),
                            )
                        }
                    }
                }
                else -> {
                    // Handles every count other than 1 to 3, including zero and more than four.
                    Column(
                        modifier = Modifier.size(innerWidth),
                        verticalArrangement = Arrangement.spacedBy(padding),
                    ) {
                        for (row in 0..1) {
                            Row(
                                modifier = Modifier.fillMaxWidth().height(tileSize),
                                horizontalArrangement = Arrangement.spacedBy(padding),
                            ) {
                                for (col in 0..1) {
                                    CollectionTile(
                                        url = coverPhotoUrls.getOrNull(row * 2 + col),
                                        modifier = Modifier.size(tileSize),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The text block sits below the collage with 8dp padding on every side.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
        ) {
            // The title is cut to one line so cards in a row keep the same height.
            Text(
                text = title,
                style = RunwayTypography.body2,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = pluralStringResource(R.plurals.posts_count, itemCount, itemCount),
                style = RunwayTypography.body2.mergeColor(TextColors.default),
            )
        }
    }
}

@Composable
private fun CollectionTile(url: String?, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(TextColors.weak.copy(alpha = 0.12f)),
    ) {
        // A null URL, coming from the grid's getOrNull, leaves only the placeholder box.
        if (url != null) {
            val context = LocalContext.current
            // Crop fills the tile while keeping the image's aspect ratio. The null
            // contentDescription leaves the image without an accessibility label.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(url)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
