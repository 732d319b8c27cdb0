/*
 * Wraps the consumer profile HTTP calls (username availability, SMS phone verification, name and
 * username updates) and turns each response into a result value. Every call reads its client, base
 * URL and optional bearer token from a Deps instance, so a test double can replace the Koin-backed
 * production wiring. Each method builds a JSON body, sends it to a path appended directly to
 * baseUrl(), and adds an Authorization header only when a token exists. The two update calls share
 * sendJson, which signals FollowingListFlow after any 2xx response.
 */
package api.consumer

import common.api.Api
import common.format
import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import models.ConsumerProfileCheckUsernameRequest
import models.ConsumerProfileCheckUsernameResponse
import models.ConsumerProfileUpdateNameRequest
import models.ConsumerProfileUpdateUsernameRequest
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Client for the consumer profile endpoints: name and username updates,
 * username availability and SMS phone verification.
 */
open class ConsumerProfileApi(private val deps: Deps) {

    /**
     * Supplies the HTTP client, base URL and auth token used by [ConsumerProfileApi].
     */
    interface Deps {
        val httpClient: HttpClient
        fun baseUrl(): String
        /**
         * Returns null when no usable token exists; requests are then sent without an
         * Authorization header.
         */
        fun authToken(): String?
    }

    /** Production wiring — pulls everything from `Api` directly. */
    private class KoinDeps : KoinComponent, Deps {
        private val api: Api by inject()
        override val httpClient: HttpClient get() = api.client
        override fun baseUrl(): String = api.buildConfig.API_URL_BASE_STRIPPED
        override fun authToken(): String? {
            val token = api.applicationStorage.account.loadAuth()?.accessToken
            // Blank tokens and the literal text "null" count as absent, so a stored value of
            // "null" yields null and no header is sent.
            return token?.takeIf { it.isNotBlank() && it != "null" }
        }
    }

    /**
     * The no-argument constructor uses the Koin-injected Api; pass a Deps instance directly to
     * supply other wiring.
     */
    constructor() : this(KoinDeps())

    /**
     * Probes whether [displayName] is still free.
     *
     * Returns:
     * - [ConsumerProfileAvailabilityResult.Available]   — handle is free.
     * - [ConsumerProfileAvailabilityResult.NotAvailable] — handle is taken.
     * - [ConsumerProfileAvailabilityResult.Network]       — couldn't reach server.
     * - [ConsumerProfileAvailabilityResult.Error]         — non-2xx or malformed body.
     */
    open suspend fun checkUsernameAvailability(displayName: String): ConsumerProfileAvailabilityResult {
        // The body is built before the try, so a failure while encoding it reaches the caller
        // instead of becoming Network.
        val body = ConsumerProfileCheckUsernameRequest(displayName).toJsonString()
        return try {
            // Paths are concatenated with no separator, so baseUrl() must supply any slash the URL
            // needs.
            val response = deps.httpClient.post("${deps.baseUrl()}ltk/commenting/v1/user/check") {
                setBody(TextContent(body, ContentType.Application.Json))
                headers { deps.authToken()?.let { append("Authorization", "Bearer $it") } }
            }
            // A non-2xx status returns Error with the status and body text; if reading the body
            // fails, the text is empty.
            if (response.status.value !in 200..299) {
                return ConsumerProfileAvailabilityResult.Error(
                    response.status.value,
                    runCatching { response.bodyAsText() }.getOrDefault("")
                )
            }
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            // A body that fails to decode gives null, which becomes Error with the 2xx status, for
            // example a 200 with an empty body yields Error(200, "").
            val parsed = runCatching {
                format.decodeFromString(ConsumerProfileCheckUsernameResponse.serializer(), text)
            }.getOrNull()
            when {
                parsed == null -> ConsumerProfileAvailabilityResult.Error(
                    response.status.value,
                    text
                )
                parsed.available -> ConsumerProfileAvailabilityResult.Available
                else -> ConsumerProfileAvailabilityResult.NotAvailable
            }
        } catch (_: Exception) {
            // Any exception thrown while sending, reading or decoding inside the try is reported
            // as Network.
            ConsumerProfileAvailabilityResult.Network
        }
    }

