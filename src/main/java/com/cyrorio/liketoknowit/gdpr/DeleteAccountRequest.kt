/*
 * Sends an erasure request through DataRequestEmail, with a fixed subject and a body that names
 * only the user id.
 */
package com.cyrorio.liketoknowit.gdpr

import android.content.Context

/** Asks by e-mail for the account to be erased. */
object DeleteAccountRequest {
    fun sendEmail(context: Context, userId: String) {
        DataRequestEmail.send(
            context,
            subject = "Account deletion request",
            body = "Please delete my account and the personal data kept for it.\n\nUser id: $userId"
        )
    }
}
