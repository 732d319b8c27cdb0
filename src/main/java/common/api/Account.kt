/*
 * Wraps the auth service's account endpoints through the injected Api, and each call returns the
 * raw response body as a String. login sends form-encoded credentials and fetchUser reads the
 * current user; both tag their request with the "user" persistent-cache context.
 */
package common.api

import io.ktor.http.Parameters
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * API endpoints relative to user accounts
 */
class Account : KoinComponent {

    private val api: Api by inject()

    /**
     * Always passes false for useCacheFeatureFlag, whatever the caller wants, whereas fetchUser
     * leaves that choice to its caller.
     */
    suspend fun login(username: String, password: String): String =
        api.postForm(
            url = "https://auth.shopper.example/api/login/",
            formData = Parameters.build {
                append("client_id", "")
                append("client_secret", "")
                append("username", username)
                append("password", password)
            },
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "user",
            ),
        )

    suspend fun fetchUser(useCacheFeatureFlag: Boolean): String =
        api.get(
            url = "https://auth.shopper.example/api/users/me/",
            parameters = emptyList(),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "user",
            ),
        )
}
