package com.cyrorio.runway.tokens.opacity

/**
 * Opacity tokens, from fully transparent (0) to fully opaque (1).
 */
data class RunwayOpacity(
    val opacity0: Float = 0f,
    val opacity5: Float = 0.05f,
    val opacity10: Float = 0.10f,
    val opacity20: Float = 0.20f,
    val opacity30: Float = 0.30f,
    val opacity40: Float = 0.40f,
    val opacity50: Float = 0.50f,
    val opacity60: Float = 0.60f,
    val opacity70: Float = 0.70f,
    val opacity75: Float = 0.75f,
    val opacity80: Float = 0.80f,
    val opacity90: Float = 0.90f,
    val opacity95: Float = 0.95f,
    val opacity100: Float = 1f,
)
