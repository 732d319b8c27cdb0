package com.cyrorio.liketoknowit.compose.consumerprofile

import api.consumer.SmsSendResult

/** Resend-code result: sets cooldown + clears prior code on success, then notifies caller. */
internal fun ConsumerEditProfileVM.onResendCodeDone(
    result: SmsSendResult,
    onSent: ((Boolean) -> Unit)?,
) {
    // Cooldown and draft reset apply only on success, so a failed resend keeps the typed code and
    // any error visible.
    val ok = result is SmsSendResult.Success
    if (ok) {
        verificationCodeDraft.value = ""
        verifyErrorMessage.value = null
        startResendCooldown()
    }
    // The callback is optional and always receives the flag, whether the send succeeded or not.
    onSent?.invoke(ok)
}
