/*
 * Holds the app's fixed colours as one singleton object: neutral base and UI grey ramps at the top
 * level, plus nested objects for the teal, sky-blue and app-specific values, read as
 * RunwayColors.creator.teal500 and so on. Every value is a Compose Color built from a 32-bit ARGB
 * literal whose top byte is alpha, so a leading 0xFF means fully opaque. Nothing is computed or
 * changed at runtime; callers only read these vals.
 */
package com.galnerel.runway.foundations

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * Marks the object as stable for the Compose compiler, which relies on these vals never changing
 * after initialisation.
 */
@Stable
object RunwayColors {

    // ── Base palette ───────────────────────────────────────────────────────────
    val baseBlack:       Color = Color(0xFF030712)

    /**
     * Each ramp goes from light at the low number to dark at the high number; for example, the
     * grey ramp falls from 0xF7 per channel at grey100 to 0x36 at grey800.
     */
    val baseWhite:       Color = Color(0xFFFFFFFF)
    val baseGrey100:     Color = Color(0xFFF7F7F7)
    val baseGrey200:     Color = Color(0xFFE7E7E7)
    val baseGrey300:     Color = Color(0xFFD1D1D2)
    val baseGrey400:     Color = Color(0xFFC3C3C6)
    val baseGrey500:     Color = Color(0xFFA3A3A3)
    val baseGrey600:     Color = Color(0xFF66676B)
    val baseGrey700:     Color = Color(0xFF494A4F)
    val baseGrey800:     Color = Color(0xFF36373C)
    val baseGreyBlue10:  Color = Color(0xFFF9F9FB)
    val baseGreyBlue50:  Color = Color(0xFFEEEFF2)
    val baseGreyBlue100: Color = Color(0xFFE2E3E9)
    val baseGreyBlue200: Color = Color(0xFFBFC2CF)
    val baseGreyBlue300: Color = Color(0xFF9B9FB0)
    val baseGreyBlue400: Color = Color(0xFF767B94)
    val baseGreyBlue500: Color = Color(0xFF5E6278)
    val baseGreyBlue600: Color = Color(0xFF464B5D)
    val baseGreyBlue700: Color = Color(0xFF2F3242)
    val baseGreyBlue800: Color = Color(0xFF1A1B23)
    // ── UI palette ─────────────────────────────────────────────────────────────
    val uiGrey10: Color  = Color(0xFFF6F6F8)
    val uiGrey50: Color  = Color(0xFFEFF1F5)
    val uiGrey100: Color = Color(0xFFE6E8F0)
    val uiGrey200: Color = Color(0xFFC2C6D7)
    val uiGrey300: Color = Color(0xFF82879F)
    val uiGrey400: Color = Color(0xFF696F8C)
    val uiGrey500: Color = Color(0xFF525775)
    val uiGrey600: Color = Color(0xFF474D66)
    val uiGrey700: Color = Color(0xFF282D49)
    val uiGrey800: Color = Color(0xFF101117)

    // ── Teal (creator) ─────────────────────────────────────────────────────────

    object creator {
        val teal50: Color  = Color(0xFFE9F6F6)
        val teal100: Color = Color(0xFFCCE9EB)
        val teal200: Color = Color(0xFFAADADD)
        val teal300: Color = Color(0xFF80C7CC)
        val teal400: Color = Color(0xFF2AA2AA)
        val teal500: Color = Color(0xFF007780)
        val teal600: Color = Color(0xFF00636B)
        val teal700: Color = Color(0xFF004F55)
    }

    // ── Blue (shopper) ─────────────────────────────────────────────────────────

    object shopper {
        val skyBlue50: Color  = Color(0xFFF0F9FE)
        val skyBlue100: Color = Color(0xFFE3F4FE)
        val skyBlue200: Color = Color(0xFFD3EEFD)
        val skyBlue300: Color = Color(0xFFABDFFB)
        val skyBlue400: Color = Color(0xFF70BFEC)
        val skyBlue500: Color = Color(0xFF1F7CB2)
    }

    // ── App colors ─────────────────────────────────────────────────────────────

    object app {
        // Social / brand
        val facebookBlue = Color(0xFF4A66AC)
        val twitterBlue = Color(0xFF1DA1F2)

        // AI Breaker drawer gradient
        val aiBreakerGradientStart = Color(0xFFF8F0FF)
        /**
         * These three are plain colours; any gradient is built wherever they are read.
         */
        val aiBreakerGradientMid = Color(0xFFEDE8FF)
        val aiBreakerGradientEnd = Color(0xFFE8F0FF)

        // Gen Chat Ask AI
        val genChatAskAiPurple = Color(0xFF7B68C8)

        // iOS dark mode
        val iosDarkSurface = Color(0xFF1C1C1E)
        val iosDarkTile = Color(0xFF2C2C2E)
        val iosDarkControl = Color(0xFF3A3A3C)

        // Daily Drop
        val dailyDropBorderStart = Color(0xFFABDFFB)
        val dailyDropBorderEnd = Color(0xFF1F7CB2)

        // Gen Chat banner
        val genChatBannerStart = Color(0xFFB9D7F2)
        val genChatBannerEnd = Color(0xFFD8C8F5)

        // PDP out-of-stock
        val pdpOutOfStockBg = Color(0xFFFED983)
        val pdpOutOfStockText = Color(0xFF664800)

        val brownBg = Color(0xFFEBE8E3)
        val consumerCtaBg = Color(0xFFEBE6E0)

        // Coach mark / guided tour
        val coachMarkBg = Color(0xFF566E73)
        /**
         * The top byte 0xB0 is 176 of 255, about 69% opacity, so content behind the overlay stays
         * partly visible.
         */
        val coachMarkOverlay = Color(0xB0BFBFBF)

        // Sale badge
        val saleOrangeBadge = Color(0xFFC45500)

        // Semi-transparent colors
        val darkGrayAlpha = Color(0x66010000)
        val lightGrayAlpha = Color(0x44808080)
        val blackAlpha = Color(0x95000000)
    }
}
