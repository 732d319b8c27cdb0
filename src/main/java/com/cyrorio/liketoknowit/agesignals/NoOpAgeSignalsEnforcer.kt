package com.cyrorio.liketoknowit.agesignals

/**
 * Enforcer that takes no action on an age signals result.
 */
object NoOpAgeSignalsEnforcer : AgeSignalsEnforcer {
    /**
     * Returns Unit for every result, so callers that hold this enforcer never block or sign out.
     */
    override fun blockAndSignOut(result: LtkAgeSignalsResult) = Unit
}
