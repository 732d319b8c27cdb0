package com.cyrorio.liketoknowit.agesignals

/** Resolved age-signals status plus an optional internal error diagnostic. */
data class LtkAgeSignalsResult(
    val status: LtkAgeSignalsStatus,
    val errorCode: Int? = null,
) {
    /**
     * A single shared instance, so reusing it costs no allocation and equality still holds.
     */
    companion object {
        /** Fail-safe outcome with no error code. */
        val UNKNOWN = LtkAgeSignalsResult(LtkAgeSignalsStatus.UNKNOWN)
    }
}
