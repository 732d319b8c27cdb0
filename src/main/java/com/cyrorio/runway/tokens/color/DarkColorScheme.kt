package com.cyrorio.runway.tokens.color

/**
 * Dark color scheme for the Runway design system. Maps semantic roles to [Color] values for dark
 * themes.
 */
internal val RunwayDarkColors =
  RunwayColors(
    // region Primary — Buttons
    primary =
      RunwayPrimaryColors(
        background = PrimitiveColors.white,
        foreground = PrimitiveColors.black,
        border = PrimitiveColors.grey400,
        disabledBackground = PrimitiveColors.grey300,
        disabledForeground = PrimitiveColors.grey500,
        disabledBorder = PrimitiveColors.transparent,
        hoverBackground = PrimitiveColors.white,
        hoverForeground = PrimitiveColors.grey700,
        hoverBorder = PrimitiveColors.grey600,
        activeBackground = PrimitiveColors.grey800,
        activeForeground = PrimitiveColors.grey600,
      ),
    // endregion

    // region Secondary — Buttons
    secondary =
      RunwaySecondaryColors(
        background = PrimitiveColors.greyBlue700,
        foreground = PrimitiveColors.white,
        border = PrimitiveColors.greyBlue600,
        disabledBackground = PrimitiveColors.greyBlue700,
        disabledForeground = PrimitiveColors.greyBlue500,
        disabledBorder = PrimitiveColors.transparent,
        hoverBackground = PrimitiveColors.white,
        hoverForeground = PrimitiveColors.greyBlue400,
        hoverBorder = PrimitiveColors.greyBlue300,
        activeBackground = PrimitiveColors.greyBlue500,
        activeForeground = PrimitiveColors.grey600,
      ),
    // endregion

    // region Destructive — Buttons
    destructive =
      RunwayDestructiveColors(
        background = PrimitiveColors.red500,
        foreground = PrimitiveColors.white,
        border = PrimitiveColors.red700,
        disabledBackground = PrimitiveColors.red800,
        disabledForeground = PrimitiveColors.red600,
        disabledBorder = PrimitiveColors.transparent,
        hoverBackground = PrimitiveColors.black,
        hoverForeground = PrimitiveColors.red200,
        hoverBorder = PrimitiveColors.red300,
        activeBackground = PrimitiveColors.red100,
        activeForeground = PrimitiveColors.grey600,
      ),
    // endregion

    // region Emphasis Variants — Buttons
    emphasis =
      RunwayEmphasisColors(
        green =
          RunwayEmphasisVariantColors(
            background = PrimitiveColors.brandGreen500,
            foreground = PrimitiveColors.white,
            border = PrimitiveColors.brandGreen700,
            disabledBackground = PrimitiveColors.brandGreen800,
            disabledForeground = PrimitiveColors.brandGreen600,
            disabledBorder = PrimitiveColors.transparent,
            hoverBackground = PrimitiveColors.black,
            hoverForeground = PrimitiveColors.brandGreen200,
            hoverBorder = PrimitiveColors.brandGreen300,
            activeBackground = PrimitiveColors.brandGreen100,
            activeForeground = PrimitiveColors.grey600,
          ),
        teal =
          RunwayEmphasisVariantColors(
            background = PrimitiveColors.brandTeal500,
            foreground = PrimitiveColors.white,
            border = PrimitiveColors.brandTeal700,
            disabledBackground = PrimitiveColors.brandTeal800,
            disabledForeground = PrimitiveColors.brandTeal600,
            disabledBorder = PrimitiveColors.transparent,
            hoverBackground = PrimitiveColors.black,
            hoverForeground = PrimitiveColors.brandTeal200,
            hoverBorder = PrimitiveColors.brandTeal300,
            activeBackground = PrimitiveColors.brandTeal100,
            activeForeground = PrimitiveColors.grey600,
          ),
        blue =
          RunwayEmphasisVariantColors(
            background = PrimitiveColors.brandBlue500,
            foreground = PrimitiveColors.white,
            border = PrimitiveColors.brandBlue700,
            disabledBackground = PrimitiveColors.brandBlue800,
            disabledForeground = PrimitiveColors.brandBlue600,
            disabledBorder = PrimitiveColors.transparent,
            hoverBackground = PrimitiveColors.black,
            hoverForeground = PrimitiveColors.brandBlue200,
            hoverBorder = PrimitiveColors.brandBlue300,
            activeBackground = PrimitiveColors.brandBlue100,
            activeForeground = PrimitiveColors.grey600,
          ),
      ),
    // endregion

    // region Semantic Scales
    text =
      RunwayTextColors(
        neutralHeavy = PrimitiveColors.greyBlue800,
        neutralDark = PrimitiveColors.greyBlue700,
        neutral = PrimitiveColors.greyBlue600,
        neutralAccessible = PrimitiveColors.greyBlue500,
        neutralLight = PrimitiveColors.greyBlue400,
        neutralSubtle = PrimitiveColors.greyBlue300,
        neutralLightest = PrimitiveColors.greyBlue200,
        onNeutralAccessible = PrimitiveColors.black,
        onNeutralInverse = PrimitiveColors.white,
        onNeutralSubtle = PrimitiveColors.grey600,
        link = PrimitiveColors.blue400,
        linkHover = PrimitiveColors.blue200,
        linkActive = PrimitiveColors.blue300,
      ),
    icon =
      RunwayIconColors(
        neutralHeavy = PrimitiveColors.greyBlue800,
        neutralDark = PrimitiveColors.greyBlue700,
        neutral = PrimitiveColors.greyBlue600,
        neutralAccessible = PrimitiveColors.greyBlue500,
        neutralLight = PrimitiveColors.greyBlue400,
        neutralSubtle = PrimitiveColors.greyBlue300,
        neutralLightest = PrimitiveColors.greyBlue200,
        onNeutralAccessible = PrimitiveColors.black,
        onNeutralInverse = PrimitiveColors.white,
        onNeutralSubtle = PrimitiveColors.grey600,
      ),
    border =
      RunwayBorderColors(
        neutralHeavy = PrimitiveColors.greyBlue800,
        neutralDark = PrimitiveColors.greyBlue700,
        neutral = PrimitiveColors.greyBlue600,
        neutralLight = PrimitiveColors.greyBlue400,
        neutralSubtle = PrimitiveColors.greyBlue200,
        neutralDisabled = PrimitiveColors.greyBlue100,
        neutralDisabledSubtle = PrimitiveColors.greyBlue50,
        onNeutralDisabled = PrimitiveColors.white,
        onNeutralSubtle = PrimitiveColors.grey600,
        onNeutralInverse = PrimitiveColors.white,
      ),
    surface =
      RunwaySurfaceColors(
        base = PrimitiveColors.black,
        neutralHeavy = PrimitiveColors.greyBlue800,
        neutralDark = PrimitiveColors.greyBlue700,
        neutral = PrimitiveColors.greyBlue600,
        neutralAccessible = PrimitiveColors.greyBlue500,
        neutralLight = PrimitiveColors.greyBlue200,
        neutralSubtle = PrimitiveColors.greyBlue100,
        neutralLightest = PrimitiveColors.greyBlue50,
        onNeutralInverse = PrimitiveColors.white,
        onNeutralSubtle = PrimitiveColors.grey600,
      ),
    // endregion

    // region Interactive Scales
    interactive =
      RunwayInteractiveColors(
        neutral =
          RunwayInteractiveNeutralColors(
            background = PrimitiveColors.greyBlue700,
            backgroundHover = PrimitiveColors.greyBlue600,
            backgroundActive = PrimitiveColors.greyBlue700,
            backgroundAccessible = PrimitiveColors.greyBlue500,
            backgroundAccessibleHover = PrimitiveColors.greyBlue300,
            backgroundAccessibleSubtle = PrimitiveColors.greyBlue200,
            backgroundSubtle = PrimitiveColors.greyBlue700,
          ),
        selected =
          RunwayInteractiveSelectedColors(
            background = PrimitiveColors.greyBlue600,
            backgroundHover = PrimitiveColors.greyBlue400,
            backgroundActive = PrimitiveColors.greyBlue500,
            backgroundAccessible = PrimitiveColors.greyBlue300,
            backgroundDefault = PrimitiveColors.white,
            backgroundSubtle = PrimitiveColors.greyBlue600,
            backgroundDisabled = PrimitiveColors.black,
            backgroundDisabledAccessible = PrimitiveColors.greyBlue600,
            foregroundAccessible = PrimitiveColors.greyBlue700,
            foregroundAccessibleSubtle = PrimitiveColors.greyBlue500,
          ),
      ),
    // endregion

    // region Accent Variants
    accent =
      RunwayAccentColors(
        magenta =
          RunwayAccentVariantColors(
            background = PrimitiveColors.magenta50,
            strong = PrimitiveColors.magenta600,
            subtle = PrimitiveColors.magenta200,
            accessible = PrimitiveColors.magenta600,
            onAccessible = PrimitiveColors.white,
          ),
        orange =
          RunwayAccentVariantColors(
            background = PrimitiveColors.orange50,
            strong = PrimitiveColors.orange600,
            subtle = PrimitiveColors.orange200,
            accessible = PrimitiveColors.orange600,
            onAccessible = PrimitiveColors.white,
          ),
        purple =
          RunwayAccentVariantColors(
            background = PrimitiveColors.purple50,
            strong = PrimitiveColors.purple600,
            subtle = PrimitiveColors.purple200,
            accessible = PrimitiveColors.purple600,
            onAccessible = PrimitiveColors.white,
          ),
        blue =
          RunwayAccentVariantColors(
            background = PrimitiveColors.blue50,
            strong = PrimitiveColors.blue600,
            subtle = PrimitiveColors.blue200,
            accessible = PrimitiveColors.blue600,
            onAccessible = PrimitiveColors.white,
          ),
      ),
    // endregion

    // region System Scales
    system =
      RunwaySystemColors(
        warning =
          RunwaySystemStateColors(
            background = PrimitiveColors.yellow100,
            onBackground = PrimitiveColors.greyBlue800,
            accessible = PrimitiveColors.yellow600,
            subtle = PrimitiveColors.yellow300,
            default = PrimitiveColors.yellow500,
            onDefault = PrimitiveColors.greyBlue800,
            heavy = PrimitiveColors.yellow600,
          ),
        success =
          RunwaySystemStateColors(
            background = PrimitiveColors.green100,
            onBackground = PrimitiveColors.greyBlue800,
            accessible = PrimitiveColors.green600,
            subtle = PrimitiveColors.green300,
            default = PrimitiveColors.green500,
            onDefault = PrimitiveColors.greyBlue800,
            heavy = PrimitiveColors.green600,
          ),
        error =
          RunwaySystemStateColors(
            background = PrimitiveColors.red100,
            onBackground = PrimitiveColors.greyBlue800,
            accessible = PrimitiveColors.red600,
            subtle = PrimitiveColors.red300,
            default = PrimitiveColors.red500,
            onDefault = PrimitiveColors.white,
            heavy = PrimitiveColors.red600,
          ),
        neutral =
          RunwaySystemStateColors(
            background = PrimitiveColors.greyBlue100,
            onBackground = PrimitiveColors.greyBlue800,
            accessible = PrimitiveColors.greyBlue600,
            subtle = PrimitiveColors.greyBlue200,
            default = PrimitiveColors.greyBlue500,
            onDefault = PrimitiveColors.white,
            heavy = PrimitiveColors.greyBlue600,
          ),
      ),
    // endregion
  )
