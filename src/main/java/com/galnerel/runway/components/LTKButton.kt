/*
 * Draws a design-system button whose Material 3 container, colors, border, padding, text style and
 * corner shape all follow from three inputs: style, size and shape. LTKButton resolves these
 * through the mapping extensions at the bottom of the file. It then branches on style to Button,
 * OutlinedButton or TextButton, and hands each one the same content lambda built by ButtonContent.
 * While loading, clicks are disabled and the icons and label give way to a spinner sized like an
 * icon.
 */
package com.galnerel.runway.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.Interactive
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwaySpacing
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.Surface
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors

/**
 * Callers choose the look only through the style, size and shape values; colors, borders and
 * padding cannot be overridden here.
 */
@Composable
fun LTKButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: LTKButtonStyle = LTKButtonStyle.Primary,
    size: LTKButtonSize = LTKButtonSize.Medium,
    shape: LTKButtonShape = LTKButtonShape.Default,
    enabled: Boolean = true,
    loading: Boolean = false,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null,
) {
    // Loading also disables the button, so taps during an in-progress action are ignored and the
    // disabled colors apply while the spinner shows.
    val isEnabled = enabled && !loading
    // This is not wrapped in remember because toButtonColors is composable, so it is rebuilt on
    // each recomposition.
    val colors = style.toButtonColors()
    // Keyed on size alone, so padding and text style are rebuilt only when the size changes.
    val contentPadding = remember(size) { size.toContentPadding() }
    val textStyle = remember(size) { size.toTextStyle() }
    // Both keys are needed because Default reads size.cornerRadius. The Int 50 in Pill is a
    // percentage of the shorter side, so a 40dp-high button gets 20dp corners and fully round
    // ends.
    val buttonShape = remember(size, shape) {
        when (shape) {
            LTKButtonShape.Default -> RoundedCornerShape(size.cornerRadius)
            LTKButtonShape.Pill -> RoundedCornerShape(50)
        }
    }
    // The minimum height comes first and the caller's modifier is chained after it. defaultMinSize
    // only sets a minimum when the incoming constraints have none, so an explicit height from the
    // caller still wins.
    val sizeModifier = Modifier.defaultMinSize(minHeight = size.minHeight).then(modifier)

    // All three branches share this one lambda. Because loading forces isEnabled to false, the
    // spinner is drawn in the disabled content color.
    val buttonContent: @Composable () -> Unit = {
        ButtonContent(
            text = text,
            textStyle = textStyle,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            iconSize = size.iconSize,
            loading = loading,
            spinnerColor = if (isEnabled) colors.contentColor else colors.disabledContentColor,
        )
    }

    // Filled styles use Button, bordered styles use OutlinedButton and borderless styles use
    // TextButton. Adding a style means adding it here, in toButtonColors and, if it has an
    // outline, in toBorderStroke.
    when (style) {
        LTKButtonStyle.Primary,
        LTKButtonStyle.PrimaryInverse,
        LTKButtonStyle.BrandBlue,
        LTKButtonStyle.BrandBlueLight,
        -> {
            Button(
                onClick = onClick,
                modifier = sizeModifier,
                enabled = isEnabled,
                shape = buttonShape,
                colors = colors,
                contentPadding = contentPadding,
                content = { buttonContent() },
            )
        }

        LTKButtonStyle.Secondary,
        LTKButtonStyle.SecondaryInverse,
        LTKButtonStyle.Tertiary,
        -> {
            // Keyed on style and isEnabled because the stroke color changes with the enabled
            // state.
            val border = remember(style, isEnabled) { style.toBorderStroke(isEnabled) }
            OutlinedButton(
                onClick = onClick,
                modifier = sizeModifier,
                enabled = isEnabled,
                shape = buttonShape,
                colors = colors,
                border = border,
                contentPadding = contentPadding,
                content = { buttonContent() },
            )
        }

        LTKButtonStyle.Text,
        LTKButtonStyle.Destructive,
        LTKButtonStyle.NeutralStrong,
        LTKButtonStyle.NeutralWeak,
        -> {
            TextButton(
                onClick = onClick,
                modifier = sizeModifier,
                enabled = isEnabled,
                shape = buttonShape,
                colors = colors,
                contentPadding = contentPadding,
                content = { buttonContent() },
            )
        }
    }
}

/**
 * Shows either the spinner or the icon-label-icon row, never both.
 */
@Composable
private fun ButtonContent(
    text: String,
    textStyle: TextStyle,
    leadingIcon: Painter?,
    trailingIcon: Painter?,
    iconSize: androidx.compose.ui.unit.Dp,
    loading: Boolean = false,
    spinnerColor: Color = Color.Unspecified,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label is not drawn while loading, so the content width drops to the spinner width.
        // Only the minimum height stays fixed.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize),
                color = spinnerColor,
                strokeWidth = 2.dp,
            )
        } else {
            // Each spacer appears only with its icon, so a label without icons has no extra gap.
            if (leadingIcon != null) {
                Icon(
                    painter = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                )
                Spacer(modifier = Modifier.width(RunwaySpacing.small))
            }

            Text(
                text = text,
                style = textStyle,
            )

            if (trailingIcon != null) {
                Spacer(modifier = Modifier.width(RunwaySpacing.small))
                Icon(
                    painter = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                )
            }
        }
    }
}

