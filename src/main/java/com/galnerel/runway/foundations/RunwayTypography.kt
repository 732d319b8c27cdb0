package com.galnerel.runway.foundations

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Runway Typography System
 */
object RunwayTypography {
    
    // ========================================
    // DISPLAY STYLES
    // ========================================
    
    /**
     * Display 1
     * 96px, 0em letter spacing, 116px line height
     */
    val display1 = TextStyle(
        fontFamily = ivyPrestoDisplay,
        fontWeight = FontWeight.Normal,
        fontSize = 96.sp,
        lineHeight = 116.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Display 2
     * 64px, 0em letter spacing, 78px line height
     */
    val display2 = TextStyle(
        fontFamily = ivyPrestoDisplay,
        fontWeight = FontWeight.Normal,
        fontSize = 64.sp,
        lineHeight = 78.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Display 3
     * 48px, 0em letter spacing, 58px line height  
     */
    val display3 = TextStyle(
        fontFamily = ivyPrestoDisplay,
        fontWeight = FontWeight.Normal,
        fontSize = 48.sp,
        lineHeight = 58.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Display 4
     * 36px, 0em letter spacing, 44px line height
     */
    val display4 = TextStyle(
        fontFamily = ivyPrestoDisplay,
        fontWeight = FontWeight.Normal,
        fontSize = 36.sp,
        lineHeight = 44.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Heading 1
     * 40px, -0.03em letter spacing, 48px line height
     */
    val heading1 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 40.sp,
        lineHeight = 48.sp,
        letterSpacing = (-0.03).em
    )

    /**
     * Heading 2
     * 32px, -0.03em letter spacing, 40px line height
     */
    val heading2 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 32.sp,
        lineHeight = 40.sp,
        letterSpacing = (-0.03).em
    )
    
    /**
     * Heading 3
     * 24px, -0.03em letter spacing, 32px line height
     */
    val heading3 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        lineHeight = 32.sp,
        letterSpacing = (-0.03).em
    )
    
    /**
     * Heading 4
     * 20px, -0.03em letter spacing, 28px line height
     */
    val heading4 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 20.sp,
        lineHeight = 28.sp,
        letterSpacing = (-0.03).em
    )
    
    /**
     * Subtitle 1
     * 18px, 0em letter spacing, 26px line height
     */
    val subtitle1 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 18.sp,
        lineHeight = 26.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Subtitle 2
     * 16px, 0em letter spacing, 24px line height
     */
    val subtitle2 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Subtitle 3
     * 14px, 0em letter spacing, 20px line height
     */
    val subtitle3 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.em
    )
    
    // ========================================
    // PARAGRAPHS (Body Text)
    // ========================================
    
    /**
     * Body 1
     * 16px, 0em letter spacing, 24px line height
     */
    val body1 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Body 2
     * 14px, 0em letter spacing, 20px line height
     */
    val body2 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.em
    )
    
    // ========================================
    // INTERFACE (UI Elements)
    // ========================================
    
    /**
     * Caption 1
     * 14px, 0em letter spacing, 20px line height
     */
    val caption1 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.em
    )
    
    /**
     * Caption 2
     * 12px, 0em letter spacing, 20px line height
     */
    val caption2 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.em
    )
    
    // ========================================
    // SPECIAL PURPOSE TEXT
    // ========================================
    
    /**
     * Overline 1
     * 14px, 6% letter spacing, 20px line height
     */
    val overline1 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.06.em
    )
    
    /**
     * Overline 2
     * 12px, 6% letter spacing, 20px line height
     */
    val overline2 = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.06.em
    )
    
    /**
     * Button text
     * 14px, 0em letter spacing, 20px line height
     */
    val buttonText = TextStyle(
        fontFamily = sofiaPro,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.em
    )
}
