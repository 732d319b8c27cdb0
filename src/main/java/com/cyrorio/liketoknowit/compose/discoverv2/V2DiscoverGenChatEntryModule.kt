/*
 * Renders a Discover section that invites the user into a chat. It shows a header row with a
 * search icon, title and forward arrow, then a subtitle, then an optional horizontal row of prompt
 * chips. The prompts come from a MutableState list that is read during composition. Tapping the
 * header row or its arrow calls onOpenChat. Tapping a chip passes that chip's prompt to
 * onPromptSelected. Each chip is drawn by the private GenChatPromptChip helper.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun V2DiscoverGenChatEntryModule(
    prompts: MutableState<List<GenChatPromptSuggestion>>,
    onOpenChat: () -> Unit,
    onPromptSelected: (GenChatPromptSuggestion) -> Unit,
    trackingSection: String
) {
    // Reading prompts.value inside the composable subscribes it to the state, so assigning a new
    // list recomposes the module.
    val promptList = prompts.value
    // additionalData is the toString of a one-entry map, so tracking receives the text
    // {data-discover-surface=discover_plus} rather than a nested structure.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .UiTracking(
                testTag = "V2DiscoverGenChatEntry",
                trackingSection = trackingSection,
                trackingAttrs = mapOf("elementType" to "Section", "additionalData" to "${mapOf("data-discover-surface" to "discover_plus")}")
            )
    ) {
        // The whole row is clickable, so a tap on the icon or title also opens the chat, not just
        // the arrow.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenChat() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the search icon as decorative for accessibility.
            Icon(
                painter = painterResource(R.drawable.ic_search_icon_vector),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = TextColors.stronger
            )
            // weight(1f) gives the title all remaining width, which pushes the arrow button to the
            // end of the row.
            Text(
                text = stringResource(R.string.discover_v2_gen_chat_title),
                style = RunwayTypography.subtitle2,
                color = TextColors.stronger,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
            )
            // The arrow's content description is what accessibility services announce for the
            // open-chat action.
            IconButton(onClick = onOpenChat) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                    contentDescription = stringResource(R.string.gen_chat),
                    tint = TextColors.stronger
                )
            }
        }
        Text(
            text = stringResource(R.string.discover_v2_gen_chat_subtitle),
            color = TextColors.weak,
            style = RunwayTypography.caption2,
            modifier = Modifier.padding(top = 4.dp)
        )
        // An empty list skips the LazyRow entirely, so no blank strip or extra 12dp top padding
        // appears.
        if (promptList.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id keeps item identity across list updates, so ids must be unique
                // within the list because LazyRow rejects duplicate keys.
                items(promptList, key = { it.id }) { prompt ->
                    GenChatPromptChip(
                        prompt = prompt,
                        onClick = { onPromptSelected(prompt) }
                    )
                }
            }
        }
    }
}

@Composable
private fun GenChatPromptChip(
    prompt: GenChatPromptSuggestion,
    onClick: () -> Unit
) {
    // selected is fixed at false, so the chip acts as a tappable suggestion with no toggled look.
    // It has no border and a 10% alpha tint of the weak text colour as its fill.
    FilterChip(
        selected = false,
        onClick = onClick,
        label = {
            Text(
                text = prompt.text,
                style = RunwayTypography.subtitle3
            )
        },
        shape = RoundedCornerShape(16.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = TextColors.weak.copy(alpha = 0.1f),
            labelColor = TextColors.stronger
        ),
        border = null
    )
}
