/*
 * Renders a heading above tappable chips, one per suggestion, each showing its displayText and
 * passing that suggestion to onTap when tapped. A Column stacks the string-resource title over a
 * FlowRow that wraps chips onto new rows as width runs out. Nothing is remembered between
 * recompositions; the list is drawn in the order given. An empty list leaves only the heading.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion

/**
 * The caller's modifier comes first in the Column's chain, so anything it sets applies outside the
 * full width and 16 dp horizontal padding added here.
 */
@Composable
internal fun PromptSuggestions(
    suggestions: List<GenChatPromptSuggestion>,
    onTap: (GenChatPromptSuggestion) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.gen_chat_prompt_title),
            modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        // Chips keep an 8 dp gap from their neighbours and between wrapped rows.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Clipping before background rounds the fill, and clickable before padding makes the
            // whole chip, inner padding included, respond to taps.
            suggestions.forEach { suggestion ->
                Text(
                    text = suggestion.displayText,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { onTap(suggestion) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }
        }
    }
}
