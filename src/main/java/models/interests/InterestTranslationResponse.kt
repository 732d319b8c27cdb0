/*
 * Parses a JSON response into this data class, reading its list of interest translations from the
 * key interest_translations.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 興味関心翻訳レスポンス用データクラス
 */
@Serializable
data class InterestTranslationResponse(
    @SerialName("interest_translations")
    val interestTranslations: List<InterestTranslation> = emptyList()
) {
    companion object {
        /**
         * JSONからの変換
         */
        fun fromJsonString(jsonString: String): InterestTranslationResponse? {
            return try {
                getFormat().decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                // Any exception thrown while decoding, such as on malformed JSON, is caught and
                // gives null, so callers must handle null.
                null
            }
        }
    }
}
