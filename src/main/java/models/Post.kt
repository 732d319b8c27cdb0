package models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A creator's post as the create/update/get post endpoints return it. Also read with Gson (posts
 * in process), so both libraries use the same names.
 */
@Serializable
data class Post(
    var id: String? = null,
    var caption: String? = null,
    var title: String? = null,
    var type: String? = null,
    var state: String? = null,
    @SerialName("share_url") @SerializedName("share_url") var shareUrl: String? = null,
    @SerialName("hero_image") @SerializedName("hero_image") var heroImage: String? = null,
    @SerialName("profile_id") @SerializedName("profile_id") var profileId: String? = null,
    @SerialName("media_object_ids") @SerializedName("media_object_ids") var mediaObjectIds: List<String>? = null,
    @SerialName("post_product_count") @SerializedName("post_product_count") var postProductCount: Int? = null,
    @SerialName("published_at") @SerializedName("published_at") var publishedAt: String? = null,
    @SerialName("created_at") @SerializedName("created_at") var createdAt: String? = null,
    @SerialName("updated_at") @SerializedName("updated_at") var updatedAt: String? = null,
)
