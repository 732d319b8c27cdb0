/*
 * Maps the snake_case pagination keys onto nullable fields, so any missing key decodes as null.
 */
package models.brands.response.posts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Pagination(
	@SerialName("has_more")
	var hasMore: Boolean? = null,
	@SerialName("limit")
	var limit: Int? = null,
	@SerialName("next_cursor")
	var nextCursor: String? = null
)
