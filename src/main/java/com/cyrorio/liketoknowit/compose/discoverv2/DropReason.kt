package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Reason an option was dropped during tab extraction.
 * Used for diagnostics counters.
 */
internal enum class DropReason {
    /**
     * Each constant maps to exactly one counter in TabExtractionDiagnostics.recordDrop.
     */
    NO_SELECTION,
    BLANK_LABEL,
    UNSUPPORTED_OPTION_TYPE,
}
