/*
 * Paging metadata nested in FollowedBrands, whose fields stay null when absent from the JSON.
 */
package models.brands.response

import kotlinx.serialization.Serializable

@Serializable
data class Meta(
	var limit: Int? = null,
	var next: String? = null
)
