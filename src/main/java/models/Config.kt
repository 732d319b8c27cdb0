/*
 * Serializable key/value pair whose fields default to empty strings when absent.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class Config(
    val key: String = "",
    val value: String = ""
)
