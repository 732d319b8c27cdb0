/*
 * Carries a list of interest IDs for a translation request and turns it into a JSON string.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 興味関心翻訳リクエスト用データクラス
 */
@Serializable
data class InterestTranslationRequest(
    @SerialName("interest_ids")
    val interestIds: List<String> = emptyList()
) {
    /**
     * JSONへの変換
     */
    fun toJsonString(): String {
        // Encodes with the shared format from getFormat, writing the list under the key
        // interest_ids.
        return getFormat().encodeToString(serializer(), this)
    }
}
