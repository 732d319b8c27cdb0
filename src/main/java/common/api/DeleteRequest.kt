/*
 * Chooses the authenticated or the plain client by includeToken, copies the parameters into the
 * query, and adds headers only for authenticated calls.
 */
package common.api

import io.ktor.client.request.delete
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Parameters

/**
 * Sends a DELETE with the parameters appended to the url's query and returns the response, or
 * null when the request fails.
 */
internal suspend fun Api.deleteBody(
    includeToken: Boolean,
    url: String,
    parameters: Parameters
): HttpResponse? {
    return try {
        val httpClient = if (includeToken) client else noOAuthClient
        httpClient.delete(url) {
            url {
                // Every value of a key is appended; for example, ids with 1 and 2 yields
                // ids=1&ids=2.
                parameters.forEach { key, values -> values.forEach { value -> this.parameters.append(key, value) } }
            }
            headers {
                if (includeToken) {
                    // A blank token leaves out the Authorization header, while the language header
                    // is still sent.
                    if (returnToken().isNotBlank()) {
                        append(AUTHORIZATION, "$BEARER ${returnToken()}")
                    }
                    append(LANGUAGE_HEADER_KEY, LANGUAGE_HEADER_VALUE)
                }
            }
        }
    } catch (e: Throwable) {
        null
    }
}
