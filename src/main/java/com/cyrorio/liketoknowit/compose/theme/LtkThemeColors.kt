/*
 * Defines the app's colors in three layers: hex string constants, a Material 3 ColorScheme whose
 * roles are filled from Runway foundation tokens, and Compose Color values. getColor turns hex
 * strings, with or without a leading '#', into Compose Colors through Android's Color.parseColor,
 * and falls back to TextColors.stronger on null. Most roles in the scheme are
 * RunwayColors.baseWhite or TextColors.stronger; System.red500 fills the on-error roles and
 * baseGreyBlue50 fills surfaceDim. Deprecated aliases map old names to Runway tokens, so existing
 * callers still compile, with a warning. Non-const values are top-level properties, created once
 * when the file's class first initializes.
 */
package com.cyrorio.liketoknowit.compose.theme

import android.graphics.Color as AndroidColor
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.Surface
import com.galnerel.runway.foundations.TextColors
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

// ---- Hex color constants ----
const val color_text_near_default = "#323232"
/**
 * Declared val rather than const val, unlike the strings around it, so it is not a compile-time
 * constant and can't be used in annotation arguments or other const initializers.
 */
val runway_foundations_semantic_general_text_color_text_strongest = "#000000"
const val size_chart_color = "#0469E0"
// Gray scale
const val color_gray_lightest = "#F0F0F0"
const val color_gray_lighter = "#808080"
const val color_gray_lighterer = "#c0c0c0"
const val color_gray = "#777777"
const val color_gray_dark = "#636363"
const val color_gray_darker = "#525252"
const val color_gray_darkest = "#404040"

/**
 * Eight-digit values such as this follow Android's #AARRGGBB form, where the first pair is alpha;
 * six-digit values parse as fully opaque.
 */
const val color_light_gray_with_alpha = "#44808080"
const val color_dark_gray_with_alpha = "#66010000"

const val color_text_matching_brands = "#2F3242"

// Black/whites
const val color_white: String = "#ffffff"
const val color_black: String = "#000000"
// Translucent black
const val color_black_with_alpha: String = "#95000000"
const val color_coach_mark_overlay = "#b0bfbfbf"

// Greens
const val color_green_background: String = "#71A1A6"
const val color_green_text: String = "#386D73"
const val color_green_light_background: String = "#E3F4F7"
const val color_gift_guide_empty_product_background: String = "#D7F0F0"
/**
 * Holds the same hex as color_gift_guide_empty_product_background, but the two are separate
 * constants, so editing one leaves the other unchanged.
 */
const val color_gift_guide_footer_background: String = "#D7F0F0"
const val color_green_pill_background: String = "#DFECF0"

// Grayed-out reds
const val color_grayed_out_coral_red: String = "#EFBCC2"
// Coral reds/pinks
const val color_coral_red: String = "#E5575F"
const val color_coral_red_text: String = "#CC474F"
const val color_coral_red_control: String = "#EA4B44"

// Blues
const val color_text_link_lighter: String = "#7A99E0"
const val color_text_link: String = "#526FBA"
const val color_text_link_light: String = "#43B9D3"

// Brown backgrounds
const val color_brown_background: String = "#EBE8E3"
const val color_consumer_cta: String = "#EBE6E0"
// Red backgrounds
const val color_background_red_light: String = "#FAE3E4"
const val color_background_red_dark: String = "#4D3B3D"


const val color_success_green: String = "#26BD7E"

const val button_disabled_gray: String = "#E6E6E6"
const val button_text_disabled_gray: String = "#A1A1A1"

// buttons
const val button_background_blue: String = "#217CB2"
const val button_background_blue_disabled: String = "#E3F5FE"

const val color_facebook_color: String = "#4A66AC"

const val color_active_gray: String = "#767676"
const val color_disabled_gray: String = "#9E9E9E"
const val color_coach_mark_background: String = "#566E73"
const val color_text_default: String = "#222222"


