/*
 * Compose UI for the post viewer's interest chips. The caller supplies the chip list and the tap
 * callback. The row keeps no state of its own, so no chip is ever shown as selected, and all tap
 * handling happens in the callback.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.RunwayGlassChip
import com.cyrorio.liketoknowit.ltkviewer.compose.LtkViewerScreenVM.PostInterestChip

/**
 * Horizontally scrolling row of the post's interests, one [RunwayGlassChip]
 * per chip, keyed by the interest id. Tapping a chip reports it to [onChipTap].
 */
@Composable
fun LtkViewerInterestChipRow(
    chips: List<PostInterestChip>,
    onChipTap: (PostInterestChip) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The content padding sits inside the scrolling area. The first and last chips start 12dp in
    // from the edges, and that padding scrolls away along with them.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keys must be unique: two chips with the same interest id make LazyRow throw. The key
        // also keeps each item tied to its interest when the list changes.
        items(chips, key = { it.interest.id }) { chip ->
            RunwayGlassChip(
                text = chip.title,
                selected = false,
                onClick = { onChipTap(chip) },
                contentDescription = chip.title,
            )
        }
    }
}
