package com.galnerel.runway.components

/**
 * Shape options for the LTKButton component.
 *
 * Controls the corner radius styling of the button.
 */
enum class LTKButtonShape {
    /**
     * Rounded corners with size-dependent radius.
     *
     * Corner radius varies by button size:
     * - XSmall: 6dp
     * - Small: 8dp
     * - Medium: 8dp
     * - Large: 10dp
     */
    Default,

    /**
     * Fully rounded (pill-shaped) corners.
     *
     * Creates a perfect pill shape by using half the container height as corner radius.
     */
    Pill
}
