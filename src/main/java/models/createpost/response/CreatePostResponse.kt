package models.createpost.response

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

@Serializable
data class CreatePostResponse(
    // General response from backend, mapped to Post.
    var post: Post? = null,
    // ltk create response, also mapped to Post.
    var ltk: Post? = null,
    var profiles: List<Profile> = emptyList(),
    @SerialName("media_objects")
    var mediaObjects: List<MediaObject> = emptyList(),
    @SerialName("cover_photos")
    var coverPhotos: List<CoverPhoto> = emptyList(),
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a new instance; this receiver's fields are not read or changed.
     */
    fun fromJsonString(jsonString: String): CreatePostResponse {
        return explicitNullsFormat.decodeFromString(serializer(), jsonString)
    }

    companion object {
        // ── Private decode helper ─────────────────────────────────────────────────

        private fun decodeRaw(s: String): CreatePostResponse? =
            runCatching { explicitNullsFormat.decodeFromString(serializer(), s) }.getOrNull()

        // ── Flexible decode ─────────────────────────────────────────────────────────────────────

        /**
         * Tries the canonical format first. If both post and ltk are null it falls back
         * to the flat-data format ({"data":{...}}).
         */
        fun decodeFlexible(jsonString: String): CreatePostResponse? {
            // 1. Try canonical format first.
            val direct = decodeRaw(jsonString)
            // A canonical decode with neither post nor ltk falls through, because a flat-data body
            // can decode to all defaults here.
            if (direct != null && (direct.post != null || direct.ltk != null)) {
                return mergeLtkIntoPost(direct)
            }
            // 2. Unwrap flat-data format: {"data": {"post": ..., ...}}
            val obj = runCatching {
                explicitNullsFormat.parseToJsonElement(jsonString).jsonObject
            }.getOrNull() ?: return null

            // Without a "data" object there is nothing to unwrap, so the result is null even if
            // the canonical decode succeeded.
            val dataEl = obj["data"]?.jsonObject ?: return null
            // A "post" key present in data wins; "ltk" is used only when "post" is absent, and
            // either is stored under "post".
            val postEl = dataEl["post"] ?: dataEl["ltk"]

            val merged = buildJsonObject {
                postEl?.let { put("post", it) }
                dataEl["media_objects"]?.let { put("media_objects", it) }
                // Later put calls overwrite earlier ones, so a top-level key wins over the same
                // key inside "data".
                obj["media_objects"]?.let { put("media_objects", it) }
                dataEl["profiles"]?.let { put("profiles", it) }
                obj["profiles"]?.let { put("profiles", it) }
                dataEl["cover_photos"]?.let { put("cover_photos", it) }
                obj["cover_photos"]?.let { put("cover_photos", it) }
            }
            // Returns null when the rebuilt object fails to decode; ltk stays null on this path
            // because the body goes into post.
            return decodeRaw(merged.toString())?.let { mergeLtkIntoPost(it) }
        }

        /**
         * If post is null but ltk is non-null, promotes ltk into post
         * so callers only ever need to check resp.post.
         */
        fun mergeLtkIntoPost(resp: CreatePostResponse): CreatePostResponse {
            val effectivePost = resp.post ?: resp.ltk
            // When post is already set it is kept and ltk is ignored; ltk itself is left in the
            // copy.
            return if (effectivePost != null && resp.post == null) resp.copy(post = effectivePost) else resp
        }
    }
}
