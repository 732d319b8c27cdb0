/*
 * Renders one row of a lazy suggestion list: a small search icon followed by one line of
 * suggestion text. A tap anywhere on the row sends that suggestion to the callback. Invoking an
 * instance with an index picks the item from its list and builds the text from that item and the
 * current query through highlightedSuggestion.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily

class IncrementalSuggestionsItemContent(
    private val items: List<String>,
    private val onSuggestionTapped: (suggestion: String) -> Unit,
    private val currentQuery: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Fails with IndexOutOfBoundsException if i lies outside items, so i must come from this
        // same list.
        val item = items[i]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSuggestionTapped(item) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_search_global),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = TextColors.weak,
            )
            Text(
                text = highlightedSuggestion(item, currentQuery),
                modifier = Modifier.padding(start = 12.dp),
                color = TextColors.stronger,
                fontSize = 15.sp,
                fontFamily = appFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
