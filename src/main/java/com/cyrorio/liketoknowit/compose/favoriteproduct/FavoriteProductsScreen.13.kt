package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
private fun ShowExploreNowCta(vm: FavoriteProductsVM) {
    // The 40dp start and end padding here narrows the full-width button inside. The row and the
    // button carry separate tracking tags.
    Row(
        modifier =
            Modifier
                .UiTracking(
                    "explore_now_cta",
                    null,
                    null,
                    "Clickable",
                    "Row",
                    "FavoriteProductsScreen",
                ).padding(start = 40.dp, top = 20.dp, end = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Enabled is the negation of exploreNowCTAClicked, and onClick sets that flag true before
        // calling onExploreNowClick. This composable never sets it back to false, so the button
        // stays disabled after the first tap until the flag is cleared elsewhere.
        LTKButton(
            text = stringResource(id = R.string.explore_now).uppercase(),
            onClick = {
                // Disables the button so the action is triggered only once.
                vm.exploreNowCTAClicked.value = true
                vm.onExploreNowClick()
            },
            modifier =
                Modifier
                    .UiTracking(
                        "explore_now_cta_btn",
                        null,
                        null,
                        "Clickable",
                        "Button",
                        "FavoriteProductsScreen",
                    ).fillMaxWidth()
                    .align(alignment = Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value,
        )
    }
}
