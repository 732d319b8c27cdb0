/*
 * Gives the friends screens a centred empty-state block whose height the caller fixes in dp, so
 * the text sits in the middle of a known area.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors

/**
 * Empty state of the friends screens: a centred title over a body line, in a box [height] dp high.
 */
@Composable
fun FriendsEmptyState(
    title: String,
    body: String,
    height: Int,
) {
    // spacedBy with CenterVertically keeps an 8 dp gap between title and body and centres the pair
    // inside the fixed height. The horizontal padding keeps long lines off the edges, while
    // TextAlign.Center centres each wrapped line.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = title, style = RunwayTypography.heading4, textAlign = TextAlign.Center)
        // The smaller style and the weaker colour rank the body below the title.
        Text(text = body, style = RunwayTypography.body2, color = TextColors.weak, textAlign = TextAlign.Center)
    }
}
