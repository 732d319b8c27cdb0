/*
 * Builds the Ktor HttpClient for retailer product links on top of the app's shared OkHttp client.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.http.HttpHeaders

object PubV1RetailerProductLinksHttpClientFactory {

    fun create(): HttpClient =
        HttpClient(OkHttp) {
            // Non-2xx responses throw instead of returning, so callers must catch failures.
            expectSuccess = true
            engine {
                preconfigured = ClientFactory.createOkHttpClient()
            }
        }

    // Logging setup that is not installed on the client built by create()
    private fun configureLogging(install: LoggingConfig) {
        install.level = LogLevel.BODY
        install.sanitizeHeader(predicate = ::isAuthorizationHeader)
        install.logger = KtorTimberLogger()
    }

    /**
     * Serves as the sanitizeHeader predicate, so only the Authorization header is masked in logs.
     */
    private fun isAuthorizationHeader(header: String): Boolean =
        header == HttpHeaders.Authorization
}
