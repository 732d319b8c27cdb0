/*
 * Holds three nullable serializable fields; any key missing from the input stays null.
 */
package models.brands.response.follows.sample

import kotlinx.serialization.Serializable

@Serializable
data class Meta (
	var limit : Int?    = null,
	var next  : String? = null,
	var total : Int?    = null
)
