/*
 * Classifies the device into a memory tier from the low-RAM flag and the per-app heap class in MB;
 * the Context overload reads both from ActivityManager and delegates to the pure overload.
 */
package com.cyrorio.liketoknowit.app.memory

import android.app.ActivityManager
import android.content.Context

enum class DeviceMemoryTier {
    LOW,
    STANDARD,
    HIGH;

    companion object {
        private const val LOW_MEMORY_CLASS_MB = 192
        private const val HIGH_MEMORY_CLASS_MB = 256

        fun from(context: Context): DeviceMemoryTier {
            // A missing ActivityManager gives false and null, which yields STANDARD.
            val activityManager = context.getSystemService(ActivityManager::class.java)
            return from(
                isLowRamDevice = activityManager?.isLowRamDevice == true,
                memoryClassMb = activityManager?.memoryClass
            )
        }

        /**
         * The low-RAM flag wins; otherwise under 192 is LOW, 256 or more is HIGH, and 192 to 255
         * or null is STANDARD (for example, 224 gives STANDARD).
         */
        internal fun from(isLowRamDevice: Boolean, memoryClassMb: Int?): DeviceMemoryTier =
            when {
                isLowRamDevice -> LOW
                memoryClassMb != null && memoryClassMb < LOW_MEMORY_CLASS_MB -> LOW
                memoryClassMb != null && memoryClassMb >= HIGH_MEMORY_CLASS_MB -> HIGH
                else -> STANDARD
            }
    }
}
