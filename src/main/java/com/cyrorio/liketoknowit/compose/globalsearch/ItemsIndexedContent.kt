/*
 * Draws one row of a lazy list for the publisher at a given index: a round, cropped avatar loaded
 * in the background, then the display name and, if it is set, the blog name. The class holds the
 * item list and a tap callback. The lazy list calls invoke with an item scope and an index, and a
 * tap anywhere on the row passes that publisher to the callback.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

/**
 * invoke reads items by position, so any index outside 0 until items.size throws
 * IndexOutOfBoundsException.
 */
private class ItemsIndexedContent(
    private val items: List<PublisherWithLtks>,
    private val onCreatorTapped: (PublisherWithLtks) -> Unit,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // run makes the PublisherWithLtks the receiver, so publisher means its property and this
        // inside the click lambda is the item, not this class.
        return items[index].run {
            // clickable comes before padding in the chain, so the tap area covers the whole row
            // width, padded edges included.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { onCreatorTapped(this) })
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Avatar
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(publisher.profile.avatarUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = publisher.profile.displayName,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )

                // A 12 dp start padding keeps the text away from the 40 dp avatar. A null display
                // name shows as an empty string and is cut to one line with an ellipsis.
                Column(modifier = Modifier.padding(start = 12.dp)) {
                    // Display name
                    Text(
                        text = publisher.profile.displayName ?: "",
                        fontFamily = appFontFamily,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = TextColors.stronger,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // Blog name (only if present)
                    if (!publisher.profile.blogName.isNullOrBlank()) {
                        // This line only runs when the blog name is non-null and not blank, so a
                        // missing or whitespace-only name leaves no empty line under the display
                        // name.
                        Text(
                            text = publisher.profile.blogName ?: "",
                            fontFamily = appFontFamily,
                            fontSize = 13.sp,
                            color = TextColors.weak,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
