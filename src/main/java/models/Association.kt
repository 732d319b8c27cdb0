/*
 * Serializable association holding only a name, which decodes to an empty string when absent.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class Association(val name: String = "")
