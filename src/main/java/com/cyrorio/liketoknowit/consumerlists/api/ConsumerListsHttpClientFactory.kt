/*
 * Builds a Ktor HttpClient over the OkHttp client from the lists client factory. The client treats
 * non-2xx responses as errors and retries failed requests.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.LoggingConfig

import timber.log.Timber

/**
 * Builds the [HttpClient] used for consumer lists calls.
 */
internal object ConsumerListsHttpClientFactory {

    fun create(): HttpClient = HttpClient(OkHttp) {
        // With expectSuccess on, a non-2xx response throws, so the retry plugin and callers see it
        // as a failure.
        expectSuccess = true
        engine {
            preconfigured = ClientFactory.createListsOkHttpClient()
        }
        install(HttpRequestRetry) {
            // One first attempt plus up to two retries, three in all, waiting 2000 ms and then
            // 4000 ms.
            maxRetries = 2
            // Linear backoff: 2s per retry attempt.
            delayMillis { retry -> retry * 2000L }
        }
    }

    private fun LoggingConfig.configureLogging() {
        level = LogLevel.BODY
        logger = object : Logger {
            override fun log(message: String) {
                Timber.tag("Ktor-Lists").d(message)
            }
        }
    }
}
