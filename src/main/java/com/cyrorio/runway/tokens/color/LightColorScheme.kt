/*
 * Defines the light-theme color scheme as one top-level RunwayColors value built only from
 * PrimitiveColors entries, which the imports rename to capitalized aliases. The value nests
 * per-role groups such as primary, secondary, destructive, brand, text, icon, border, surface,
 * interactive, accent and system, and each group is a constructor call that takes only colors.
 * Nothing is computed at runtime: the whole tree is built once, when the file's top-level
 * properties are initialized, and every reader of RunwayLightColors shares it. If a group class
 * gains a constructor parameter with no default, each of its calls below needs a matching
 * argument.
 */
package com.cyrorio.runway.tokens.color

import com.cyrorio.runway.tokens.color.PrimitiveColors.black as Black
import com.cyrorio.runway.tokens.color.PrimitiveColors.blue200 as Blue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.blue50 as Blue50
import com.cyrorio.runway.tokens.color.PrimitiveColors.blue500 as Blue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.blue600 as Blue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.blue700 as Blue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue100 as BrandBlue100
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue200 as BrandBlue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue300 as BrandBlue300
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue500 as BrandBlue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue600 as BrandBlue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue700 as BrandBlue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandBlue800 as BrandBlue800
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen100 as BrandGreen100
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen200 as BrandGreen200
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen300 as BrandGreen300
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen500 as BrandGreen500
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen600 as BrandGreen600
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen700 as BrandGreen700
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandGreen800 as BrandGreen800
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal100 as BrandTeal100
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal200 as BrandTeal200
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal300 as BrandTeal300
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal500 as BrandTeal500
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal600 as BrandTeal600
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal700 as BrandTeal700
import com.cyrorio.runway.tokens.color.PrimitiveColors.brandTeal800 as BrandTeal800
import com.cyrorio.runway.tokens.color.PrimitiveColors.green100 as Green100
import com.cyrorio.runway.tokens.color.PrimitiveColors.green300 as Green300
import com.cyrorio.runway.tokens.color.PrimitiveColors.green500 as Green500
import com.cyrorio.runway.tokens.color.PrimitiveColors.green600 as Green600
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey100 as Grey100
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey200 as Grey200
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey300 as Grey300
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey400 as Grey400
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey600 as Grey600
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey700 as Grey700
import com.cyrorio.runway.tokens.color.PrimitiveColors.grey800 as Grey800
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue10 as GreyBlue10
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue100 as GreyBlue100
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue200 as GreyBlue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue300 as GreyBlue300
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue400 as GreyBlue400
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue50 as GreyBlue50
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue500 as GreyBlue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue600 as GreyBlue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue700 as GreyBlue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.greyBlue800 as GreyBlue800
import com.cyrorio.runway.tokens.color.PrimitiveColors.magenta200 as Magenta200
import com.cyrorio.runway.tokens.color.PrimitiveColors.magenta50 as Magenta50
import com.cyrorio.runway.tokens.color.PrimitiveColors.magenta600 as Magenta600
import com.cyrorio.runway.tokens.color.PrimitiveColors.orange200 as Orange200
import com.cyrorio.runway.tokens.color.PrimitiveColors.orange50 as Orange50
import com.cyrorio.runway.tokens.color.PrimitiveColors.orange600 as Orange600
import com.cyrorio.runway.tokens.color.PrimitiveColors.purple200 as Purple200
import com.cyrorio.runway.tokens.color.PrimitiveColors.purple50 as Purple50
import com.cyrorio.runway.tokens.color.PrimitiveColors.purple600 as Purple600
import com.cyrorio.runway.tokens.color.PrimitiveColors.red100 as Red100
import com.cyrorio.runway.tokens.color.PrimitiveColors.red200 as Red200
import com.cyrorio.runway.tokens.color.PrimitiveColors.red300 as Red300
import com.cyrorio.runway.tokens.color.PrimitiveColors.red500 as Red500
import com.cyrorio.runway.tokens.color.PrimitiveColors.red600 as Red600
import com.cyrorio.runway.tokens.color.PrimitiveColors.red700 as Red700
import com.cyrorio.runway.tokens.color.PrimitiveColors.red800 as Red800
import com.cyrorio.runway.tokens.color.PrimitiveColors.transparent as Transparent
import com.cyrorio.runway.tokens.color.PrimitiveColors.white as White
import com.cyrorio.runway.tokens.color.PrimitiveColors.yellow100 as Yellow100
import com.cyrorio.runway.tokens.color.PrimitiveColors.yellow300 as Yellow300
import com.cyrorio.runway.tokens.color.PrimitiveColors.yellow500 as Yellow500
import com.cyrorio.runway.tokens.color.PrimitiveColors.yellow600 as Yellow600

