/*
 * Holds a follows payload of followers, profiles, media objects and meta that round-trips through
 * JSON using the shared format. Calling fetchFollows refills the three lists from an injected
 * Repo, while the companion parser returns an empty instance instead of failing.
 */
package models

import common.Repo
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class Follows(
    var follows: List<Follower>? = null,
    var profiles: List<Profile>? = null,
    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = null,
    var meta: Meta? = null
) : KoinComponent {
    /**
     * Koin resolves this lazily on first access, so Koin must be started before fetchFollows runs;
     * the JSON methods never touch it.
     */
    private val repo: Repo by inject()

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Always returns true; failure surfaces only as an exception from the repo call.
     */
    suspend fun fetchFollows(useCacheFeatureFlag: Boolean): Boolean {
        val result = repo.fetchFollows(useCacheFeatureFlag)

        // A null data clears all three lists; meta is not updated.
        follows = result.data?.follows
        profiles = result.data?.profiles
        mediaObjects = result.data?.mediaObjects

        return true
    }

    companion object {
        fun fromJsonString(jsonString: String): Follows {
            return try {
                val object_ = format.decodeFromString(serializer(), jsonString)
                return Follows(
                    object_.follows,
                    object_.profiles,
                    object_.mediaObjects,
                    object_.meta
                )
            } catch (e: Exception) {
                // Any decode failure, such as malformed JSON or mismatched types, yields a Follows
                // with every field null rather than propagating the exception.
                Follows()
            }
        }
    }
}
