/*
 * Formats a flag map as plain text for display.
 */
package com.cyrorio.liketoknowit.settings

/**
 * The debug menu's report of all flags: where they come from, then one "key = value" line per
 * flag, sorted by key.
 */
object OpenFeatureAllFlagsReport {
    fun buildText(flags: Map<String, Any?>, flagsSourceLabel: String): String = buildString {
        append("Source: ").append(flagsSourceLabel).append('\n')
        append("Flags: ").append(flags.size).append("\n\n")
        // toSortedMap orders keys by natural String order, so {b=1, a=true} prints "a = true"
        // before "b = 1". A null value prints as "null".
        flags.toSortedMap().forEach { (key, value) -> append(key).append(" = ").append(value).append('\n') }
    }
}
