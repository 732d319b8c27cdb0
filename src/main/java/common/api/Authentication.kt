/*
 * Signs a user in by sending username and password as an OAuth password-grant form to the auth
 * token endpoint, and returns the response text unparsed.
 */
package common.api

import io.ktor.http.Parameters
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Authentication: KoinComponent {
    private val api: Api by inject()

    suspend fun createAuthToken(username: String, password: String): String {
        val params = Parameters.build {
            append("client_id", api.buildConfig.CYRORIO_CLIENT_ID)
            append("scope", "openid email associations profile-write ltk.consumer")
            append("grant_type", "password")
            append("response_type", "token")
            append("username", username)
            append("password", password)
        }

        // The cache flag is false, and the "user" context is passed along with it.
        return api.postForm(
            url = "$API_AUTH_URL/token/",
            formData = params,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("user"),
        )
    }
}