const val color_text_disabled: String = "#C0C0C0"
/**
 * Initialized from color_gray_lightest at compile time, so editing that constant also changes the
 * hint color; callers compiled against this const get the value inlined.
 */
const val color_text_hint: String = color_gray_lightest
const val color_text_brand_name: String = "#1A1B23"

const val color_product_border: String = "#EBEBEB"
const val color_chip_background_gray: String = "#333333"
const val color_products_count: String = "#5E6278"
const val color_outline: String = "#E5E5E5"

const val color_product_details_sale_text_color: String = "#CE4646"
const val color_product_in_stock_text_color: String = "#2D3C3F"
const val color_pdp_out_of_stock_text_color: String = "#664800"

// @formatter:off
/**
 * Material 3 color scheme built from Runway foundation tokens.
 */
val LtkThemeColors = ColorScheme(
    primary = RunwayColors.baseWhite,
    onPrimary = TextColors.stronger,
    primaryContainer = RunwayColors.baseWhite,
    onPrimaryContainer = TextColors.stronger,
    inversePrimary = RunwayColors.baseWhite,
    secondary = RunwayColors.baseWhite,
    onSecondary = TextColors.stronger,
    secondaryContainer = RunwayColors.baseWhite,
    onSecondaryContainer = TextColors.stronger,
    tertiary = RunwayColors.baseWhite,
    onTertiary = TextColors.stronger,
    tertiaryContainer = RunwayColors.baseWhite,
    onTertiaryContainer = TextColors.stronger,
    background = RunwayColors.baseWhite,
    onBackground = TextColors.stronger,
    surface = RunwayColors.baseWhite,
    onSurface = TextColors.stronger,
    surfaceVariant = RunwayColors.baseWhite,
    onSurfaceVariant = TextColors.stronger,
    surfaceTint = RunwayColors.baseWhite,
    inverseSurface = TextColors.stronger,
    inverseOnSurface = RunwayColors.baseWhite,
    error = RunwayColors.baseWhite,
    onError = com.galnerel.runway.foundations.System.red500,
    errorContainer = RunwayColors.baseWhite,
    onErrorContainer = com.galnerel.runway.foundations.System.red500,
    outline = TextColors.stronger,
    outlineVariant = TextColors.stronger,
    scrim = TextColors.stronger,
    surfaceBright = RunwayColors.baseWhite,
    surfaceDim = RunwayColors.baseGreyBlue50,
    surfaceContainer = RunwayColors.baseWhite,
    surfaceContainerHigh = RunwayColors.baseWhite,
    surfaceContainerHighest = RunwayColors.baseWhite,
    surfaceContainerLow = RunwayColors.baseWhite,
    surfaceContainerLowest = RunwayColors.baseWhite,
)
// @formatter:on

/**
 * Alias of [LtkThemeColors].
 */
val extendedThemeColors = LtkThemeColors

// Produces a Color instance from the given string, or from the default color if the string is null.
fun getColor(colorString: String?): Color {
    // A non-null input is first normalized and then parsed, so the result's alpha comes from the
    // string when it has eight hex digits and is opaque otherwise.
    return if (colorString != null) {
        // Removes one leading '#', so "F0F0F0" and "#F0F0F0" both become "F0F0F0"; the substring
        // runs from index 1 to the full length, keeping everything after the prefix.
        val hexColor = if (colorString.startsWith("#")) colorString.substring(startIndex = 1, endIndex = colorString.length) else colorString
        // The '#' is added back because parseColor needs it for hex input. For example,
        // getColor("386D73") parses "#386D73" into an ARGB Int, which Compose's Color(Int) takes
        // as is. Because the '#' is always added, color names that parseColor would otherwise
        // accept, such as "red", fail here. Any rejected string throws IllegalArgumentException.
        Color(AndroidColor.parseColor("#$hexColor"))
    } else {
        // Null never reaches parseColor, so a missing color renders as the strong text color
        // instead of throwing.
        TextColors.stronger
    }
}


