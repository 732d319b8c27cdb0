package com.cyrorio.liketoknowit.agesignals

/**
 * Domain age-signals status.
 *
 * Approved          — VERIFIED_ADULT, SUPERVISED.
 * Requires sign-out — NEEDS_PARENTAL_APPROVAL, REVOKED, VERIFICATION_REQUIRED, UNDERAGE.
 * Not set           — UNKNOWN: fail-safe → no-op.
 */
enum class LtkAgeSignalsStatus {
    UNKNOWN,
    VERIFIED_ADULT,
    SUPERVISED,
    /**
     * Neither approved nor sign-out, so the coordinator routes it to onAllowed.
     */
    DECLARED,
    NEEDS_PARENTAL_APPROVAL,
    REVOKED,
    VERIFICATION_REQUIRED,
    UNDERAGE;

    /**
     * isApproved covers only VERIFIED_ADULT and SUPERVISED and is not used by the coordinator's
     * routing.
     */
    val isApproved: Boolean get() = this == VERIFIED_ADULT || this == SUPERVISED

    /**
     * This set alone decides blocking. Adding a status here makes the coordinator call onBlocked
     * for it.
     */
    val requiresSignOut: Boolean
        get() = this == NEEDS_PARENTAL_APPROVAL ||
            this == REVOKED ||
            this == VERIFICATION_REQUIRED ||
            this == UNDERAGE
}
