/*
 * Serializable holder for a single optional string nested inside Login.
 */
package common.models

import kotlinx.serialization.Serializable

@Serializable
class Data {
    var field: String? = null
}
