/*
 * Each instance owns its own Ktor client with the Logging plugin installed. The token address can
 * be overridden through the constructor.
 */
package com.cyrorio.liketoknowit.bukimi.api

import io.ktor.client.HttpClient
import io.ktor.client.plugins.logging.Logging

/**
 * The client and address of the Bukimi auth token endpoint.
 */
class AuthApi(
    val tokenUrl: String = TOKEN_URL
) {
    val client: HttpClient = HttpClient {
        install(Logging)
    }

    companion object {
        const val TOKEN_URL = "https://auth.storefront.example/token/"
    }
}
