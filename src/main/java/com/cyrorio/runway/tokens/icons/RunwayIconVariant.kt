package com.cyrorio.runway.tokens.icons

/**
 * Available icon styles for the RunWay icon set.
 */
enum class RunwayIconVariant(val tokenKey: String) {
    /** Brand icon style. */
    BRANDS("brands"),
    /** The default icon style. */
    DEFAULT("default"),
    /** Light icon style. */
    LIGHT("light"),
    /** Solid icon style. */
    SOLID("solid"),
}
