/*
 * Sends a JSON PATCH request and returns the response body as text when the status is 2xx,
 * otherwise throws IllegalStateException. When includeToken is true it uses the authenticated
 * client and adds the bearer and language headers. Any extraHeaders are appended after those.
 * Failures other than cancellation reach the caller as IllegalStateException labelled with
 * debugLabel.
 */
package common.api

import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

suspend fun Api.patchStrict(
    includeToken: Boolean,
    url: String,
    debugLabel: String,
    jsonBody: String,
    extraHeaders: Map<String, String> = emptyMap()
): String {
    try {
        // The token flag picks both the client and whether the auth and language headers below are
        // added.
        val httpClient: HttpClient = if (includeToken) client else noOAuthClient

        val response = httpClient.patch(url) {
            setBody(TextContent(jsonBody, ContentType.Application.Json))

            if (includeToken) {
                headers {
                    // A blank token sends no Authorization header, but Accept-Language is still
                    // added.
                    if (returnToken().isNotBlank()) {
                        // A single space separates "Bearer" from the token, so the token value
                        // follows the scheme word.
                        append("Authorization", "Bearer " + returnToken())
                    }
                    append("Accept-Language", "en-US,en;q=0.9")
                }
            }

            if (extraHeaders.isNotEmpty()) {
                headers {
                    extraHeaders.forEach { (k, v) -> append(k, v) }
                }
            }
        }

        val body = response.bodyAsText()

        if (response.status.isSuccess()) {
            if (api.buildConfig.IS_DEBUG) repo.onConsoleLog("<-- $debugLabel: ", body)
            return body
        }

        // Only debug builds include up to 500 characters of the error body in the message.
        val errMsg = if (api.buildConfig.IS_DEBUG) {
            "$debugLabel failed: HTTP ${response.status.value} ${body.take(500)}"
        } else {
            "$debugLabel failed: HTTP ${response.status.value}"
        }

        throw IllegalStateException(errMsg)

    } catch (e: CancellationException) {
        // Rethrowing cancellation unchanged lets coroutine cancellation propagate instead of
        // becoming a request failure.
        throw e
    } catch (e: IllegalStateException) {
        // Rethrown as is so the HTTP-status error thrown above is not wrapped a second time.
        throw e
    } catch (e: Throwable) {
        // Any other error, such as a network failure, is wrapped with its cause kept.
        throw IllegalStateException("$debugLabel request failed", e)
    }
}
