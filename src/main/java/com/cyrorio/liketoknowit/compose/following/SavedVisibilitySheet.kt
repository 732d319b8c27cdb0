/*
 * Shows a full-height modal bottom sheet where the user chooses whether saved posts and saved
 * products are public, each through a labelled switch row. Both switch values start from
 * SavedVisibilityHelper when the sheet first composes and are written back to it on every toggle,
 * so a change is passed on at once rather than on Confirm. The Confirm button calls
 * SavedVisibilityHelper.markShown and then both caller callbacks; closing the sheet any other way
 * only calls onDismiss. VisibilityToggleRow holds no state and draws whatever value it is given.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

private const val PREF_SAVED_POSTS_PUBLIC = "saved_posts_public"
private const val PREF_SAVED_PRODUCTS_PUBLIC = "saved_products_public"
private const val PREF_HAS_SHOWN_SAVED_VISIBILITY = "has_shown_saved_visibility_sheet"

/**
 * The opt-in is needed because ModalBottomSheet and its sheet state are experimental Material 3
 * APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SavedVisibilitySheet(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Because of remember, the helper is read only on first composition; later recompositions keep
    // the local value, which the toggle handlers below keep in step with the helper.
    var savedPostsPublic by remember { mutableStateOf(SavedVisibilityHelper.isSavedPostsPublic()) }
    var savedProductsPublic by remember { mutableStateOf(SavedVisibilityHelper.isSavedProductsPublic()) }

    // Swiping down or tapping the scrim goes straight to onDismiss and skips markShown, so only
    // Confirm records the sheet as shown; skipPartiallyExpanded makes the sheet open fully instead
    // of stopping at half height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.UiTracking("saved_visibility_sheet"),
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.White,
    ) {
        // navigationBarsPadding keeps the button above the system navigation bar; the two padding
        // calls add up to 24dp on each side, 24dp on top and 16dp at the bottom, inside the bar
        // inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_bookmark_solid_vector),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.Black,
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.saved_visibility_sheet_title),
                style = ltkThemeTypography.titleLarge.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                ),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.saved_visibility_sheet_body),
                style = ltkThemeTypography.bodyMedium.copy(
                    color = TextColors.weak,
                    fontSize = 14.sp,
                ),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(24.dp))

            // Local state is set first so the switch moves on this recomposition, and the helper
            // setter runs in the same handler, so the choice reaches the helper even if the sheet
            // is later dismissed without Confirm.
            VisibilityToggleRow(
                label = stringResource(R.string.saved_posts),
                isEnabled = savedPostsPublic,
                onToggle = {
                    savedPostsPublic = it
                    SavedVisibilityHelper.setSavedPostsPublic(it)
                },
            )

            HorizontalDivider(
                color = RunwayColors.baseGreyBlue50,
            )

            VisibilityToggleRow(
                label = stringResource(R.string.saved_products),
                isEnabled = savedProductsPublic,
                onToggle = {
                    savedProductsPublic = it
                    SavedVisibilityHelper.setSavedProductsPublic(it)
                },
            )

            Spacer(Modifier.height(24.dp))

            // markShown runs before the callbacks, and onDismiss is also invoked here, so a
            // caller's onDismiss runs on both the Confirm path and the plain dismiss path and must
            // cope with being called right after onConfirm.
            LTKButton(
                text = stringResource(R.string.confirm),
                onClick = {
                    SavedVisibilityHelper.markShown()
                    onConfirm()
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Medium,
                shape = LTKButtonShape.Pill,
            )

            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * The switch only shows isEnabled and reports taps through onToggle, so the caller must update the
 * value it passes in, or the switch snaps back.
 */
@Composable
private fun VisibilityToggleRow(
    label: String,
    isEnabled: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = ltkThemeTypography.bodyLarge.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                ),
                modifier = Modifier.weight(1f),
            )
            Switch(
                checked = isEnabled,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = Color.Black,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = RunwayColors.baseGreyBlue50,
                    uncheckedBorderColor = RunwayColors.baseGreyBlue50,
                ),
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The caption mirrors the switch: true gives the eye icon with the public label, and
            // false gives the visibility-off icon with the only-me label.
            val iconRes = if (isEnabled) R.drawable.ic_eye_vector else R.drawable.ic_visibility_off_24
            val visibilityText = if (isEnabled) stringResource(R.string.public_label) else stringResource(R.string.only_me)
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = TextColors.weak,
            )
            // The leading space separates the caption from the 16dp icon, since the Row adds no
            // spacing between them.
            Text(
                text = " $visibilityText",
                style = ltkThemeTypography.bodySmall.copy(
                    color = TextColors.weak,
                    fontSize = 12.sp,
                ),
            )
        }
    }
}
