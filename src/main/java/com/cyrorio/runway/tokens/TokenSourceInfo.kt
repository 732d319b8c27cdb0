package com.cyrorio.runway.tokens

/**
 * Metadata about which version of the Runway design tokens this SDK
 * was built from.
 */
object TokenSourceInfo {
    /**
     * SOURCE_COMMIT_SHORT must stay the first seven characters of this value.
     */
    const val SOURCE_COMMIT = "a40ba5e0f53a86e278562c93fa0848d66c7fbfec"
    const val SOURCE_COMMIT_DATE = "2026-05-21T13:46:02-04:00"
    const val SOURCE_COMMIT_SHORT = "a40ba5e"
}
