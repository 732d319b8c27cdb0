/*
 * Serializable holder for three optional strings, each null by default.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class PMData(
    var response: String? = null,
    var payload: String? = null,
    var type: String? = null
)
