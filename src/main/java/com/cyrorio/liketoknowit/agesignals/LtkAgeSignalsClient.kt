package com.cyrorio.liketoknowit.agesignals

/**
 * App-boundary abstraction over the age-signals provider.
 *
 * An UNKNOWN status fails open (no-op).
 */
interface LtkAgeSignalsClient {
    /**
     * Implementations may throw, because the coordinator catches and logs any exception.
     */
    suspend fun fetchStatus(): LtkAgeSignalsResult
}
