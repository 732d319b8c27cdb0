package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight

/**
 * Tooltip card with a pointer on top. It never hides itself: the caller must stop showing it when
 * onDismiss fires.
 */
@Composable
private fun PersonalizedFeedTooltip(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Small curved pointer drawn above the tooltip card.
        Box(
            modifier = Modifier
                .offset(x = 5.dp)
                .size(width = 28.dp, height = 10.dp)
                .clip(GenericShape { size, _ ->
                    moveTo(0f, size.height)
                    // The path rises from bottom-left to an apex at top-center, then falls to
                    // bottom-right. Both control points sit on the bottom edge, so the sides curve
                    // inward. At 28dp wide, the apex is at 14dp and the control points are at 7dp
                    // and 21dp.
                    quadraticBezierTo(size.width * 0.25f, size.height, size.width * 0.5f, 0f)
                    quadraticBezierTo(size.width * 0.75f, size.height, size.width, size.height)
                    close()
                })
                .background(RunwayColors.baseWhite)
        )

        // The shadow is applied before the clip, with clip = false, so it draws outside the
        // rounded card. Clipping first would cut the shadow off. The pointer has no shadow and
        // shares the card's white, so the two appear joined.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    clip = false
                )
                .clip(RoundedCornerShape(12.dp))
                .background(RunwayColors.baseWhite)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weight lets the title wrap within the remaining width, which keeps the close
                // button at the end of the row.
                Text(
                    text = stringResource(R.string.home_personalized_feed_tooltip_title),
                    modifier = Modifier.weight(1f),
                    style = ltkThemeTypography.titleSmall.mergeFontWeight(FontWeight.SemiBold)
                        .mergeColor(TextColors.stronger)
                )
                Spacer(modifier = Modifier.size(16.dp))
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close_filled),
                        contentDescription = stringResource(R.string.dialog_action_close),
                        tint = TextColors.softer
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.home_personalized_feed_tooltip_body),
                style = ltkThemeTypography.bodySmall.mergeColor(Color.Gray)
            )
        }
    }
}