/**
 * Destructive and each brand variant use one shade ladder for their hue: text is 500, hover 700,
 * pressed 800 and selected 600, and their surfaces are hover 200, pressed 300 and selected 100.
 * Primary uses Grey shades and secondary uses GreyBlue shades, with the same 200/300/100 surface
 * steps. All of these groups keep surface Transparent, surfaceInverse Black, textInverse White and
 * icon Grey400. Text and icon share the values of their first ten roles. In each system state the
 * last argument is positional, and Kotlin accepts this only while every named argument before it
 * stays in its declared position.
 */
public val RunwayLightColors: RunwayColors =
    RunwayColors(
        primary =
            RunwayPrimaryColors(
                text = Black,
                textInverse = White,
                textHover = Grey700,
                textPressed = Grey800,
                textSelected = Grey600,
                surface = Transparent,
                surfaceInverse = Black,
                surfaceHover = Grey200,
                surfacePressed = Grey300,
                surfaceSelected = Grey100,
                icon = Grey400,
            ),
        secondary =
            RunwaySecondaryColors(
                text = GreyBlue800,
                textInverse = White,
                textHover = GreyBlue600,
                textPressed = GreyBlue700,
                textSelected = GreyBlue500,
                surface = Transparent,
                surfaceInverse = Black,
                surfaceHover = GreyBlue200,
                surfacePressed = GreyBlue300,
                surfaceSelected = GreyBlue100,
                icon = Grey400,
            ),
        destructive =
            RunwayDestructiveColors(
                text = Red500,
                textInverse = White,
                textHover = Red700,
                textPressed = Red800,
                textSelected = Red600,
                surface = Transparent,
                surfaceInverse = Black,
                surfaceHover = Red200,
                surfacePressed = Red300,
                surfaceSelected = Red100,
                icon = Grey400,
            ),
        brand =
            RunwayEmphasisColors(
                green =
                    RunwayEmphasisVariantColors(
                        text = BrandGreen500,
                        textInverse = White,
                        textHover = BrandGreen700,
                        textPressed = BrandGreen800,
                        textSelected = BrandGreen600,
                        surface = Transparent,
                        surfaceInverse = Black,
                        surfaceHover = BrandGreen200,
                        surfacePressed = BrandGreen300,
                        surfaceSelected = BrandGreen100,
                        icon = Grey400,
                    ),
                teal =
                    RunwayEmphasisVariantColors(
                        text = BrandTeal500,
                        textInverse = White,
                        textHover = BrandTeal700,
                        textPressed = BrandTeal800,
                        textSelected = BrandTeal600,
                        surface = Transparent,
                        surfaceInverse = Black,
                        surfaceHover = BrandTeal200,
                        surfacePressed = BrandTeal300,
                        surfaceSelected = BrandTeal100,
                        icon = Grey400,
                    ),
                blue =
                    RunwayEmphasisVariantColors(
                        text = BrandBlue500,
                        textInverse = White,
                        textHover = BrandBlue700,
                        textPressed = BrandBlue800,
                        textSelected = BrandBlue600,
                        surface = Transparent,
                        surfaceInverse = Black,
                        surfaceHover = BrandBlue200,
                        surfacePressed = BrandBlue300,
                        surfaceSelected = BrandBlue100,
                        icon = Grey400,
                    ),
            ),
        text =
            RunwayTextColors(
                disabled = GreyBlue200,
                placeholder = GreyBlue300,
                secondary = GreyBlue400,
                tertiary = GreyBlue500,
                brand = GreyBlue600,
                hyperlink = GreyBlue700,
                visited = GreyBlue800,
                primary = Black,
                onPrimary = White,
                overlay = Grey400,
                focus = Blue500,
                error = Blue700,
                success = Purple600,
            ),
        icon =
            RunwayIconColors(
                disabled = GreyBlue200,
                placeholder = GreyBlue300,
                secondary = GreyBlue400,
                tertiary = GreyBlue500,
                brand = GreyBlue600,
                hyperlink = GreyBlue700,
                visited = GreyBlue800,
                primary = Black,
                onPrimary = White,
                overlay = Grey400,
            ),
        border =
            RunwayBorderColors(
                disabled = GreyBlue50,
                placeholder = GreyBlue100,
                secondary = GreyBlue200,
                tertiary = GreyBlue400,
                brand = GreyBlue600,
                hyperlink = GreyBlue700,
                visited = GreyBlue800,
                primary = White,
                onPrimary = Grey400,
                overlay = GreyBlue800,
            ),
        surface =
            RunwaySurfaceColors(
                disabled = White,
                placeholder = GreyBlue10,
                secondary = GreyBlue50,
                tertiary = GreyBlue100,
                brand = GreyBlue200,
                hyperlink = GreyBlue600,
                visited = GreyBlue700,
                hover = GreyBlue800,
                focus = Black,
                pressed = Grey400,
            ),
        interactive =
            RunwayInteractiveColors(
                neutral =
                    RunwayInteractiveNeutralColors(
                        muted = GreyBlue50,
                        standard = GreyBlue100,
                        raised = GreyBlue200,
                        hover = GreyBlue50,
                        selected = GreyBlue500,
                        visited = GreyBlue800,
                        focus = GreyBlue100,
                    ),
                selected =
                    RunwayInteractiveSelectedColors(
                        brand = GreyBlue200,
                        hyperlink = GreyBlue300,
                        presetHighlight = GreyBlue400,
                        categorySelected = GreyBlue200,
                        tab = GreyBlue800,
                        socialCta = GreyBlue300,
                        date = White,
                        positive = GreyBlue100,
                        negative = GreyBlue200,
                        neutral = GreyBlue50,
                    ),
            ),
        accent =
            RunwayAccentColors(
                magenta =
                    RunwayAccentVariantColors(
                        surface = Magenta50,
                        onSurface = Magenta600,
                        border = Magenta200,
                        surfaceStrong = Magenta600,
                        onSurfaceStrong = White,
                    ),
                orange =
                    RunwayAccentVariantColors(
                        surface = Orange50,
                        onSurface = Orange600,
                        border = Orange200,
                        surfaceStrong = Orange600,
                        onSurfaceStrong = White,
                    ),
                purple =
                    RunwayAccentVariantColors(
                        surface = Purple50,
                        onSurface = Purple600,
                        border = Purple200,
                        surfaceStrong = Purple600,
                        onSurfaceStrong = White,
                    ),
                blue =
                    RunwayAccentVariantColors(
                        surface = Blue50,
                        onSurface = Blue600,
                        border = Blue200,
                        surfaceStrong = Blue600,
                        onSurfaceStrong = White,
                    ),
            ),
        system =
            RunwaySystemColors(
                warning =
                    RunwaySystemStateColors(
                        surface = Yellow100,
                        onSurface = GreyBlue800,
                        border = Yellow600,
                        surfaceStrong = Yellow300,
                        onSurfaceStrong = Yellow500,
                        icon = GreyBlue800,
                        Yellow600,
                    ),
                success =
                    RunwaySystemStateColors(
                        surface = Green100,
                        onSurface = GreyBlue800,
                        border = Green600,
                        surfaceStrong = Green300,
                        onSurfaceStrong = Green500,
                        icon = GreyBlue800,
                        Green600,
                    ),
                danger =
                    RunwaySystemStateColors(
                        surface = Red100,
                        onSurface = GreyBlue800,
                        border = Red600,
                        surfaceStrong = Red300,
                        onSurfaceStrong = Red500,
                        icon = White,
                        Red600,
                    ),
                neutral =
                    RunwaySystemStateColors(
                        surface = GreyBlue100,
                        onSurface = GreyBlue800,
                        border = GreyBlue600,
                        surfaceStrong = GreyBlue200,
                        onSurfaceStrong = GreyBlue500,
                        icon = White,
                        GreyBlue600,
                    ),
            ),
    )
