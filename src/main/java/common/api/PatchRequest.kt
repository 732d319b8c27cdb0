/*
 * Works like the DELETE helper but sends a body and returns the body text instead of the response
 * object.
 */
package common.api

import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent

/**
 * Sends a JSON PATCH and returns the response body; any failure yields "{}", like the other
 * verbs. With includeToken the bearer token and language headers are added.
 */
internal suspend fun Api.patchBody(
    includeToken: Boolean,
    url: String,
    jsonBody: String,
    headers: Map<String, String>
): String {
    return try {
        val httpClient = if (includeToken) client else noOAuthClient
        val response = httpClient.patch(url) {
            // The string is sent as-is with a JSON content type, so callers pass JSON that is
            // already encoded.
            setBody(TextContent(jsonBody, ContentType.Application.Json))
            headers {
                if (includeToken) {
                    if (returnToken().isNotBlank()) {
                        append(AUTHORIZATION, "$BEARER ${returnToken()}")
                    }
                    append(LANGUAGE_HEADER_KEY, LANGUAGE_HEADER_VALUE)
                }
                // Caller headers come after the token and language headers for both clients, and
                // append adds a value instead of replacing an existing one.
                headers.forEach { (key, value) -> append(key, value) }
            }
        }
        // The body is returned for any status the client lets through, so an error body can also
        // reach the caller.
        response.bodyAsText()
    } catch (e: Throwable) {
        "{}"
    }
}
