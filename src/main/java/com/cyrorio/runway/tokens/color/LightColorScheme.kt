package com.cyrorio.runway.tokens.color

import com.cyrorio.runway.tokens.color.PrimitiveColors.Black
import com.cyrorio.runway.tokens.color.PrimitiveColors.Blue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Blue50
import com.cyrorio.runway.tokens.color.PrimitiveColors.Blue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.Blue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Blue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue100
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue300
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandBlue800
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen100
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen200
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen300
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen500
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen600
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen700
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandGreen800
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal100
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal200
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal300
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal500
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal600
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal700
import com.cyrorio.runway.tokens.color.PrimitiveColors.BrandTeal800
import com.cyrorio.runway.tokens.color.PrimitiveColors.Green100
import com.cyrorio.runway.tokens.color.PrimitiveColors.Green300
import com.cyrorio.runway.tokens.color.PrimitiveColors.Green500
import com.cyrorio.runway.tokens.color.PrimitiveColors.Green600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey100
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey300
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey400
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey700
import com.cyrorio.runway.tokens.color.PrimitiveColors.Grey800
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue10
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue100
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue200
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue300
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue400
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue50
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue500
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue600
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue700
import com.cyrorio.runway.tokens.color.PrimitiveColors.GreyBlue800
import com.cyrorio.runway.tokens.color.PrimitiveColors.Magenta200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Magenta50
import com.cyrorio.runway.tokens.color.PrimitiveColors.Magenta600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Orange200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Orange50
import com.cyrorio.runway.tokens.color.PrimitiveColors.Orange600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Purple200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Purple50
import com.cyrorio.runway.tokens.color.PrimitiveColors.Purple600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red100
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red200
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red300
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red500
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red600
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red700
import com.cyrorio.runway.tokens.color.PrimitiveColors.Red800
import com.cyrorio.runway.tokens.color.PrimitiveColors.Transparent
import com.cyrorio.runway.tokens.color.PrimitiveColors.White
import com.cyrorio.runway.tokens.color.PrimitiveColors.Yellow100
import com.cyrorio.runway.tokens.color.PrimitiveColors.Yellow300
import com.cyrorio.runway.tokens.color.PrimitiveColors.Yellow500
import com.cyrorio.runway.tokens.color.PrimitiveColors.Yellow600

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
                        textInverse = Transparent,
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
