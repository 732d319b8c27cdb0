/*
 * Holds a set of optional link strings, each mapped by @SerialName to an upper-case JSON key, and
 * turns the whole set to and from JSON through the shared format instance imported from common.
 */
package models

import common.format
import kotlin.jvm.JvmField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class Links(
    @JvmField
    @SerialName("GS_ANON_WEB")
    var gsAnonWeb: String? = null,
    @JvmField
    @SerialName("GS_EMAIL")
    var gsEmail: String? = null,
    @JvmField
    @SerialName("GS_WEB")
    var gsWeb: String? = null,
    @JvmField
    @SerialName("LTK_EMAIL")
    var ltkEmail: String? = null,
    @JvmField
    @SerialName("LTK_WEB")
    var ltkWeb: String? = null,
    @JvmField
    @SerialName("TAILORED_EMAIL")
    var tailoredEmail: String? = null,
    @JvmField
    @SerialName("ANDROID_CONSUMER_APP")
    var androidConsumerApp: String? = null,
    @JvmField
    @SerialName("ANDROID_CONSUMER_APP_SS")
    var androidConsumerAppScreenshots: String? = null
): KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }
    /**
     * Reads nothing from the receiver and returns a new Links decoded from the given text, so
     * callers must use the returned object.
     */
    fun fromJsonString(jsonString: String): Links {
        return format.decodeFromString(serializer(), jsonString)
    }
}
