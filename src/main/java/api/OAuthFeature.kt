/*
 * Installs a Ktor client plugin that calls the token lambda again for every request and every
 * response, so the header always carries the token current at that moment. Until they are
 * configured, the lambdas are defaults that return blank values or do nothing.
 */
package api

import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

/**
 * Ktor plugin of the authenticated client: a request that sets no Authorization header of its own
 * carries the signed-in user's bearer token; when a signed-in user's request comes back 401, it asks
 * for the tokens to be refreshed so the next request carries a fresh one.
 */
object OAuthFeature {
    class Config {
        var getToken: () -> String = { "" }
        var refreshToken: () -> Unit = {}
        var userId: () -> String = { "" }
    }

    val Feature = createClientPlugin("OAuthFeature", ::Config) {
        val getToken = pluginConfig.getToken
        val refreshToken = pluginConfig.refreshToken
        onRequest { request, _ ->
            val token = getToken()
            // A blank token adds nothing, and an Authorization header the caller set itself wins;
            // a token of abc becomes the header Bearer abc.
            if (token.isNotBlank() && !request.headers.contains(HttpHeaders.Authorization)) {
                request.headers.append(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        onResponse { response ->
            if (response.status == HttpStatusCode.Unauthorized && getToken().isNotBlank()) {
                refreshToken()
            }
        }
    }
}
