package com.cyrorio.liketoknowit.onboarding

/**
 * Category button count for the categories step.
 */
private const val NUM_BUTTONS = 8
