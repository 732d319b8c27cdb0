/*
 * Tallies options dropped during tab extraction, one counter per DropReason; duplicatesDropped is
 * never changed by recordDrop, so callers must increment it themselves.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Mutable accumulator for extraction quality diagnostics.
 */
internal class TabExtractionDiagnostics {
    var droppedNoSelection = 0
    var droppedBlankLabel = 0
    var droppedUnsupportedOptionType = 0
    var duplicatesDropped = 0

    fun recordDrop(reason: DropReason?) {
        // A null reason leaves every counter unchanged.
        when (reason) {
            DropReason.NO_SELECTION -> droppedNoSelection++
            DropReason.BLANK_LABEL -> droppedBlankLabel++
            DropReason.UNSUPPORTED_OPTION_TYPE -> droppedUnsupportedOptionType++
            null -> { /* nothing to record */ }
        }
    }
}