// ---- Deprecated aliases of Runway foundation tokens ----

@Deprecated(
    message = "Use TextColors.stronger — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.stronger"),
    level = DeprecationLevel.WARNING,
)
/**
 * The WARNING level keeps uses compiling, and the IDE quick-fix swaps in the ReplaceWith
 * expression. This alias, and each token alias down to paidLinksColor_Rs, is assigned straight
 * from the token its message names.
 */
val colorDark_Rs = TextColors.stronger

@Deprecated(
    message = "Use RunwayColors.creator.teal700 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.creator.teal700"),
    level = DeprecationLevel.WARNING,
)
val colorFollowButton_Green_Rs = RunwayColors.creator.teal700

@Deprecated(
    message = "Use RunwayColors.creator.teal50 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.creator.teal50"),
    level = DeprecationLevel.WARNING,
)
val colorFollowButton_Inverse_Rs = RunwayColors.creator.teal50

@Deprecated(
    message = "Use TextColors.weak — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.weak"),
    level = DeprecationLevel.WARNING,
)
val colorGrey_Rs = TextColors.weak

@Deprecated(
    message = "Use RunwayColors.baseGrey500 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseGrey500"),
    level = DeprecationLevel.WARNING,
)
val colorImage_Background_Disabled_Rs = RunwayColors.baseGrey500

@Deprecated(
    message = "Use RunwayColors.app.lightGrayAlpha — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.app.lightGrayAlpha"),
    level = DeprecationLevel.WARNING,
)
val colorImage_Background_Light_Gray_Alpha_Rs = RunwayColors.app.lightGrayAlpha

@Deprecated(
    message = "Use RunwayColors.creator.teal50 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.creator.teal50"),
    level = DeprecationLevel.WARNING,
)
/**
 * Same value as colorFollowButton_Inverse_Rs, since both are read from
 * RunwayColors.creator.teal50.
 */
val colorImage_Green_Background_Light_Rs = RunwayColors.creator.teal50

@Deprecated(
    message = "Use RunwayColors.creator.teal400 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.creator.teal400"),
    level = DeprecationLevel.WARNING,
)
val colorImage_Green_Background_Rs = RunwayColors.creator.teal400

@Deprecated(
    message = "Use RunwayColors.baseWhite — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseWhite"),
    level = DeprecationLevel.WARNING,
)
val colorInverse_Rs = RunwayColors.baseWhite

@Deprecated(
    message = "Use RunwayColors.baseGreyBlue50 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseGreyBlue50"),
    level = DeprecationLevel.WARNING,
)
val colorLightestGray_Rs = RunwayColors.baseGreyBlue50

@Deprecated(
    message = "Use RunwayColors.baseGreyBlue100 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseGreyBlue100"),
    level = DeprecationLevel.WARNING,
)
val colorProductBorder_Rs = RunwayColors.baseGreyBlue100

@Deprecated(
    message = "Use System.red500 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("System.red500"),
    level = DeprecationLevel.WARNING,
)
/**
 * Written fully qualified, as in the ColorScheme, because this file imports no System from the
 * foundations package.
 */
val colorProduct_Detail_Sale_Color_Rs = com.galnerel.runway.foundations.System.red500

@Deprecated(
    message = "Use Borders.weak — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("Borders.weak"),
    level = DeprecationLevel.WARNING,
)
val colorSearchBorder_Rs = Borders.weak

@Deprecated(
    message = "Use TextColors.stronger — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.stronger"),
    level = DeprecationLevel.WARNING,
)
val colorText_Default_Rs = TextColors.stronger

@Deprecated(
    message = "Use RunwayColors.creator.teal700 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.creator.teal700"),
    level = DeprecationLevel.WARNING,
)
val colorText_Green_Rs = RunwayColors.creator.teal700

