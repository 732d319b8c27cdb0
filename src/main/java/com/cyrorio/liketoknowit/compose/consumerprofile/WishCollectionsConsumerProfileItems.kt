package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

// Shown in place of the list when the profile has no wish collections.
internal val emptyListsItem: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Box(
        modifier =
            androidx.compose.ui.Modifier
                .fillMaxWidth()
                .height(200.dp),
        contentAlignment = androidx.compose.ui.Alignment.Center,
    ) {
        // Centred inside a fixed 200 dp box, so the empty message keeps the same height whatever
        // the list would have held.
        androidx.compose.material3.Text(
            text = stringResource(R.string.consumer_profile_lists_empty),
            color = TextColors.weak,
            style = RunwayTypography.body1,
        )
    }
}

/**
 * A 100 dp gap after the last item, so the end of the list can scroll clear of anything drawn over
 * the bottom of the screen.
 */
internal val listBottomSpacerItem: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Spacer(
        modifier = androidx.compose.ui.Modifier.height(100.dp),
    )
}

/**
 * The content description makes the icon readable to screen readers as the lists menu button.
 */
internal val listMenuIcon: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(R.drawable.ic_horizontal_option_more_menu),
        contentDescription = stringResource(R.string.consumer_profile_lists_menu_button_cd),
        tint = TextColors.stronger,
    )
}
