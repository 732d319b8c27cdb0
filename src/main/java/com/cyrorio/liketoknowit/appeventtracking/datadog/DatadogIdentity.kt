/*
 * Sets Datadog user info, replacing a blank id with a random UUID and always sending a salted
 * SHA-256 hash of the email rather than the raw address.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.datadog.android.Datadog

import java.security.MessageDigest
import java.util.UUID

object DatadogIdentity {
    private const val EMAIL_SALT = "<EMAIL_SALT>"
    private const val ANONYMOUS_EMAIL = "anonymous@shop.example"

    fun identify(userId: String?, email: String?) {
        Datadog.setUserInfo(
            id = userId.takeUnless { it.isNullOrBlank() } ?: UUID.randomUUID().toString(),
            name = null,
            email = hashEmail(email.takeUnless { it.isNullOrBlank() } ?: ANONYMOUS_EMAIL),
        )
    }

    fun addUserAttributes(attributes: Map<String, Any?>) {
        Datadog.addUserProperties(attributes)
    }

    /**
     * Gives a fresh random id and the hash of the fixed anonymous email.
     */
    fun resetToAnonymous() = identify(null, null)

    internal fun hashEmail(email: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest((EMAIL_SALT + email).toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