@Deprecated(
    message = "Use RunwayColors.baseGreyBlue50 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseGreyBlue50"),
    level = DeprecationLevel.WARNING,
)
val colorText_Lightest_Rs = RunwayColors.baseGreyBlue50

@Deprecated(
    message = "Use RunwayColors.baseWhite — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseWhite"),
    level = DeprecationLevel.WARNING,
)
val colorWhite_Rs = RunwayColors.baseWhite

@Deprecated(
    message = "Use TextColors.Link.default — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.Link.default"),
    level = DeprecationLevel.WARNING,
)
/**
 * Has no _Rs suffix, but it is still a direct alias of the link text token.
 */
val buttons_text_text_default = TextColors.Link.default

@Deprecated(
    message = "Use TextColors.stronger — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.stronger"),
    level = DeprecationLevel.WARNING,
)
val tabPillTextUnSelected_Rs = TextColors.stronger

@Deprecated(
    message = "Use TextColors.strongest — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.strongest"),
    level = DeprecationLevel.WARNING,
)
val text_color_standard_text_strong = TextColors.strongest

@Deprecated(
    message = "Use Surface.default — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("Surface.default"),
    level = DeprecationLevel.WARNING,
)
val surface_bg_default = Surface.default

@Deprecated(
    message = "Use RunwayColors.uiGrey300 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.uiGrey300"),
    level = DeprecationLevel.WARNING,
)
val paidLinksColor_Rs = RunwayColors.uiGrey300

@Deprecated(
    message = "Use RunwayColors.baseGreyBlue50 — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("RunwayColors.baseGreyBlue50"),
    level = DeprecationLevel.WARNING,
)
/**
 * Unlike the aliases above, it is parsed by getColor from a hex literal rather than read from the
 * token its message names.
 */
val color_gray_lightestC = getColor("F0F0F0")

// ---- Product colors ----

val color_gray_search_bg_brand = getColor("#EEEFF2")

/**
 * Each value in this group is parsed once, while the file's class initializes. If a literal were
 * rejected, the exception would surface as an initialization error on first access to any
 * non-const top-level value in this file, not only this one.
 */
val color_gray_close_search_bg_brand = getColor("#767B94")

val color_gray_search_border = getColor("#CCCCCC")

/**
 * Literals here mix forms with and without '#'; getColor strips and re-adds the prefix, so the
 * form doesn't change the result.
 */
val color_green_follow_button = getColor("2A616A")

val color_green_cart_circle_toast = getColor("#0F4B32")

/**
 * Read from AccentColorStates rather than parsed, so it holds whatever value that object gives at
 * initialization.
 */
val color_coral_redC = AccentColorStates.secondaryRed

val color_sale_orange_background = getColor("C45500")

val color_green_cart_background_toast = getColor("#51CA98")

val color_gray_button_backgroundC = getColor("F0F0F0")

val bg_pdp_out_of_stock = getColor("FED983")

val color_green_light_backgroundC = getColor("E3F4F7")
/**
 * Parses the same hex as the color_text_green constant but from its own literal, so the two only
 * stay equal if both are edited together.
 */
val color_text_greenC = getColor("386D73")

@Deprecated(
    message = "Use TextColors.stronger — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.stronger"),
    level = DeprecationLevel.WARNING,
)
/**
 * Parses the same hex as the color_text_default constant; the quick-fix replaces it with
 * TextColors.stronger, a separate value read from Runway.
 */
val color_text_defaultC = getColor("222222")

@Deprecated(
    message = "Use TextColors.weak — see ANDROID-1473 §Phase 1 plan.",
    replaceWith = ReplaceWith("TextColors.weak"),
    level = DeprecationLevel.WARNING,
)
/**
 * Built by getColor, so its value comes from this literal, while its replacement, TextColors.weak,
 * is read from Runway.
 */
val color_grey = getColor("#757575")
