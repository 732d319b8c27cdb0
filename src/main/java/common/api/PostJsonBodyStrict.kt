/*
 * Sends a JSON POST that either returns the response body or throws, never returning fallback
 * text. It returns the body only for 2xx statuses. Any other status throws IllegalStateException.
 * Coroutine cancellation is rethrown untouched, and every other error is wrapped with the log tag.
 */
package common.api

import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.http.content.TextContent
import java.util.concurrent.CancellationException

internal suspend fun Api.postJsonBodyStrictRequest(
	attachBearerToken: Boolean,
	url: String,
	logTag: String,
	body: String,
	extraHeaders: Map<String, String>
): String {
	try {
		val response = if (attachBearerToken) {
			client.post(url) {
				setBody(TextContent(body, ContentType.Application.Json))
				// Ktor's header skips null values, so with a blank token no Authorization header
				// is sent.
				header(
					HttpHeaders.Authorization,
					"$BEARER ${returnToken()}".takeIf { returnToken().isNotBlank() }
				)
				header(
					LANGUAGE_HEADER_KEY,
					LANGUAGE_HEADER_VALUE
				)
				extraHeaders.forEach { (key, value) ->
					header(key, value)
				}
			}
		} else {
			// This branch sends only the caller's headers, without Accept-Language.
			noOAuthClient.post(url) {
				setBody(TextContent(body, ContentType.Application.Json))
				extraHeaders.forEach { (key, value) ->
					header(key, value)
				}
			}
		}
		val responseBody = response.bodyAsText()
		if (response.status.isSuccess()) {
			if (api.buildConfig.IS_DEBUG) {
				repo.onConsoleLog.invoke(
					"<-- $logTag: ('$body'): ",
					responseBody
				)
			}
			return responseBody
		}
		// The message always has the status code; debug builds add up to 500 characters of the
		// body.
		throw IllegalStateException(
			"$logTag failed: HTTP ${response.status.value}${
				if (api.buildConfig.IS_DEBUG) {
					" ${responseBody.take(500)}"
				} else ""
			}"
		)
	} catch (cancellation: CancellationException) {
		// Rethrown before the generic catch so cancellation still propagates; on the JVM this is
		// the same type kotlinx coroutines uses.
		throw cancellation
	} catch (error: IllegalStateException) {
		// Keeps the status failure above from being wrapped a second time by the catch below.
		throw error
	} catch (error: Throwable) {
		throw IllegalStateException("$logTag request failed", error)
	}
}
