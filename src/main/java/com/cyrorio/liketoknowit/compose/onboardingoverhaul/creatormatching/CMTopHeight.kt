/*
 * Gives the creator matching page's fixed top height of 120 dp.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

/**
 * Height in dp of the top of the creator matching page; the page's loader sits that far above
 * centre (OnboardActivity).
 */
fun myTopHeight(): Float = CM_TOP_HEIGHT_DP

private const val CM_TOP_HEIGHT_DP = 120f
