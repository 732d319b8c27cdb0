package com.cyrorio.liketoknowit.agesignals

/**
 * Enforces a blocked age-signals status.
 */
interface AgeSignalsEnforcer {
    /**
     * Receives only results whose status requires sign-out.
     */
    fun blockAndSignOut(result: LtkAgeSignalsResult)
}
