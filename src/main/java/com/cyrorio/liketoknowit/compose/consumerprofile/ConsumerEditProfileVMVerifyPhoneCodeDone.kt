package com.cyrorio.liketoknowit.compose.consumerprofile

import api.consumer.SmsCheckResult
import timber.log.Timber

/** Processes verify result: expired code → resend; success → draft adoption; always notifies [onResult]. */
internal fun ConsumerEditProfileVM.onVerifyPhoneCodeDone(
    result: SmsCheckResult,
    persistedNational: String?,
    onResult: (SmsCheckResult) -> Unit,
) {
    verifyInProgress.value = false
    // An expired code starts a new send with no callback, and the result is still passed on below.
    if (result is SmsCheckResult.CodeExpired) resendCode(null)

    if (result is SmsCheckResult.Success) {
        // Empty when no number was recorded, which falls through to the warning branch.
        val verifiedNational = stripToUsNationalDigits(phoneBeingVerified)
        // Persisted digits win only when they match exactly, for example "5551234567" on both
        // sides.
        when {
            // Persisted phone already matches what we verified — keep the persisted value.
            !persistedNational.isNullOrBlank() && persistedNational == verifiedNational -> {
                phoneNationalDraft.value = persistedNational
            }
            // Persisted value is different or blank but the verified digits are present:
            // seed the draft from them so the UI shows the just-verified number.
            verifiedNational.isNotBlank() -> {
                // This runs when the stored phone differs from the verified number or is blank, so
                // the screen shows the number just checked.
                phoneNationalDraft.value = verifiedNational
                if (!persistedNational.isNullOrBlank()) {
                    Timber.d(
                        "ConsumerEditProfileVM verify succeeded but GET /api/users/me/ returned a " +
                            "different phone (${persistedNational}) — seeded draft from verified " +
                            "digits ($verifiedNational) so the UI reflects the just-verified number.",
                    )
                } else {
                    Timber.d(
                        "ConsumerEditProfileVM verify succeeded but GET /api/users/me/ returned " +
                            "blank phone — seeded draft from verified digits.",
                    )
                }
            }
            else -> {
                Timber.w(
                    "ConsumerEditProfileVM verify Success with both persisted (\"${persistedNational}\") " +
                        "and verified (\"$verifiedNational\") empty — draft left untouched. This " +
                        "indicates an invariant break upstream of phoneBeingVerified.",
                )
            }
        }
    }
    // Called for every result, including expired and failed ones.
    onResult(result)
}
