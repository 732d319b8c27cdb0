/*
 * Draws the "matching brands" heading as one full-width line of text that is only as tall as its
 * content, in the subtitle2 style merged with the strong text color.
 */
package com.cyrorio.liketoknowit.compose.brands.matchingbrandsheader

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.mergeColor

@Composable
fun MatchingBrandsHeader(
    topPadding: Dp = 16.dp,
    startPadding: Dp = 0.dp,
) {
    // Only start and top padding are applied. The defaults give 16.dp above and nothing at the
    // start, so a caller indents the heading by passing startPadding.
    Text(
        text = stringResource(id = R.string.matching_brands),
        modifier = Modifier
            .padding(
                start = startPadding,
                top = topPadding
            )
            .fillMaxWidth(1f)
            .wrapContentHeight(),
        style = RunwayTypography.subtitle2.mergeColor(TextColors.strong)
    )
}
