/*
 * Draws one advertiser as a rounded, clickable chip for a lazy list, styled by whether its index
 * equals selectedIndex. A click only calls tabsVM.select. The highlight moves only if that call
 * updates the same state passed in as selectedIndex, which this chip reads when it composes.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors

/**
 * items must cover every index the list asks for. items[i] throws for any other index.
 */
class AdvertiserTabItem(private val items: List<BrandInsightsEligibleAdvertiser>, private val tabsVM: BrandInsightsTabsVM, private val selectedIndex: MutableState<Int>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val advertiser = items[i]
        // Reading selectedIndex.value here makes this chip recompose when the selection changes,
        // which swaps every style below.
        val isSelected = i == selectedIndex.value
        val onClick = {
            tabsVM.select(i)
        }
        val shape = RoundedCornerShape(16.dp)
        val background = if (isSelected) RunwayColors.creator.teal100 else RunwayColors.baseGreyBlue50
        // When unselected, the border matches the background, so the chip keeps its 1dp border in
        // both states and looks borderless.
        val borderColor = if (isSelected) RunwayColors.creator.teal700 else RunwayColors.baseGreyBlue50
        // Empty or whitespace-only names show "Brand". For example, "  " shows "Brand".
        val value = advertiser.advertiserName.takeIf { it.isNotBlank() } ?: "Brand"
        val text = value
        val selectedColor = if(isSelected) RunwayColors.creator.teal700 else TextColors.default
        val textStyle = RunwayTypography.caption1
        val fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
        // No soft wrap and one line mean a long name is cut off with an ellipsis.
        val multiLine = false
        val maxLines = 1
        val overflow = TextOverflow.Ellipsis
        // The chip is clipped before the background is drawn, so the fill keeps the rounded
        // corners. Padding comes after clickable, so taps on the padding also select the chip.
        Box(
            modifier = Modifier
                .clip(shape)
                .background(background)
                .border(1.dp, borderColor, shape)
                .clickable(onClick = onClick).padding(12.dp, 6.dp),
            contentAlignment = Alignment.TopStart,
            content = {
                Text(
                    text = text,
                    fontWeight = fontWeight,
                    softWrap = multiLine,
                    maxLines = maxLines,
                    overflow = overflow,
                    color = selectedColor,
                    style = textStyle
                )
            },
        )
    }
}
