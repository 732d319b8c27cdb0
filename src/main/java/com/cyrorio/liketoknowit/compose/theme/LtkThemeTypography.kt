/*
 * Sets up typography for the theme: a default Material 3 Typography, an LtkTheme object that
 * gathers colours, typography, shapes and app styles, scales of text and title sizes, and helpers
 * that merge one attribute into a TextStyle. Only extendedColors reads a composition local. Styles
 * such as body4 and AppTypography are built by merging a size into a base style.
 */
package com.cyrorio.liketoknowit.compose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Material 3 text styles of the app's theme; screens start from one of these and merge the app's
 * font family, size and colour on top.
 */
val LtkThemeTypography = Typography()

/**
 * The theme's values as one object, next to the LtkTheme composable.
 */
object LtkTheme {
    /**
     * The color scheme provided by the nearest LtkTheme, so this only works inside a composable.
     */
    val extendedColors: ColorScheme
        @Composable get() = LocalExtendedColors.current

    // These are plain references, not composition locals, so every caller gets the same typography
    // and shapes whatever surrounds it.
    val extendedTypography: Typography = LtkThemeTypography

    val extendedShapes: Shapes = LtkThemeShapes

    /** The app's own text styles, next to the Material ones. */
    val typography: LtkTextStyles = LtkTextStyles

    /** Named colours of the app's surfaces. */
    val colors: LtkNamedColors = LtkNamedColors
}

/** Named colours of the app's surfaces. */
object LtkNamedColors {
    /** Background of modal screens and sheets. */
    val modalBGColor: Color get() = surface_bg_default
}

/**
 * The app's text styles by family: [defaultTextStyle] holds the body styles in the app font.
 */
object LtkTextStyles {
    val defaultTextStyle: LtkBodyTextStyles = LtkBodyTextStyles
}

/**
 * Body text in the app font; body4 is the small size of badges and captions.
 */
object LtkBodyTextStyles {
    /**
     * As a getter, it builds a new style on each read: defaultTextStyle's family and colour, with
     * the 14 sp size replaced by 10 sp.
     */
    val body4: TextStyle get() = defaultTextStyle().mergeFontSize(tinyTextSize)
}

// ---- Text sizes, smallest to largest ----
val tinyTextSize: TextUnit = 10.sp
val verySmallTextSize: TextUnit = 11.sp
val smallTextSize: TextUnit = 12.sp
val editTextSize: TextUnit = 13.sp
/**
 * This is the base size of defaultTextStyle, and through it of every style derived from that.
 */
val defaultTextSize: TextUnit = 14.sp
val mediumTextSize: TextUnit = 15.sp
val largeTextSize: TextUnit = 16.sp

// ---- Title sizes, smallest to largest ----
val defaultTitleSize: TextUnit = 18.sp
val largeTitleSize: TextUnit = 20.sp
val largerTitleSize: TextUnit = 24.sp
val extraLargeTitleSize: TextUnit = 28.sp
val veryLargeTitleSize: TextUnit = 32.sp
val hugeTitleSize: TextUnit = 40.sp
val massiveTitleSize: TextUnit = 48.sp

// ---- Merging one attribute into a style; unspecified values keep the style's own ----
fun TextStyle.mergeColor(color: Color): TextStyle = merge(TextStyle(color = color))

/**
 * merge returns a new style and leaves the receiver unchanged. A 14 sp style merged with 16 sp
 * gives a 16 sp copy, while passing TextUnit.Unspecified, or null to the other helpers, keeps the
 * original value.
 */
fun TextStyle.mergeFontSize(fontSize: TextUnit): TextStyle = merge(TextStyle(fontSize = fontSize))

fun TextStyle.mergeFontFamily(fontFamily: FontFamily?): TextStyle = merge(TextStyle(fontFamily = fontFamily))

fun TextStyle.mergeFontWeight(fontWeight: FontWeight?): TextStyle = merge(TextStyle(fontWeight = fontWeight))

fun TextStyle.mergeFontStyle(fontStyle: FontStyle?): TextStyle = merge(TextStyle(fontStyle = fontStyle))

fun TextStyle.mergeTextAlign(textAlign: TextAlign): TextStyle = merge(TextStyle(textAlign = textAlign))

fun TextStyle.mergeLetterSpacing(letterSpacing: TextUnit): TextStyle = merge(TextStyle(letterSpacing = letterSpacing))

// The same merges called with the style as first argument.
@JvmName("mergeColorOf")
fun mergeColor(style: TextStyle, color: Color): TextStyle = style.mergeColor(color)

/**
 * Each JvmName keeps a function from clashing with its extension twin. The extension's receiver
 * becomes the first parameter, so both would have the same static JVM signature.
 */
@JvmName("mergeFontSizeOf")
fun mergeFontSize(style: TextStyle, fontSize: TextUnit): TextStyle = style.mergeFontSize(fontSize)

@JvmName("mergeFontFamilyOf")
fun mergeFontFamily(style: TextStyle, fontFamily: FontFamily?): TextStyle = style.mergeFontFamily(fontFamily)

@JvmName("mergeFontWeightOf")
fun mergeFontWeight(style: TextStyle, fontWeight: FontWeight?): TextStyle = style.mergeFontWeight(fontWeight)

@JvmName("mergeTextAlignOf")
fun mergeTextAlign(style: TextStyle, textAlign: TextAlign): TextStyle = style.mergeTextAlign(textAlign)

@JvmName("mergeLetterSpacingOf")
fun mergeLetterSpacing(style: TextStyle, letterSpacing: TextUnit): TextStyle = style.mergeLetterSpacing(letterSpacing)

/**
 * Older named styles, kept on the Material defaults with the sizes above.
 */
object AppTypography {
    // These styles are computed once, on first use of AppTypography, from the default Material
    // styles. Only the size changes, so family, weight and line height stay Material's own; body1,
    // for example, keeps bodyLarge's line height at 14 sp.
    val h5: TextStyle = LtkThemeTypography.titleLarge.mergeFontSize(largeTitleSize)
    val h7: TextStyle = LtkThemeTypography.titleSmall.mergeFontSize(largeTextSize)
    val body1: TextStyle = LtkThemeTypography.bodyLarge.mergeFontSize(defaultTextSize)
    val tinyText: TextStyle = LtkThemeTypography.labelSmall.mergeFontSize(tinyTextSize)
}