// --- Style mapping ---

fun LTKButtonStyle.toBorderStroke(enabled: Boolean): BorderStroke? {
    // Only the three outlined styles get a 1dp stroke, and each switches to its own muted color
    // when disabled. Every other style gets null, but LTKButton only calls this for the outlined
    // branch.
    return when (this) {
        LTKButtonStyle.Secondary -> BorderStroke(
            width = 1.dp,
            color = if (enabled) Borders.weak else RunwayColors.baseGreyBlue50,
        )

        LTKButtonStyle.SecondaryInverse -> BorderStroke(
            width = 1.dp,
            color = if (enabled) TextColors.inverse else TextColors.weak,
        )

        LTKButtonStyle.Tertiary -> BorderStroke(
            width = 1.dp,
            color = if (enabled) TextColors.stronger else RunwayColors.baseGreyBlue50,
        )

        else -> null
    }
}

@Composable
fun LTKButtonStyle.toButtonColors(): ButtonColors {
    // Each style uses the ButtonDefaults builder that matches the container LTKButton picks for
    // it: buttonColors for filled, outlinedButtonColors for outlined and textButtonColors for
    // text. This function must run in composition because those builders are composable. The when
    // has no else, so a new style will not compile until it is mapped here.
    return when (this) {
        LTKButtonStyle.Primary -> ButtonDefaults.buttonColors(
            containerColor = LTKButtonBrandColors.primaryContainer,
            contentColor = TextColors.inverse,
            disabledContainerColor = RunwayColors.baseGreyBlue50,
            disabledContentColor = TextColors.onDisabled,
        )

        // Disabled content keeps the same color as enabled here; only the container changes to the
        // weak color.
        LTKButtonStyle.PrimaryInverse -> ButtonDefaults.buttonColors(
            containerColor = TextColors.inverse,
            contentColor = TextColors.stronger,
            disabledContainerColor = TextColors.weak,
            disabledContentColor = TextColors.stronger,
        )

        LTKButtonStyle.BrandBlue -> ButtonDefaults.buttonColors(
            containerColor = Interactive.surfaceStrong,
            contentColor = Interactive.onSurfaceStrong,
            disabledContainerColor = RunwayColors.baseGreyBlue50,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.BrandBlueLight -> ButtonDefaults.buttonColors(
            containerColor = Interactive.surface,
            contentColor = Interactive.onSurface,
            disabledContainerColor = RunwayColors.baseGreyBlue50,
            disabledContentColor = TextColors.onDisabled,
        )

        // Unlike the other outlined styles, Secondary fills its container with the default surface
        // color and becomes transparent only when disabled.
        LTKButtonStyle.Secondary -> ButtonDefaults.outlinedButtonColors(
            containerColor = Surface.default,
            contentColor = TextColors.stronger,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.SecondaryInverse -> ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = TextColors.inverse,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.weak,
        )

        LTKButtonStyle.Tertiary -> ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = TextColors.Link.default,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.Text -> ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = TextColors.Link.default,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.Destructive -> ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = System.red500,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.NeutralStrong -> ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = TextColors.stronger,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )

        LTKButtonStyle.NeutralWeak -> ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = TextColors.weak,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = TextColors.onDisabled,
        )
    }
}

/**
 * Horizontal padding grows by 4dp per step, from 12 to 24. Vertical padding goes 4, 8, 12 and then
 * 14, so Large adds only 2dp over Medium.
 */
fun LTKButtonSize.toContentPadding(): PaddingValues {
    return when (this) {
        LTKButtonSize.XSmall -> PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        LTKButtonSize.Small -> PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        LTKButtonSize.Medium -> PaddingValues(horizontal = 20.dp, vertical = 12.dp)
        LTKButtonSize.Large -> PaddingValues(horizontal = 24.dp, vertical = 14.dp)
    }
}

/**
 * Four sizes share two text styles: XSmall and Small use caption1, and Medium and Large use
 * buttonText. Within each pair, only padding and the size's own min height, icon size and corner
 * radius differ.
 */
fun LTKButtonSize.toTextStyle(): TextStyle {
    return when (this) {
        LTKButtonSize.XSmall -> RunwayTypography.caption1
        LTKButtonSize.Small -> RunwayTypography.caption1
        LTKButtonSize.Medium -> RunwayTypography.buttonText
        LTKButtonSize.Large -> RunwayTypography.buttonText
    }
}
