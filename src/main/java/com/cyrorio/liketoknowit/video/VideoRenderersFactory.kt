package com.cyrorio.liketoknowit.video

import android.content.Context
import android.os.Build
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * Shared [DefaultRenderersFactory] for the video stack.
 *
 * 1. `setEnableDecoderFallback(true)` — when the primary decoder fails to initialize,
 *    Media3 falls back to another decoder instead of failing playback.
 *
 * 2. Software decoders over hardware decoders on emulators: when [isLikelyEmulator]
 *    is true, prefer SW decoders.
 */
fun createLtkRenderersFactory(context: Context): DefaultRenderersFactory =
    DefaultRenderersFactory(context)
        .setEnableDecoderFallback(true)
        .also { factory ->
            if (isLikelyEmulator()) {
                // Applied only when isLikelyEmulator is true. Real devices keep the default
                // selector order.
                factory.setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE)
            }
        }

/**
 * This is a heuristic on Build strings. Any single match counts, and every check ignores case, so
 * "GENERIC" also matches.
 */
internal fun isLikelyEmulator(): Boolean =
    Build.FINGERPRINT.contains("generic", ignoreCase = true) ||
        Build.MODEL.contains("Emulator", ignoreCase = true) ||
        Build.MODEL.contains("sdk_gphone", ignoreCase = true) ||
        Build.BRAND.startsWith("generic", ignoreCase = true) ||
        Build.DEVICE.startsWith("generic", ignoreCase = true) ||
        Build.PRODUCT.startsWith("sdk_gphone", ignoreCase = true) ||
        Build.PRODUCT.startsWith("sdk_phone", ignoreCase = true)
