package com.cyrorio.liketoknowit.agesignals

/**
 * Inert [LtkAgeSignalsClient].
 *
 * Returning [LtkAgeSignalsResult.UNKNOWN] (fail-open) means the coordinator and decision never
 * see a blocking status from this client.
 */
class NoOpAgeSignalsClient : LtkAgeSignalsClient {
    /**
     * The decision routes this result to onUnknown, and the stored last status is left unchanged.
     */
    override suspend fun fetchStatus(): LtkAgeSignalsResult = LtkAgeSignalsResult.UNKNOWN
}
