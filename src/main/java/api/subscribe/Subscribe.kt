/*
 * Wraps the follower-service subscription endpoint for one profile. Subscribe posts a JSON body
 * listing the id, and unsubscribe sends a delete to the same URL with the id as a query parameter.
 */
package api.subscribe

import common.api.Api
import io.ktor.client.statement.HttpResponse
import io.ktor.http.parametersOf
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Subscribe : KoinComponent {
    /**
     * Koin resolves this lazily on first use, so an Api binding must be registered before either
     * method runs.
     */
    private val api: Api by inject()

    suspend fun subscribe(profileId: String): String = api.postJsonBody(
        "${api.buildConfig.API_URL_BASE}follower-service/v2/subscription/",
        jsonBody = buildJsonObject {
            // The field takes a list, so the single id is wrapped in a one-element array; id abc
            // gives {"profile_ids":["abc"]}.
            put("profile_ids", JsonArray(listOf(JsonPrimitive(profileId))))
        }.toString(),
        useCacheFeatureFlag = false,
        applicationContext = PersistentCacheApplicationContext(
                "daily_drops",
            ),
    )

    /**
     * Returns the nullable HttpResponse from Api.delete unchanged, while subscribe returns the
     * String from postJsonBody.
     */
    suspend fun unsubscribe(profileId: String): HttpResponse? = api.delete(
        "${api.buildConfig.API_URL_BASE}follower-service/v2/subscription/",
        parameters = parametersOf("profile_ids[]", profileId),
    )
}
