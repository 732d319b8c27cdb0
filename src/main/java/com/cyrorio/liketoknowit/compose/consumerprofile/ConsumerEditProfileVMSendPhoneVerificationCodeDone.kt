package com.cyrorio.liketoknowit.compose.consumerprofile

import api.consumer.SmsSendResult

/** Applies send-code outcome: advances to the verify step on success; invokes caller. */
internal fun ConsumerEditProfileVM.onSendPhoneVerificationCodeDone(
    result: SmsSendResult,
    e164: String,
    onResult: (SmsSendResult) -> Unit,
) {
    sendCodeInProgress.value = false
    if (result is SmsSendResult.Success) {
        // The number is remembered only after a successful send, and the verify step later reads
        // it back.
        phoneBeingVerified = e164
        verificationCodeDraft.value = ""
        verifyErrorMessage.value = null
        startResendCooldown()
        // The step advances last, after the draft, error and cooldown are reset for the new code.
        step.value = ConsumerEditProfileStep.VerifyPhone
    }
    onResult(result)
}
