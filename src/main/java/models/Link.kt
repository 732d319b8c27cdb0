/*
 * Holds eight optional strings under fixed serialized key names and converts them to and from JSON
 * with the shared `format` instance. `fromJsonString` updates this object in place rather than
 * returning a new one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Each field defaults to an empty string, so a key missing from the input decodes as empty rather
 * than null.
 */
@Serializable
data class Link(
    @SerialName("ANDROID_CONSUMER_APP")
    var androidConsumerApp: String? = "",
    @SerialName("ANDROID_CONSUMER_APP_SS")
    var androidConsumerAppSs: String? = "",
    @SerialName("IOS_CONSUMER_APP")
    var iosConsumerApp: String? = "",
    @SerialName("IOS_CONSUMER_APP_SS")
    var iosConsumerAppSs: String? = "",
    @SerialName("LTK_EMAIL")
    var ltkEmail: String? = "",
    @SerialName("LTK_WEB")
    var ltkWeb: String? = "",
    @SerialName("LTK_WIDGET")
    var ltkWidget: String? = "",
    @SerialName("TAILORED_EMAIL")
    var tailoredEmail: String? = ""
) : KoinComponent {
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    fun fromJsonString(jsonString: String) {
        // Decoding into a separate instance first means a malformed string throws before any field
        // of this object changes.
        val src = format.decodeFromString(serializer(), jsonString)
        this.androidConsumerApp = src.androidConsumerApp
        this.androidConsumerAppSs = src.androidConsumerAppSs
        this.iosConsumerApp = src.iosConsumerApp
        this.iosConsumerAppSs = src.iosConsumerAppSs
        this.ltkEmail = src.ltkEmail
        this.ltkWeb = src.ltkWeb
        this.ltkWidget = src.ltkWidget
        this.tailoredEmail = src.tailoredEmail
    }
}
