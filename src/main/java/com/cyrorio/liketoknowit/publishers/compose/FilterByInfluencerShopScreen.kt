/*
 * Draws the filter sheet from a FilterByViewModel. The retailer and media type lists come from its
 * sorted state flows, and the check state from selectedRetailers and selectedMediaTypes. The rows
 * change those selections and CLEAR empties them. Only APPLY passes copies out through onApply,
 * and the screen keeps no state of its own.
 */
package com.cyrorio.liketoknowit.publishers.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.FilterByViewModel
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import java.util.Locale

/**
 * Filter sheet of a creator's shop: the creator's retailers and media types as check boxes, with
 * CLEAR (empties both selections) and APPLY, which hands [onApply] the selected retailers and
 * media types. The close icon calls [onClose].
 */
@Composable
fun FilterByInfluencerShopScreen(
    viewModel: FilterByViewModel,
    onApply: (Set<String>, Set<String>) -> Unit,
    onClose: () -> Unit,
) {
    // collectAsState recomposes the screen whenever a sorted list changes.
    val retailers by viewModel.advertisersSortedByName.collectAsState()
    val mediaTypes by viewModel.mediaSortedByName.collectAsState()
    // Black when checked, a grey-blue box when not, and a white tick.
    val checkboxColors = CheckboxDefaults.colors(
        checkedColor = RunwayColors.baseBlack,
        uncheckedColor = RunwayColors.baseGreyBlue50,
        checkmarkColor = RunwayColors.baseWhite,
    )
    // Row content is built from the current lists and called below with the item scope and an
    // index.
    val retailerItem = RetailerItemContent(retailers, viewModel, checkboxColors)
    val mediaTypeItem = MediaTypeItemContent(mediaTypes, viewModel, checkboxColors)

    Column(
        modifier = Modifier
            .UiTracking("FilterByInfluencerShopScreen")
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
    ) {
        // Header: the close button, then the title.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Closing leaves the selections as they are.
            IconButton(onClick = onClose, modifier = Modifier.UiTracking("btn_filter_close")) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close))
            }
            Text(text = stringResource(R.string.filter_by), style = RunwayTypography.heading4)
        }
        // weight(1f) gives the list the height left between header and buttons, so the buttons
        // stay at the bottom.
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            // A section with no entries shows neither its title nor its rows.
            if (retailers.isNotEmpty()) {
                item { FilterSectionTitle(stringResource(R.string.retailers)) }
                // One row per retailer by index; contentType lets the lazy list reuse rows of the
                // same type.
                items(
                    count = retailers.size,
                    contentType = RetailerContentTypeAt(RetailerNoItemKey, retailers),
                ) { i -> retailerItem(this, i) }
            }
            if (mediaTypes.isNotEmpty()) {
                item { FilterSectionTitle(stringResource(R.string.media_types)) }
                items(
                    count = mediaTypes.size,
                    contentType = MediaTypeContentTypeAt(MediaTypeNoItemKey, mediaTypes),
                ) { i -> mediaTypeItem(this, i) }
            }
            // Keeps the last row from sitting flush against the buttons.
            item { Spacer(Modifier.height(20.dp)) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Clearing only empties the selections; nothing reaches onApply until APPLY.
            // Uppercasing with Locale.ROOT gives the same capitals whatever the device language.
            LTKButton(
                text = stringResource(R.string.clear).uppercase(Locale.ROOT),
                onClick = {
                    viewModel.selectedRetailers.clear()
                    viewModel.selectedMediaTypes.clear()
                },
                modifier = Modifier.UiTracking("btn_filter_clear").weight(1f),
                style = LTKButtonStyle.Secondary,
            )
            // toSet hands over copies, so later ticks do not change what was applied.
            LTKButton(
                text = stringResource(R.string.apply).uppercase(Locale.ROOT),
                onClick = { onApply(viewModel.selectedRetailers.toSet(), viewModel.selectedMediaTypes.toSet()) },
                modifier = Modifier.UiTracking("btn_filter_apply").weight(1f),
                style = LTKButtonStyle.Primary,
            )
        }
    }
}

@Composable
private fun FilterSectionTitle(title: String) {
    // Heading above each section's rows.
    Text(
        text = title,
        style = RunwayTypography.subtitle2,
        color = TextColors.stronger,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
    )
}

/**
 * One filter row: [item] with a check box that is checked while [filterItems] holds it; a tap on
 * the row or the box reports the new state to [onCheckedChange].
 */
@Composable
fun FilterItem(
    item: String,
    filterItems: Set<String>,
    checkboxColors: CheckboxColors,
    onCheckedChange: (String, Boolean) -> Unit,
) {
    // Checked state comes only from membership in filterItems, so the row stays in step with the
    // caller's set.
    val checked = item in filterItems
    // Tapping anywhere on the row reports the opposite of the current state, so an unchecked row
    // reports true.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(item, !checked) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box reports its own new value; both paths call the same callback.
        Checkbox(checked = checked, onCheckedChange = { onCheckedChange(item, it) }, colors = checkboxColors)
        Text(text = item, style = RunwayTypography.body2, color = TextColors.default)
    }
}
