package com.galnerel.runway.components

/**
 * Style variants for the LTKButton component.
 *
 * Defines the visual appearance of the button using color pairs:
 * background/foreground for default and pressed states.
 */
enum class LTKButtonStyle {
    /**
     * High emphasis filled button.
     * Black background, white text. Use for primary actions.
     */
    Primary,

    /**
     * High emphasis outlined button.
     * White background, primary text color. Use for secondary actions below a Primary button.
     */
    Secondary,

    /**
     * Inverted secondary button for dark backgrounds.
     * White background, black text.
     */
    SecondaryInverse,

    /**
     * Inverted primary button for dark backgrounds.
     * White background, black text.
     */
    PrimaryInverse,

    /**
     * Blue filled button for promotional/branded CTAs.
     * Brand blue background, white text.
     */
    BrandBlue,

    /**
     * Light blue filled button for promotional/branded CTAs.
     * Light blue background, white text.
     */
    BrandBlueLight,

    /**
     * Medium emphasis outlined button.
     * White background, primary text color.
     */
    Tertiary,

    /**
     * Low emphasis text-only button.
     * No background, primary text color.
     */
    Text,

    /**
     * Red destructive action button for negative operations (delete, remove, etc.).
     * Red background, white text.
     */
    Destructive,

    /**
     * Neutral strong button with gray background.
     * Gray background, primary text color.
     */
    NeutralStrong,

    /**
     * Neutral weak button with light background.
     * Light background, primary text color.
     */
    NeutralWeak,
}
