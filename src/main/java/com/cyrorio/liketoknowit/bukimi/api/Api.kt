/*
 * Sends HTTP requests through one shared Ktor client that logs, retries and reports every response
 * through two optional callbacks. makeCall fills a request builder with a method, a URL, query
 * parameters from applyParameters and headers from applyHeaders, then runs it on the Default
 * dispatcher. The client reads the callbacks each time it validates a response, so they should be
 * set before any call whose response they must see.
 */
package com.cyrorio.liketoknowit.bukimi.api

import com.cyrorio.liketoknowit.bukimi.Bukimi
import models.ApiGetQueryParameter

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

public class Api {

    /**
     * Gets every response whose status is neither 200 nor 202, wrapped with its body text; the
     * exception is handed to this callback, not thrown by the validator.
     */
    public var onNetworkException: ((ClientRequestException) -> Unit)? = null
    /**
     * Gets only responses with status 200 or 202.
     */
    public var onNetworkResponse: ((HttpResponse) -> Unit)? = null

    private val authedClient: HttpClient = HttpClient() {
        install(Logging)
        install(HttpRequestRetry) {
            // Up to two retries follow the first attempt, and the delay is the retry count times
            // 2000 ms, so each later retry waits longer.
            maxRetries = 2
            delayMillis { retry -> retry * 2000L }
        }
        HttpResponseValidator {
            validateResponse { response ->
                when (response.status) {
                    HttpStatusCode.OK -> {
                        onNetworkResponse?.invoke(response)
                    }

                    HttpStatusCode.Accepted -> {
                        onNetworkResponse?.invoke(response)
                    }

                    else -> {
                        // Any other status lands here, including success codes such as 201 or 204.
                        onNetworkException?.invoke(ClientRequestException(response, response.bodyAsText()))
                    }
                }
            }
            // Logs any exception raised while a response is handled, then builds the fallback
            // response from getExceptionResponse.
            this.handleResponseExceptionWithRequest { throwable, request ->
                Timber.e(throwable)
                getExceptionResponse()
            }
        }
    }

    /**
     * Appends each parameter to the URL query in list order. A null key or value becomes an empty
     * string, so key page with a null value gives page=, and a repeated key is added again rather
     * than replaced.
     */
    private fun applyParameters(builder: HttpRequestBuilder, params: List<ApiGetQueryParameter>) {
        builder.url {
            params.forEach { it ->
                parameters.append(it.key ?: "", it.value ?: "")
            }
        }
    }

    private fun applyHeaders(builder: HttpRequestBuilder, extraHeaders: Map<String, String>, locale: String?) {
        builder.headers {
            // No Authorization header is sent when there is no persistent storage or no stored
            // token.
            val persistedAuthToken = Bukimi.persistentStorage?.persistedAuthToken

            // A stored value containing HTML markup is not sent as a token
            if (persistedAuthToken != null && !persistedAuthToken.contains("<html>")) {
                append(HttpHeaders.Authorization, "Bearer $persistedAuthToken")
            }

            // A blank locale sends only the weighted wildcard; a locale of fr-FR gives fr-FR,
            // *;q=0.5, which ranks fr-FR above any other language.
            if (locale.isNullOrBlank()) {
                append(HttpHeaders.AcceptLanguage, "*;q=0.5")
            } else {
                append(HttpHeaders.AcceptLanguage, "$locale, *;q=0.5")
            }

            // Extra headers are appended after the defaults, so a name already set above, such as
            // Authorization, gets a second value instead of being replaced.
            extraHeaders.forEach { (k, v) ->
                append(k, v)
            }
        }
    }

    /**
     * The branches differ only in the HTTP method they set. The call returns the response only
     * after the client's validator and retry logic have run. The default empty locale gives the
     * wildcard Accept-Language.
     */
    public suspend fun makeCall(
        operation: Operation,
        url: String,
        parameters: List<ApiGetQueryParameter> = listOf(),
        locale: String = "",
        headers: Map<String, String> = mapOf(),
    ): HttpResponse =
        withContext(Dispatchers.Default) {
            when (operation) {
                Operation.GET -> {
                    val call = HttpStatement(
                        builder = HttpRequestBuilder().apply {
                            url(url)
                            applyParameters(this, parameters)
                            applyHeaders(this, headers, locale)
                            method = HttpMethod.Get
                        },
                        client = authedClient
                    )
                    return@withContext call.execute()
                }

                Operation.POST -> {
                    val call =
                        HttpStatement(builder = HttpRequestBuilder().apply {
                            method = HttpMethod.Post
                            url(url)
                            applyParameters(this, parameters)
                            applyHeaders(this, headers, locale)
                            method = HttpMethod.Post
                        }, client = authedClient)
                    return@withContext call.execute()
                }

                Operation.PUT -> {
                    val call =
                        HttpStatement(
                            builder = HttpRequestBuilder().apply {
                                method = HttpMethod.Put
                                url(url)
                                applyParameters(this, parameters)
                                applyHeaders(this, headers, locale)
                                method = HttpMethod.Put
                            }, client = authedClient
                        )
                    return@withContext call.execute()
                }

                Operation.DELETE -> {
                    val call =
                        HttpStatement(
                            builder = HttpRequestBuilder().apply {
                                method = HttpMethod.Delete
                                url(url)
                                applyParameters(this, parameters)
                                applyHeaders(this, headers, locale)
                                method = HttpMethod.Delete
                            }, client = authedClient
                        )
                    return@withContext call.execute()
                }

                Operation.PATCH -> {
                    val call =
                        HttpStatement(
                            builder = HttpRequestBuilder().apply {
                                method = HttpMethod.Patch
                                url(url)
                                applyParameters(this, parameters)
                                applyHeaders(this, headers, locale)
                                method = HttpMethod.Patch
                            }, client = authedClient
                        )
                    return@withContext call.execute()
                }
            }
        }
}
