/*
 * Draws a pill-shaped, clickable text chip whose background is one of two theme colors chosen by
 * isSelected. The chip is tagged for UI tracking, and two previews render the selected and
 * unselected states.
 */
package com.cyrorio.liketoknowit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.colorImage_Background_Light_Gray_Alpha_Rs
import com.cyrorio.liketoknowit.compose.theme.colorText_Lightest_Rs
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun SelectedFilterPill(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Selection changes only the background; the text style is identical in both states.
    val backgroundColor = if (isSelected) {
        colorText_Lightest_Rs
    } else {
        colorImage_Background_Light_Gray_Alpha_Rs
    }
    // The caller's modifier comes first, so external sizing or spacing wraps the whole pill. A 50
    // percent corner radius fully rounds the short ends. Clipping before clickable keeps the press
    // ripple inside that shape.
    Box(
        modifier = modifier
            .UiTracking(
                testTag = "search_filter_pill",
                trackingClass = "Clickable",
                trackingComponent = "ClickableBox"
            )
            .background(backgroundColor, RoundedCornerShape(50))
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
    ) {
        // The 12dp padding lies inside the clickable area, so it enlarges the touch target along
        // with the visible pill.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            style = LtkThemeTypography.bodyMedium
        )
    }
}

/**
 * Preview with isSelected true, for checking the selected background color.
 */
@Preview(showBackground = true, name = "Selected filter pill")
@Composable
private fun SelectedFilterPillSelectedPreview() {
    MaterialTheme {
        SelectedFilterPill(
            text = "Clothing",
            isSelected = true,
            onClick = {}
        )
    }
}

/**
 * Preview with isSelected false, for comparing against the selected preview.
 */
@Preview(showBackground = true, name = "Unselected filter pill")
@Composable
private fun SelectedFilterPillUnselectedPreview() {
    MaterialTheme {
        SelectedFilterPill(
            text = "Home",
            isSelected = false,
            onClick = {}
        )
    }
}
