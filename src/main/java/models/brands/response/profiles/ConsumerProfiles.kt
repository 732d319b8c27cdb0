/*
 * Holds a list of consumer profiles read from the JSON key consumer_profiles, and converts it to
 * and from JSON text through the shared format instance.
 */
package models.brands.response.profiles

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class ConsumerProfiles(
    @SerialName("consumer_profiles")
    var consumerProfiles: List<ConsumerProfile>? = null
){
    fun toJsonString(): String = format.encodeToString(this)

    companion object{
        fun fromJsonString(jsonString: String): ConsumerProfiles? {
            return try {
                format.decodeFromString<ConsumerProfiles>(jsonString)
            }catch (e: Exception){
                null
            }
        }
    }
}
