/*
 * Builds requests for the signed-in user's account on the auth and privacy services, and leaves
 * all network work to the injected Api. Reads and updates go to the users/me resource by GET, PUT
 * or PATCH. Password change, password reset and signup send form data keyed by the companion
 * constants, and account deletion posts a JSON string that the caller builds. Most calls pass a
 * PersistentCacheApplicationContext, and those that post also set forceRefresh.
 */
package api.user

import common.api.Api
import io.ktor.http.Parameters
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class User :
    KoinComponent {
    /**
     * Injected lazily by Koin, so the binding must exist before the first request.
     */
    private val api: Api by inject()

    /**
     * The cache flag is fixed to false here, unlike updateEmail.
     */
    suspend fun getUserInfo(): String =
        api.get(
            url = "${api.buildConfig.API_AUTH_URL}/api/users/me/",
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                    "user",
                ),
        )

    /**
     * Only method whose cache flag the caller can turn on; it uses PUT with the "general" context.
     */
    suspend fun updateEmail(
        email: String,
        useCacheFeatureFlag: Boolean = false,
    ): String =
        api.put(
            url = "${api.buildConfig.API_AUTH_URL}/api/users/me/",
            body = buildJsonObject { put("email", email) }.toString(),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                    "general",
                ),
        )

    /**
     * Plain PATCH with no cache context; the number, for example +15551234567, is passed through
     * unchecked.
     */
    suspend fun updatePhoneNumber(phoneNumberE164: String): String {
        val body = buildJsonObject { put("phone_number", phoneNumberE164) }.toString()
        return api.patch(
            url = "${api.buildConfig.API_AUTH_URL}/api/users/me/",
            jsonBody = body,
        )
    }

    /**
     * Same URL and body as updatePhoneNumber, but sent through patchStrict with a fixed debugLabel
     * naming the request.
     */
    suspend fun updatePhoneNumberStrict(phoneNumberE164: String): String {
        val body = buildJsonObject { put("phone_number", phoneNumberE164) }.toString()
        return api.patchStrict(
            url = "${api.buildConfig.API_AUTH_URL}/api/users/me/",
            jsonBody = body,
            debugLabel = "PATCH /api/users/me/ phone_number",
        )
    }

    suspend fun updatePassword(
        newPassword: String,
        currentPassword: String?,
    ): String =
        api.postForm(
            url = "${api.buildConfig.API_AUTH_URL}/api/users/me/password/",
            formData = Parameters.build {
                    // The new password and its confirmation both come from newPassword, so the two
                    // fields never differ.
                    append(PARAM_KEY_NEW_PASSWORD, newPassword)
                    append(PARAM_KEY_CONFIRM_NEW_PASSWORD, newPassword)
                    // A null currentPassword leaves the field out entirely rather than sending it
                    // empty.
                    currentPassword?.let { append(PARAM_KEY_CURRENT_PASSWORD, it) }
                },
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                    "user",
                    forceRefresh = true,
                ),
        )

    suspend fun forgotPassword(email: String): String =
        api.postForm(
            url = "${api.buildConfig.API_AUTH_URL}/api/password/request/ltk/",
            formData = Parameters.build {
                    // Only the email is sent, under the same key that signup uses.
                    append(PARAM_KEY_NEW_EMAIL, email)
                },
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                    "user",
                    forceRefresh = true,
                ),
        )

    suspend fun createUser(
        email: String,
        password: String,
    ): String =
        api.postForm(
            url = "${api.buildConfig.API_AUTH_URL}/api/signup/ltk/",
            formData = Parameters.build {
                    append(PARAM_KEY_NEW_EMAIL, email)
                    // Password and confirmation come from one argument, so they always match.
                    append(PARAM_KEY_PASSWORD, password)
                    append(PARAM_KEY_PASSWORD_CONFIRM, password)
                },
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                    "user",
                    forceRefresh = true,
                ),
        )

    /**
     * The request string is sent unchanged, so the caller must supply the complete JSON body.
     */
    suspend fun requestAccountDeletion(request: String): String =
        api.postJsonBody(
            url = "${api.buildConfig.PRIVACY_SERVICE_URL}/data_requests/",
            jsonBody = request,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                    "user",
                    forceRefresh = true,
                ),
        )

    companion object {
        const val PARAM_KEY_NEW_EMAIL = "email"
        const val PARAM_KEY_NEW_PASSWORD = "new_password"
        const val PARAM_KEY_CONFIRM_NEW_PASSWORD = "new_password_confirm"

        // Same string as PARAM_KEY_PASSWORD. The separate name keeps the password-change field
        // apart from the signup field.
        const val PARAM_KEY_CURRENT_PASSWORD = "password"

        // Request endpoint specific password params
        const val PARAM_KEY_PASSWORD = "password"
        const val PARAM_KEY_PASSWORD_CONFIRM = "password_confirm"

        // String error codes that no method in this class reads.
        const val ACCOUNT_DOES_NOT_EXIST_ERROR = "account-does-not-exist"
        const val INVALID_PASSWORD_ERROR = "invalid-password"
        const val PASSWORD_IS_TOO_SHORT_ERROR = "invalid-password-too-short"
        const val PASSWORD_NEED_LOWERCASE_ERROR = "invalid-password-need-lowercase"
        const val PASSWORD_NEED_UPPERCASE_ERROR = "invalid-password-need-uppercase"
        const val PASSWORD_NEED_SPECIAL_CHAR_OR_NUM_ERROR = "invalid-password-need-special-char-or-num"

        // Request type values that callers can place in the body passed to requestAccountDeletion.
        const val GDPR_DATA_REQUEST_TYPE_ACCESS = "access"
        const val GDPR_DATA_REQUEST_TYPE_ERASURE = "erasure"
    }
}
