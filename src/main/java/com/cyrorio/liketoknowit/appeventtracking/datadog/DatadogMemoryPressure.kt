/*
 * Reports memory trim and low-memory events as custom RUM actions named memory_trim and
 * low_memory, tagged with their source and, for trims, the level.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType

internal object DatadogMemoryPressure {
    fun trim(level: Int, source: String) {
        action(
            name = "memory_trim",
            attributes = mapOf("memory.level" to level, "memory.source" to source)
        )
    }

    fun lowMemory(source: String) {
        action(
            name = "low_memory",
            attributes = mapOf("memory.source" to source)
        )
    }

    /**
     * Goes straight to the global RUM monitor, with no filtering here.
     */
    private fun action(name: String, attributes: Map<String, Any?>) {
        GlobalRumMonitor.get().addAction(RumActionType.CUSTOM, name, attributes)
    }
}
