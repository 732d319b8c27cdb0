/*
 * Builds an access-request subject and body from the user's id and e-mail and passes them to
 * DataRequestEmail.
 */
package com.cyrorio.liketoknowit.gdpr

import android.content.Context
import com.cyrorio.liketoknowit.account.User

/** Asks by e-mail for a copy of the personal data kept for [user]. */
object DataRequest {
    /**
     * A null e-mail leaves the E-mail line empty.
     */
    fun sendEmail(user: User, context: Context) {
        DataRequestEmail.send(
            context,
            subject = "Personal data access request",
            body = "Please send me a copy of the personal data kept for my account.\n\n" +
                "User id: ${user.userId}\nE-mail: ${user.email.orEmpty()}"
        )
    }
}
