package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class PostMessageData(
    var data: PMData? = null
) {

    fun toJsonString(): String { return format.encodeToString(this) }

    // Keeps only payload and type of the decoded data; other fields take their defaults.
    fun fromJsonString(jsonString: String) {
        // Decoding with the shared format overwrites this instance's data rather than returning a
        // new object.
        val decode: PostMessageData = format.decodeFromString(jsonString)
        data = PMData(decode.data?.payload, decode.data?.type)
    }

}
