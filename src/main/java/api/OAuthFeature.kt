package api

import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpStatusCode

/**
 * Ktor plugin of the authenticated client: when a signed-in user's request comes back 401, it asks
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
        onResponse { response ->
            if (response.status == HttpStatusCode.Unauthorized && getToken().isNotBlank()) {
                refreshToken()
            }
        }
    }
}
