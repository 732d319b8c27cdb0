package common.api

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext

/**
 * Sends formData as a URL-encoded POST to url and returns the response text; cache arguments and
 * processStatus matter only when useCacheFeatureFlag is true.
 */
suspend fun Api.networkPostFormBody(
    includeToken: Boolean,
    url: String,
    useCacheFeatureFlag: Boolean,
    cachedResponse: PersistentCache?,
    applicationContext: PersistentCacheApplicationContext,
    formData: Parameters,
    processStatus: ((String?, String?) -> Unit)?
): String {
    return try {
        val client = client

        val httpRequestBuilder = HttpRequestBuilder()
        httpRequestBuilder.method = HttpMethod.Post
        httpRequestBuilder.url(url)
        // FormDataContent encodes the parameters as an application/x-www-form-urlencoded body.
        val formDataContent = FormDataContent(formData)
        httpRequestBuilder.setBody(formDataContent)
        // When includeToken is false, neither header below is added.
        if (includeToken) {
            httpRequestBuilder.headers {
                // A blank token skips Authorization, yet Accept-Language is still sent.
                if (!returnToken().isBlank()) {
                    append(
                        name = "Authorization",
                        value = "Bearer ${returnToken()}"
                    )
                }
                append(
                    name = "Accept-Language",
                    value = "en-US,en;q=0.9"
                )
            }
        }

        // The hand-built request runs on the Api's client through an HttpStatement.
        val httpResponse: HttpResponse =
            HttpStatement(httpRequestBuilder, client).execute()
        // With the flag on, the form entries joined by joinToString become requestBody for
        // processNetworkResponse, whose result is returned.
        if (useCacheFeatureFlag) {
            processNetworkResponse(
                resp = httpResponse,
                cachedResponse = cachedResponse,
                applicationContext = applicationContext,
                requestBody = formData.entries().joinToString(),
                processStatus = processStatus
            )
        } else {
            // With the flag off, the body is read as a String, the function's return type.
            httpResponse.body()
        }
    } catch (e: Throwable) {
        // Any failure falls back to an empty JSON object
        "{}"
    }
}
