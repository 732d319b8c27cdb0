/*
 * Renders a discover banner: a tappable title row above a horizontally scrolling block of two chip
 * rows. On first composition it loads prompt suggestions from the injected GenChatPromptRepository
 * on the IO dispatcher and uses the built-in list when the result is empty. Until that load
 * finishes, the prompt list is empty and only the ask-AI chip shows. The title row and the ask-AI
 * chip both log a banner-tap event and call onOpenChat. Each prompt chip logs a prompt-tap event
 * and passes its suggestion to onPromptSelected.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.GenChatPromptRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.compose.koinInject

private val GenChatAskAiPillPurple = RunwayColors.app.genChatAskAiPurple
/**
 * Built once at file level and shared by every AskLtkAiChip; it runs left to right from 30% to
 * full alpha of the same purple.
 */
private val GenChatAskAiPillBackgroundBrush = Brush.horizontalGradient(
    listOf(
        GenChatAskAiPillPurple.copy(alpha = 0.3f),
        GenChatAskAiPillPurple.copy(alpha = 1f),
    ),
)

@Composable
fun GenChatDiscoverObsessionBanner(
    onOpenChat: () -> Unit,
    onPromptSelected: (GenChatPromptSuggestion) -> Unit,
    modifier: Modifier = Modifier,
    rightEdgeOverflow: Dp = 0.dp,
) {
    // Resolved from Koin at composition, so a GenChatPromptRepository binding must be registered
    // before this banner is shown.
    val repository = koinInject<GenChatPromptRepository>()
    // Remembered so the loaded list survives recomposition; it starts empty, so the first frame
    // has only the ask-AI chip.
    val prompts = remember { mutableStateOf<List<GenChatPromptSuggestion>>(emptyList()) }
    // Keyed on Unit, so the load runs once when the banner enters composition. It does not run
    // again on recomposition or when the callbacks change, and it is cancelled if the banner
    // leaves.
    LaunchedEffect(Unit) {
        // The repository call is moved to Dispatchers.IO so it does not block the main thread.
        val loaded = withContext(Dispatchers.IO) {
            repository.loadPrompts(30, null)
        }
        // Writing the state triggers recomposition with the new chips; an empty result is replaced
        // by the 21 built-in prompts.
        prompts.value = loaded.ifEmpty { defaultDiscoverPromptFallback() }
    }
    // Works out to n / 2 rounded down, so the first row, which also holds the ask-AI chip, gets
    // the smaller half. For the 21 fallback prompts: (21 + 2) / 2 = 11, minus 1 = 10 prompts plus
    // the chip in row one, and 11 prompts in row two.
    val firstRowCount = (prompts.value.size + 2) / 2 - 1
    val firstRow = prompts.value.take(firstRowCount.coerceAtLeast(0))
    // Takes everything after the first row, so every prompt appears exactly once across the two
    // rows.
    val secondRow = prompts.value.drop(firstRowCount)
    // One scroll state for the container holding both rows, so they scroll together as a block.
    val scroll = rememberScrollState()
    val background = Brush.horizontalGradient(
        listOf(RunwayColors.app.genChatBannerStart, RunwayColors.app.genChatBannerEnd),
    )

    // extendRightEdgeBy is applied before fillMaxWidth and background. This lets the fill and the
    // gradient cover the widened width.
    Column(
        modifier = modifier
            .extendRightEdgeBy(rightEdgeOverflow)
            .fillMaxWidth()
            .background(background)
            .padding(vertical = 20.dp),
    ) {
        // clickable comes before both paddings, so the padded area is part of the touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Same event name as the ask-AI chip, so the two entry points log identically.
                    Eventing.logEventAction("/gen-chat/discover/banner-tap")
                    onOpenChat()
                }
                .padding(horizontal = 16.dp)
                .padding(bottom = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all leftover width, so long titles wrap instead of
            // pushing the arrow off the row.
            Text(
                text = stringResource(R.string.gen_chat_discover_banner_title),
                modifier = Modifier.weight(1f),
                color = TextColors.stronger,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = stringResource(R.string.gen_chat_fab_content_description),
                modifier = Modifier.size(20.dp),
                tint = TextColors.stronger,
            )
        }

        // The start padding sits outside horizontalScroll, so the 16dp inset stays fixed while the
        // content scrolls under it. There is no end padding, so chips run to the edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp)
                .horizontalScroll(scroll),
        ) {
            // Wrapping both rows in one Column makes the scroll width that of the wider row.
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Rendered even while prompts are empty, so the banner always offers at least
                    // one tappable chip.
                    AskLtkAiChip(
                        onClick = {
                            Eventing.logEventAction("/gen-chat/discover/banner-tap")
                            onOpenChat()
                        },
                    )
                    // Each chip's lambda captures its own suggestion, so a tap reports that exact
                    // item.
                    firstRow.forEach { suggestion ->
                        PromptChip(
                            text = suggestion.displayText,
                            onClick = {
                                Eventing.logEventAction("/gen-chat/discover/prompt-tap")
                                onPromptSelected(suggestion)
                            },
                        )
                    }
                }
                // Skipped when there is no second row, for example while loading, so no empty row
                // adds a 10dp gap below the first.
                if (secondRow.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        secondRow.forEach { suggestion ->
                            PromptChip(
                                text = suggestion.displayText,
                                onClick = {
                                    Eventing.logEventAction("/gen-chat/discover/prompt-tap")
                                    onPromptSelected(suggestion)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Measures the content [extraWidth] wider than the incoming max width while reporting the
 * original width, so the content overflows past the right edge.
 */
private fun Modifier.extendRightEdgeBy(extraWidth: Dp): Modifier {
    // A zero or negative overflow returns the modifier unchanged and adds no layout step.
    if (extraWidth <= 0.dp) return this
    return layout { measurable, constraints ->
        val extraWidthPx = extraWidth.roundToPx()
        // A width cannot be extended without a bounded maximum, and an overflow that rounds to 0px
        // needs no change. In either case the child is measured and reported as is.
        if (constraints.hasBoundedWidth && extraWidthPx != 0) {
            // For example, at density 3 an overflow of 16dp is 48px, so a 1080px maximum becomes
            // 1128px.
            val newMaxWidth = constraints.maxWidth + extraWidthPx
            // Setting min and max to the same value forces the child to exactly the widened width;
            // height constraints pass through untouched.
            val placeable = measurable.measure(
                constraints.copy(minWidth = newMaxWidth, maxWidth = newMaxWidth),
            )
            // Reports the original maximum width to the parent while placing the wider child at
            // the origin. The extra pixels therefore extend past the right edge instead of
            // shifting siblings.
            layout(constraints.maxWidth, placeable.height) { placeable.place(0, 0) }
        } else {
            val placeable = measurable.measure(constraints)
            layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        }
    }
}

/** Three overlapping sparkle icons. */
@Composable
private fun AskAiPillStarCluster(modifier: Modifier = Modifier) {
    // The three stars are pinned to different corners of a 20dp box and nudged by small offsets so
    // they overlap as a cluster. They carry null content descriptions, so they are treated as
    // decorative.
    Box(modifier = modifier.size(20.dp)) {
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = null,
            modifier = Modifier
                .size(8.dp)
                .align(Alignment.TopEnd)
                .offset(x = (-1).dp, y = 1.dp),
            tint = Color.White,
        )
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = null,
            modifier = Modifier
                .size(7.dp)
                .align(Alignment.BottomEnd)
                .offset(x = (-2).dp, y = (-2).dp),
            tint = Color.White,
        )
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = null,
            modifier = Modifier
                .size(13.dp)
                .align(Alignment.CenterStart)
                .offset(x = 1.dp, y = 0.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun AskLtkAiChip(onClick: () -> Unit) {
    // clip comes before background and clickable, so both the gradient and the press ripple stay
    // inside the rounded shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(GenChatAskAiPillBackgroundBrush)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AskAiPillStarCluster()
        Text(
            text = stringResource(R.string.gen_chat_discover_ask_ai_chip),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun PromptChip(
    text: String,
    onClick: () -> Unit,
) {
    // Same modifier order as the ask-AI chip: clip first, so the near-opaque white fill and the
    // ripple are both rounded.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White.copy(alpha = 0.95f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        // Limited to one line, so each chip keeps the same height as its row neighbours.
        Text(
            text = text,
            color = TextColors.stronger,
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Used only when the repository returns no prompts. Each entry passes the same text for both
 * constructor arguments. Its 21 entries split into 10 and 11 prompts across the two rows.
 */
private fun defaultDiscoverPromptFallback(): List<GenChatPromptSuggestion> {
    return listOf(
        GenChatPromptSuggestion("Home renovation & room makeover ideas", "Home renovation & room makeover ideas"),
        GenChatPromptSuggestion("What's trending this winter (fashion)?", "What's trending this winter (fashion)?"),
        GenChatPromptSuggestion("What to wear in Greece in summer?", "What to wear in Greece in summer?"),
        GenChatPromptSuggestion("Gift ideas under $50", "Gift ideas under $50"),
        GenChatPromptSuggestion("Casual outfits for a weekend trip", "Casual outfits for a weekend trip"),
        GenChatPromptSuggestion("Best sneakers for walking all day", "Best sneakers for walking all day"),
        GenChatPromptSuggestion("Date-night outfit ideas", "Date-night outfit ideas"),
        GenChatPromptSuggestion("Work-from-home outfit upgrades", "Work-from-home outfit upgrades"),
        GenChatPromptSuggestion("Spring wedding guest dresses", "Spring wedding guest dresses"),
        GenChatPromptSuggestion("Minimalist capsule wardrobe basics", "Minimalist capsule wardrobe basics"),
        GenChatPromptSuggestion("Skincare routine for dry winter skin", "Skincare routine for dry winter skin"),
        GenChatPromptSuggestion("Coffee table books & home decor accents", "Coffee table books & home decor accents"),
        GenChatPromptSuggestion("Running gear for beginners", "Running gear for beginners"),
        GenChatPromptSuggestion("Beach vacation packing list", "Beach vacation packing list"),
        GenChatPromptSuggestion("Small-space apartment storage ideas", "Small-space apartment storage ideas"),
        GenChatPromptSuggestion("Tailored blazer outfits for work", "Tailored blazer outfits for work"),
        GenChatPromptSuggestion("Kids\u2019 back-to-school outfits", "Kids\u2019 back-to-school outfits"),
        GenChatPromptSuggestion("Clean beauty swaps to try", "Clean beauty swaps to try"),
        GenChatPromptSuggestion("Layering outfits for unpredictable weather", "Layering outfits for unpredictable weather"),
        GenChatPromptSuggestion("Hostess gift ideas", "Hostess gift ideas"),
        GenChatPromptSuggestion("Affordable handbag styles for fall", "Affordable handbag styles for fall"),
    )
}
