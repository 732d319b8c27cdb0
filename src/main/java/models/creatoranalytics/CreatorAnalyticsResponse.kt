/*
 * Carries creator analytics metadata and per-post stats, and round-trips them through JSON using
 * the shared format instance.
 */
package models.creatoranalytics

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class CreatorAnalyticsResponse(
    @SerialName("meta")
    var meta: CreatorAnalyticsMeta? = null,
    @SerialName("post_stats")
    var postStats: List<CreatorAnalyticsPostStat?>? = null
): KoinComponent {
    fun toJsonString(): String = format.encodeToString(this)

    /**
     * Decodes into a new instance before assigning, so a parse failure leaves both fields
     * unchanged, while absent keys reset their field to null.
     */
    fun fromJsonString(jsonString: String) {
        val response = format.decodeFromString<CreatorAnalyticsResponse>(jsonString)
        meta = response.meta
        postStats = response.postStats
    }
}
