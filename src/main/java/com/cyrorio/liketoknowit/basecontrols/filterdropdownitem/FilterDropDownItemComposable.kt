/*
 * Draws one filter drop-down row: the item's name on the left and a checkbox image on the right,
 * both chosen by the item's selected flag. Only the checkbox area runs the selection handler, and
 * only when the online check passes. The selected flag is a MutableState owned by the item, and
 * this composable rebinds it to a remembered state so that toggles survive recomposition.
 */
package com.cyrorio.liketoknowit.basecontrols.filterdropdownitem

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun FilterDropDownItemComposable(filterDropDownItem: MutableState<FilterDropDownItemVM>) {

	// Replaces the item's selected state with one remembered for the current item, seeded from the
	// current value. Later recompositions reassign the same remembered object, so toggles written
	// to it survive instead of being reset.
	filterDropDownItem.value.selected = remember(filterDropDownItem.value) { mutableStateOf(filterDropDownItem.value.selected.value) }

	LtkTheme {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.absolutePadding(left = 10.dp, right = 10.dp)
				.clickable(
					onClick = { },
				),
			verticalAlignment = Alignment.Top,
			horizontalArrangement = Arrangement.Start,
		) {
			// Reading the flag's value here makes this composable recompose when it changes. The
			// flag also picks the label colour and the tracking tag.
			if (filterDropDownItem.value.selected.value) {
				Text(
					text = filterDropDownItem.value.name,
					modifier = Modifier
						.UiTracking("lbl_filter_drop_down_item_selected")
						.align(Alignment.CenterVertically)
						.weight(1f),
					color = TextColors.stronger,
				)
			}
			else {
				Text(
					text = filterDropDownItem.value.name,
					modifier = Modifier
						.UiTracking("lbl_filter_drop_down_item_text")
						.align(Alignment.CenterVertically)
						.weight(1f),
					color = RunwayColors.baseGreyBlue50,
				)
			}

			val interactionSource = remember { MutableInteractionSource() }
			// The lambda is keyed on the MutableState holder, not on its value, so it is rebuilt
			// only when a different holder is passed. It reads the value at click time, so it
			// still reaches the current item after that value is replaced.
			val onSelectClick: () -> Unit = remember(filterDropDownItem) {
				{
					// If the check returns false, the click is dropped. Nothing here changes the
					// selected state, so any toggle has to happen inside onSelectClick.
					if (NetworkUtilities.isOnlineOrToast()) filterDropDownItem.value.onSelectClick()
				}
			}

			// The indication is null, so tapping the checkbox draws no ripple or press feedback.
			Box(
				modifier = Modifier
					.UiTracking("search_filter_drop_down_item", trackingName = null, trackingClass = "Clickable", trackingComponent = "ClickableBox", trackingSection = "SearchBar")
					.align(Alignment.CenterVertically)
					.clickable(
						interactionSource = interactionSource,
						indication = null,
						onClick = onSelectClick,
					),
			) {
				// The same flag as the label picks the active or inactive drawable. Both images
				// are 30dp square with ContentScale.Inside, so a drawable is scaled down to fit
				// but never enlarged.
				if (filterDropDownItem.value.selected.value) {
					Image(
						painter = painterResource(R.drawable.ic_check_box_active),
						contentDescription = "",
						modifier = Modifier
							.UiTracking("chk_img_active")
							.width(30.dp)
							.height(30.dp),
						contentScale = ContentScale.Inside,
					)
				}
				else {
					Image(
						painter = painterResource(R.drawable.ic_check_box_inactive),
						contentDescription = "",
						modifier = Modifier
							.UiTracking("chk_img_inactive")
							.width(30.dp)
							.height(30.dp),
						contentScale = ContentScale.Inside,
					)
				}
			}
		}
	}
}

@Preview
@Composable
fun FilterDropDownItemViewPreview() {
	// Seeds an unselected item, so the preview shows the grey label and the inactive checkbox.
	val filterDropDownItem = remember { mutableStateOf(FilterDropDownItemVM("47Brand", "47", mutableStateOf(false))) }
	FilterDropDownItemComposable(filterDropDownItem)
}
