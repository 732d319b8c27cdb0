/*
 * Volatile, so a write on one thread is seen by readers on every other.
 */
package com.cyrorio.liketoknowit.featureflag

/** Switches that force a feature off for the rest of the session once cleared. */
object ForceFeatureFlagToFalse {
    @Volatile
    var showOnboardingOverhaulWillBeFalse3SecondReset: Boolean = true
}
