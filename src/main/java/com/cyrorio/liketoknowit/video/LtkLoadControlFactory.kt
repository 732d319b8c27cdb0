package com.cyrorio.liketoknowit.video

import android.content.Context

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy

/**
 * Builds an inline-player `LoadControl` whose target buffer size follows the device's memory
 * tier (see [MediaMemoryPolicy.inlinePlayerTargetBufferBytes]).
 */
fun buildBoundedInlineLoadControl(context: Context): LoadControl {
    // Tier lookup happens on each call; the byte budget is chosen per device class rather than
    // fixed.
    val targetBufferBytes = MediaMemoryPolicy.inlinePlayerTargetBufferBytes(
        DeviceMemoryTier.from(context),
    )
    return buildBoundedInlineLoadControl(targetBufferBytes)
}

/**
 * Builds an inline-player `LoadControl` with an explicit target buffer size in bytes.
 */
fun buildBoundedInlineLoadControl(targetBufferBytes: Int): LoadControl {
    return DefaultLoadControl.Builder()
        .setTargetBufferBytes(targetBufferBytes)
        .setPrioritizeTimeOverSizeThresholds(false) // honour the byte cap, not just the time budget
        .build()
}