    /**
     * Asks the server to send a verification SMS to [phoneE164].
     * A 400 response maps to [SmsSendResult.InvalidCountry].
     */
    open suspend fun sendVerificationCode(phoneE164: String, source: String): SmsSendResult {
        val body = buildJsonObject {
            put("phone", phoneE164)
            put("source", source)
            // The consent flag is always sent as true; callers cannot change it.
            put("consented", true)
        }.toString()

        return try {
            val response = deps.httpClient.post("${deps.baseUrl()}${SMS_SEND_PATH}") {
                setBody(TextContent(body, ContentType.Application.Json))
                headers { deps.authToken()?.let { append("Authorization", "Bearer $it") } }
            }
            // Only an exact 200 counts as success, so a 204 or another 2xx falls through to Error
            // with that status.
            when (response.status) {
                HttpStatusCode.OK -> SmsSendResult.Success
                HttpStatusCode.BadRequest -> SmsSendResult.InvalidCountry
                HttpStatusCode.Conflict -> SmsSendResult.Conflict
                HttpStatusCode.TooManyRequests -> SmsSendResult.RateLimit
                else -> SmsSendResult.Error(response.status.value)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation propagates instead of being
            // reported as Error(-1).
            throw e
        } catch (_: Exception) {
            // The value -1 marks a failure with no HTTP status, which keeps it apart from real
            // status codes.
            SmsSendResult.Error(-1)
        }
    }

    /**
     * Submits the [code] the user received via SMS for [phoneE164].
     *
     * A 404 response maps to [SmsCheckResult.CodeExpired], while a 400
     * maps to [SmsCheckResult.InvalidCode].
     */
    open suspend fun checkVerificationCode(phoneE164: String, code: String): SmsCheckResult {
        val body = buildJsonObject {
            put("phone", phoneE164)
            put("code", code)
        }.toString()

        return try {
            val response = deps.httpClient.post("${deps.baseUrl()}${SMS_CHECK_PATH}") {
                setBody(TextContent(body, ContentType.Application.Json))
                headers { deps.authToken()?.let { append("Authorization", "Bearer $it") } }
            }
            // Here a 400 means a wrong code and a 404 an expired one, and a 409 is not
            // special-cased, so it becomes Error(409).
            when (response.status) {
                HttpStatusCode.OK -> SmsCheckResult.Success
                HttpStatusCode.BadRequest -> SmsCheckResult.InvalidCode
                HttpStatusCode.NotFound -> SmsCheckResult.CodeExpired
                HttpStatusCode.TooManyRequests -> SmsCheckResult.RateLimit
                else -> SmsCheckResult.Error(response.status.value)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            SmsCheckResult.Error(-1)
        }
    }

    /**
     * Updates the consumer profile's `name` for [userId].
     *
     * PATCH `{apiUrl}/ltk/v3/consumer_profiles/{userId}`.
     */
    open suspend fun updateName(userId: String, name: String): ConsumerProfileUpdateResult {
        val body = ConsumerProfileUpdateNameRequest(
            ConsumerProfileUpdateNameRequest.NamePayload(userId, name)
        ).toJsonString()
        // Because sendJson is inline, this lambda may call the suspending patch directly.
        return sendJson { client ->
            client.patch("${deps.baseUrl()}ltk/v3/consumer_profiles/$userId") {
                setBody(TextContent(body, ContentType.Application.Json))
                headers { deps.authToken()?.let { append("Authorization", "Bearer $it") } }
            }
        }
    }

    /**
     * Sets the consumer profile's display handle to [displayName].
     */
    open suspend fun updateUsername(displayName: String): ConsumerProfileUpdateResult {
        val body = ConsumerProfileUpdateUsernameRequest(displayName).toJsonString()
        // The username update uses POST, while the name update uses PATCH.
        return sendJson { client ->
            client.post("${deps.baseUrl()}ltk/commenting/v1/user") {
                setBody(TextContent(body, ContentType.Application.Json))
                headers { deps.authToken()?.let { append("Authorization", "Bearer $it") } }
            }
        }
    }

    /**
     * Runs [block] against the shared client and maps the response to an
     * update result; any exception becomes [ConsumerProfileUpdateResult.Network].
     */
    private suspend inline fun sendJson(block: (HttpClient) -> HttpResponse): ConsumerProfileUpdateResult =
        try {
            val response = block(deps.httpClient)
            if (response.status.value in 200..299) {
                // The notification runs only on a 2xx response and before Success is returned;
                // failed updates never trigger it.
                FollowingListFlow.notifyProfileEdited()
                ConsumerProfileUpdateResult.Success
            } else {
                // Non-2xx responses keep the status and body text for the caller, with an empty
                // string when the body cannot be read.
                ConsumerProfileUpdateResult.HttpError(
                    response.status.value,
                    runCatching { response.bodyAsText() }.getOrDefault("")
                )
            }
        } catch (_: Exception) {
            // Any exception inside the try, including one from the notification call, becomes
            // Network.
            ConsumerProfileUpdateResult.Network
        }

    companion object {
        /**
         * Both SMS paths are relative and are appended to baseUrl() in the same way as the inline
         * paths above.
         */
        private const val SMS_SEND_PATH = "ltk/v1/consumer_profiles/sms/verify/send"
        private const val SMS_CHECK_PATH = "ltk/v1/consumer_profiles/sms/verify/check"
    }
}
