/*
 * Groups a brand, one page of its posts and the pagination info, and converts them to and from
 * JSON through the shared format instance.
 */
package models.brands.response.posts

import common.format
import kotlinx.serialization.Serializable
import models.PostsV3Response
import models.brands.response.brand.Brand

@Serializable
data class BrandPosts(
	var pagination: Pagination? = null,
	var brand: Brand? = null,
	var posts: List<Post> = arrayListOf(),
	var postsV3: PostsV3Response = PostsV3Response()
) {
	fun toJsonString(): String = format.encodeToString(serializer(), this)
	/**
	 * Returns a newly decoded object and leaves the receiver's fields unchanged.
	 */
	fun fromJsonString(jsonString: String): BrandPosts =
		format.decodeFromString(serializer(), jsonString)
}
