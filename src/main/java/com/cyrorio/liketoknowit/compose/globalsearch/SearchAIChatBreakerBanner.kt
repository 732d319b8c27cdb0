/*
 * Draws a full-width, tappable gradient card for global search results that shows a title row, the
 * current search query in a translucent pill, and a round chevron button. The whole card runs
 * `onTap`. A layout callback reports a single impression for each query value. That flag lives in
 * remembered state keyed on the query, so a new query re-arms it.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily

/**
 * Built once at file level and shared by every banner instance; the three colour stops run left to
 * right across the card.
 */
private val bannerGradient = Brush.horizontalGradient(
    colors = listOf(
        RunwayColors.app.aiBreakerGradientStart,
        RunwayColors.app.aiBreakerGradientMid,
        RunwayColors.app.aiBreakerGradientEnd
    )
)

/**
 * "Dive deeper with LTK AI" breaker banner for the global search results.
 *
 * [onImpression] fires once per [query], the first time the banner is laid out
 * with a non-zero height.
 */
@Composable
fun SearchAIChatBreakerBanner(
    query: String,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
    onImpression: (() -> Unit)? = null
) {
    // Keying `remember` on `query` resets the flag to false whenever the query changes.
    // Recomposing with the same query keeps it true. Leaving composition discards the flag, so
    // re-entering with the same query can report again.
    var impressed by remember(query) { mutableStateOf(false) }

    // The outer padding comes before `clip`, so the 16dp and 12dp margins sit outside the
    // gradient. `clickable` follows `clip` and `background`, so the ripple stays inside the
    // rounded shape. The inner 16dp padding comes after `clickable`, so the padded edge is
    // tappable too.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(bannerGradient)
            .clickable(onClick = onTap)
            .padding(16.dp)
            .testTag("ai_breaker_banner")
            .onGloballyPositioned { coords ->
                if (!impressed && coords.size.height > 0) {
                    // The flag is set before the callback runs, so a later layout pass that
                    // reaches this block sees it as already true and does not report twice.
                    impressed = true
                    onImpression?.invoke()
                }
            }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // `weight(1f)` gives this column all the width left after the 8dp spacer and the 36dp
            // button. A long query is therefore cut short instead of pushing the button out of the
            // row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "✨", fontSize = 16.sp)
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.dive_deeper_with_ltk_ai),
                        color = TextColors.stronger,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = appFontFamily
                    )
                }
                // This 4dp adds to the column's 4dp `spacedBy` gap, so the title row and the query
                // pill end up 8dp apart.
                Spacer(Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(RunwayColors.baseWhite.copy(alpha = 0.6f))
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // With `maxLines = 1` the pill stays one line tall no matter how long the
                    // query is.
                    Text(
                        text = query,
                        color = TextColors.stronger,
                        fontSize = 13.sp,
                        fontFamily = appFontFamily,
                        maxLines = 1
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // The 16dp chevron is centred in a 36dp circle. It has a null content description and
            // no click handler of its own, so taps and accessibility go through the card's
            // `clickable`.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(TextColors.stronger),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right_vector),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = RunwayColors.baseWhite
                )
            }
        }
    }
}
