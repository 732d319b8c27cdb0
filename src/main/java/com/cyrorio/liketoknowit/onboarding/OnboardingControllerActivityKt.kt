/*
 * Fixes the onboarding screen order; each *_IDX constant is its name's position in SCREENS.
 */
@file:JvmName("OnboardingControllerActivityKt")

package com.cyrorio.liketoknowit.onboarding

const val AGE_IDX = 0
const val CATEGORIES_IDX = 1
const val TRANSITION_IDX = 2

const val AGE = "AGE"
const val CATEGORIES = "CATEGORIES"
const val TRANSITION = "TRANSITION"
val SCREENS = arrayOf(
        AGE,
        CATEGORIES,
        TRANSITION
)
