/*
 * Wraps a nullable settings list, written to and read from the JSON key settings through the
 * shared format, and fromJsonString refills it in place.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class LtkSettings(
    @SerialName("settings")
    var ltkSetting: List<LtkSetting>? = null,
) : KoinComponent {
    fun toJsonString(): String? {
        return format.encodeToString(LtkSettings.serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        val ltkSetting: LtkSettings = format.decodeFromString(LtkSettings.serializer(), jsonString)
        // A JSON object without the settings key leaves this null.
        this.ltkSetting = ltkSetting.ltkSetting
    }
}
