package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy

/**
 * Fixed underline width for the sub-tab indicator, so every tab shows the same 48dp bar whatever
 * its title length.
 */
private val consumerProfileSubTabUnderlineWidth = 48.dp

@Composable
private fun ConsumerProfileProductsSubTabRow(selectedIndex: Int, onTabClick: (Int) -> Unit) {
    // Titles are in tab order; onTabClick receives the position in this list, so reordering
    // changes the indices callers see.
    val titles = listOf(
        stringResource(R.string.consumer_profile_subtab_recently_viewed),
        stringResource(R.string.consumer_profile_subtab_products),
        stringResource(R.string.consumer_profile_subtab_lists),
    )
    // selectedIndex must lie in 0..2 to match the three titles; the indicator offset and the
    // selected styling both read it.
    PrimaryTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.padding(horizontal = 16.dp),
        containerColor = RunwayColors.baseWhite,
        contentColor = TextColors.stronger,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(
                    selectedIndex,
                    matchContentSize = true,
                ),
                width = consumerProfileSubTabUnderlineWidth,
                color = RunwayColors.creator.teal400,
            )
        },
        divider = {},
        tabs = {
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedIndex == index,
                    onClick = { onTabClick(index) },
                    modifier = Modifier.height(44.dp),
                    content = {
                        Text(
                            text = title,
                            color = if (selectedIndex == index) TextColors.stronger else TextColors.weak,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = RunwayTypography.body2,
                        )
                    }
                )
            }
        },
    )
}

/**
 * Returns a caption for the current sort; both descending date modes get their own text.
 */
@Composable
private fun consumerProfileSavedProductsSortedCaption(by: FavoriteProductsSortBy): String = stringResource(
    when (by) {
        FavoriteProductsSortBy.DATE_UPDATED_DESCENDING -> R.string.consumer_profile_saved_products_sorted_recently_updated
        FavoriteProductsSortBy.DATE_DESCENDING -> R.string.consumer_profile_saved_products_sorted_recently_added
        else -> R.string.consumer_profile_saved_products_sorted_wish_date
    }
)
