/*
 * Collects the theme's colour tokens: plain aliases of the _Rs colours, an accent colour, and
 * per-state sets built on Runway's TextColors, RunwayColors, Borders and Secondary. ButtonStates
 * gives each ButtonStatesStates value one colour, and the primary button fills one set for its
 * fill and one for its content. The follow objects hold fill and content colours for following
 * (active) and not following (inactive).
 */
package com.cyrorio.liketoknowit.compose.theme

import androidx.compose.ui.graphics.Color
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.Secondary
import com.galnerel.runway.foundations.TextColors

// ---- Colors read under their names without the _Rs suffix; each is the _Rs value ----
val colorDark = colorDark_Rs
val colorGrey = colorGrey_Rs
val colorInverse = colorInverse_Rs
val colorWhite = colorWhite_Rs
val colorLightestGray = colorLightestGray_Rs
val colorProductBorder = colorProductBorder_Rs
val colorProduct_Detail_Sale_Color = colorProduct_Detail_Sale_Color_Rs
val colorImage_Background_Disabled = colorImage_Background_Disabled_Rs
val colorSearchBorder = colorSearchBorder_Rs
val colorText_Default = colorText_Default_Rs
val tabPillTextUnSelected = tabPillTextUnSelected_Rs
val paidLinksColor = paidLinksColor_Rs

/** Tint of the profile menu icon in the search bars. */
fun profileMenuIconTintColor(): Color = TextColors.stronger

object AccentColorStates {
    /**
     * The coral red is looked up once, when AccentColorStates is first accessed.
     */
    val secondaryRed = getColor(color_coral_red)
}

/** The states a themed button can be in. */
enum class ButtonStatesStates { default, hover, active, inactive }

/** One color per button state. */
open class ButtonStates(
    val default: Color,
    val hover: Color,
    val active: Color,
    val inactive: Color,
)

/** Fill of a primary button: dark, greyed out while inactive. */
object ButtonColorStates : ButtonStates(
    default = TextColors.stronger,
    hover = TextColors.strong,
    active = TextColors.strongest,
    inactive = getColor(button_disabled_gray),
)

/** Text and icons on a primary button. */
object ContentColorStates : ButtonStates(
    default = RunwayColors.baseWhite,
    hover = RunwayColors.baseWhite,
    active = RunwayColors.baseWhite,
    inactive = getColor(button_text_disabled_gray),
)

/** Border of the white quaternary button. */
object ButtonQuaternary {
    val inactive = Borders.weak
}

/** Follow button: active while following (light, green text), inactive as the green call to follow. */
object FollowButtonStates {
    /**
     * The colours swap between states. Following shows a light fill with green content, and not
     * following a green fill with white content, so contentActive equals inactive.
     */
    val active = colorFollowButton_Inverse_Rs
    val inactive = colorFollowButton_Green_Rs
    val contentActive = colorFollowButton_Green_Rs
    val contentInactive = RunwayColors.baseWhite
}

/** Follow button in a toolbar: light grey while following, dark as the call to follow. */
object FollowButtonToolbarStates {
    /**
     * The toolbar variant swaps the same way: following shows dark text on grey, and not following
     * shows white on dark.
     */
    val active = Secondary.surfaceStrong
    val inactive = TextColors.stronger
    val contentActive = TextColors.stronger
    val contentInactive = RunwayColors.baseWhite
}
