package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.ui.graphics.Color

/** Warm off-white of the curate snackbars. */
internal val Cream: Color = Color(0xFFF8F4EC)

/** Near-black text on the curate snackbars. */
internal val Charcoal: Color = Color(0xFF2B2B2E)
