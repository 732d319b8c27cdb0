/*
 * Serializes a list of query parameters to JSON under the key "query_params", using the shared
 * format configuration from common.
 */
package api.deeplink

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewSchemaV2DeeplinkSourcesRequest(@SerialName("query_params") var queryParams: ArrayList<QueryParams>) {

  fun toJsonString(): String {
    return format.encodeToString(serializer(), this)
  }
}
