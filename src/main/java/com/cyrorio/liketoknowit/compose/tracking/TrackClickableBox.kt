package com.cyrorio.liketoknowit.compose.tracking

import androidx.compose.ui.Modifier

/** Tracking of a clickable box: its tag, marked with the ClickableBox class. */
fun Modifier.trackClickableBox(testTag: String): Modifier =
    UiTracking(testTag = testTag, trackingClass = "ClickableBox")
