/*
 * Draws the saved-products search cancel button and a round sort button that opens a two-choice
 * sort dropdown. The sort menu keeps its own open flag in remembered state. Tapping the circle
 * sets the flag, and dismissing the menu or choosing a row clears it. The caller owns the sort:
 * currentSort only decides which row is checked, and a choice is only reported through onSelect.
 * SortMenuRow draws each choice as a label with an optional checkmark.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy

@Composable
fun ConsumerProfileSavedProductsSearchCancel(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read during composition so the click lambda below can clear focus later without needing a
    // composition context.
    val focusManager = LocalFocusManager.current
    // The handler is remembered with focusManager and onClick as keys, so it is rebuilt when
    // either changes and never calls a stale onClick.
    LTKButton(
        modifier = modifier,
        text = stringResource(R.string.cancel),
        style = LTKButtonStyle.NeutralStrong,
        onClick = remember(focusManager, onClick) {
            {
                // Focus is cleared before the caller's handler runs, so whatever held focus, such
                // as a search field, has let go by the time the cancel is handled.
                focusManager.clearFocus()
                onClick()
            }
        },
    )
}

@Composable
fun ConsumerProfileSavedProductsSortMenu(
    currentSort: FavoriteProductsSortBy,
    onSelect: (FavoriteProductsSortBy) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember, not rememberSaveable, so the menu starts closed again whenever this
    // composable re-enters composition.
    var menuOpen by remember { mutableStateOf(false) }
    // Any sort other than recently updated highlights recently added.
    val displayedSort =
        when (currentSort) {
            // displayedSort can only be one of these two values, so exactly one of the two rows
            // below is ever checked.
            FavoriteProductsSortBy.DATE_UPDATED_DESCENDING -> FavoriteProductsSortBy.DATE_UPDATED_DESCENDING
            else -> FavoriteProductsSortBy.DATE_DESCENDING
        }
    // The outer Box is the anchor that the DropdownMenu positions itself against, at the circle's
    // top start.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Box(
            modifier =
                Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(RunwayColors.baseGreyBlue50)
                    .border(BorderStroke(1.dp, RunwayColors.baseGreyBlue100), CircleShape)
                    .clickable(onClick = remember { { menuOpen = true } }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_filter_list),
                contentDescription = stringResource(R.string.consumer_profile_saved_products_sort_menu_cd),
                modifier = Modifier.size(18.dp),
                tint = TextColors.stronger,
            )
        }
        // onDismissRequest covers closing without a choice, such as a tap outside the menu, and
        // only resets the flag.
        DropdownMenu(
            expanded = menuOpen,
            onDismissRequest = remember { { menuOpen = false } },
        ) {
            // Non-interactive header item
            DropdownMenuItem(
                text = {
                    Text(text = stringResource(R.string.consumer_profile_saved_products_sort_menu_cd))
                },
                onClick = {},
                enabled = false,
            )
            // The menu closes before onSelect fires, and picking the row that is already checked
            // still calls onSelect.
            SortMenuRow(
                label = stringResource(R.string.consumer_profile_saved_products_sort_recent_added),
                selected = displayedSort == FavoriteProductsSortBy.DATE_DESCENDING,
                onClick = {
                    menuOpen = false
                    onSelect(FavoriteProductsSortBy.DATE_DESCENDING)
                },
            )
            // Mirrors the row above for the recently updated sort.
            SortMenuRow(
                label = stringResource(R.string.consumer_profile_saved_products_sort_recent_updated),
                selected = displayedSort == FavoriteProductsSortBy.DATE_UPDATED_DESCENDING,
                onClick = {
                    menuOpen = false
                    onSelect(FavoriteProductsSortBy.DATE_UPDATED_DESCENDING)
                },
            )
        }
    }
}

@Composable
private fun SortMenuRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 16dp end padding plus the 8dp spacer leaves 24dp between the label and the
                // checkmark.
                Text(
                    text = label,
                    modifier = Modifier.padding(end = 16.dp),
                    color = TextColors.stronger,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // When a row is not selected no placeholder is drawn, so that row is 14dp narrower
                // in content than a selected one.
                if (selected) {
                    // contentDescription is null because the selected state is shown visually
                    // only.
                    Icon(
                        painter = painterResource(R.drawable.ic_checkmark),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = TextColors.stronger,
                    )
                }
            }
        },
        onClick = onClick,
    )
}
