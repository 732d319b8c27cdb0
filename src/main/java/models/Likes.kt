/*
 * Holds a likes payload of likes, profiles, media objects, products and meta that is filled in
 * place, either by decoding JSON with the shared format or by fetching through the injected
 * repository, and can be encoded back to JSON.
 */
package models

import common.Repo
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class Likes(
    var likes: List<Like>? = null,
    var profiles: List<Profile>? = null,
    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = null,
    var products: List<Product>? = null,
    var meta: Meta? = null,
) : KoinComponent {
    /**
     * Resolved lazily through Koin, so Koin must be started before fetchLikes first runs.
     */
    private val repo: Repo by inject()

    fun toJsonString(): String =  format.encodeToString(this)

    /**
     * Decodes into a temporary instance and copies every field over, nulls included, because this
     * cannot be reassigned.
     */
    fun fromJsonString(jsonString: String) {
        val likes = format.decodeFromString<Likes>(jsonString)
        this.likes = likes.likes
        this.profiles = likes.profiles
        this.mediaObjects = likes.mediaObjects
        this.products = likes.products
        this.meta = likes.meta
    }

    suspend fun fetchLikes(useCacheFeatureFlag: Boolean): Likes? {
        val likes = repo.fetchLikes(useCacheFeatureFlag).data
        // When the repository returns no data, the current fields stay unchanged.
        likes ?: return null
        this.likes = likes.likes
        this.profiles = likes.profiles
        this.mediaObjects = likes.mediaObjects
        this.products = likes.products
        // Returns the fetched instance, not this.
        return likes
    }
}
