/*
 * Draws two pill-shaped interest chips: one that asks to remove an interest when tapped, and one
 * that toggles whether a candidate interest is selected. Both use a fully rounded, clipped Row
 * with a grey-blue background, a one-line title that ends in an ellipsis, and a plus icon whose
 * rotation shows state. Both attach a UiTracking test tag and tracking attributes. The caller owns
 * all state: the chips only read their arguments and report taps through callbacks.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Both chip kinds use the same 28dp height, 12sp text and 15dp icon, but each reads its own
 * constants, so changing one set leaves the other chip unchanged.
 */
private const val CURATE_CHIP_HEIGHT = 28
private const val CURATE_CHIP_TEXT_SIZE = 12
private const val CURATE_CHIP_ICON_SIZE = 15
private const val ADD_INTEREST_CHIP_HEIGHT = 28
private const val ADD_INTEREST_CHIP_TEXT_SIZE = 12
private const val ADD_INTEREST_CHIP_ICON_SIZE = 15

// Alpha applied to `baseGreyBlue50` for the unselected chip surfaces.
private const val UNSELECTED_CHIP_ALPHA = 0.72f

/**
 * The test tag is built from interestId rather than the title, so it stays unique even when two
 * titles look alike.
 */
@Composable
fun CurateInterestChip(
    interestId: String,
    title: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Non-selectable chip — tapping it immediately requests removal.
    val removeLabel = stringResourceFormat(R.string.curate_remove_interest_format, title)
    Row(
        modifier =
            modifier
                .height(CURATE_CHIP_HEIGHT.dp)
                .clip(RoundedCornerShape(50))
                .background(RunwayColors.baseGreyBlue50.copy(alpha = UNSELECTED_CHIP_ALPHA))
                .clickable(onClick = onRemove)
                .UiTracking(
                    testTag = "curate-interest-chip-$interestId",
                    trackingAttrs = mapOf("type" to "Chip", "screen" to "curate-your-ltk", "composable" to "CurateInterestChip"),
                )
                .padding(horizontal = 12.dp)
                .clearAndSetSemantics {
                    // The title Text and icon lose their own semantics, so screen readers announce
                    // only this formatted removal label as a button.
                    contentDescription = removeLabel
                    role = Role.Button
                    // The accessibility click runs the same onRemove as a touch and returns true
                    // to report the action as handled.
                    onClick { onRemove(); true }
                },
        horizontalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = TextColors.default,
            fontSize = CURATE_CHIP_TEXT_SIZE.sp,
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
        // A fixed 45° rotation turns the plus into a cross. It needs no description because the
        // Row's label already covers it.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(CURATE_CHIP_ICON_SIZE.dp).rotate(45f),
            tint = TextColors.default,
        )
    }
}

@Composable
fun AddInterestChip(
    title: String,
    isSelected: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Animates between 0° and 45° whenever isSelected flips, so the plus turns into a cross on
    // selection and back on deselection.
    val plusRotation by animateFloatAsState(
        targetValue = if (isSelected) 45f else 0f,
        label = "addInterestChipPlusRotation",
    )

    // Selected chips get the opaque baseGreyBlue100, while unselected ones share the translucent
    // surface of the interest chip.
    val backgroundColor =
        if (isSelected) RunwayColors.baseGreyBlue100 else RunwayColors.baseGreyBlue50.copy(alpha = UNSELECTED_CHIP_ALPHA)

    // selectable with Role.Checkbox exposes the selected state to accessibility. The tag suffix
    // comes from the sanitizer: for example, "Home / Decor_Ideas" becomes "home---decor-ideas",
    // since repeated dashes are not collapsed. Titles that differ only in dropped characters yield
    // the same tag.
    Row(
        modifier =
            modifier
                .height(ADD_INTEREST_CHIP_HEIGHT.dp)
                .clip(RoundedCornerShape(50))
                .background(backgroundColor)
                .selectable(selected = isSelected, role = Role.Checkbox, onClick = onToggle)
                .UiTracking(
                    testTag = "add-interest-chip-${sanitizeForAnalyticsIdentifier(title)}",
                    trackingAttrs = mapOf("type" to "Chip", "screen" to "add-interests", "composable" to "AddInterestChip"),
                )
                .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Bold weight marks the selected state in the text as well as in the background and icon.
        Text(
            text = title,
            color = TextColors.default,
            fontSize = ADD_INTEREST_CHIP_TEXT_SIZE.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(ADD_INTEREST_CHIP_ICON_SIZE.dp).rotate(plusRotation),
            tint = TextColors.default,
        )
    }
}

// Lowercases and keeps only a-z, 0-9 and '-', mapping spaces, slashes and underscores to '-'.
private fun sanitizeForAnalyticsIdentifier(value: String): String =
    value.lowercase()
        .replace(' ', '-')
        .replace('/', '-')
        .replace('_', '-')
        .filter { it in 'a'..'z' || it in '0'..'9' || it == '-' }

/**
 * Composable because it reads LocalContext. The title is passed as the single format argument of
 * the resource string.
 */
@Composable
private fun stringResourceFormat(resId: Int, arg: String): String {
    val context = LocalContext.current
    return context.getString(resId, arg)
}
