/*
 * Holds nullable x and y coordinates and round-trips them through JSON with the shared format.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class OnboardingOverlayLocation(
    var x: Int? = 0,
    var y: Int? = 0
) : java.io.Serializable, KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(OnboardingOverlayLocation.serializer(), this)
    }

    /**
     * Replaces both coordinates on this instance, so a key absent from the JSON becomes zero
     * rather than keeping the old value.
     */
    fun fromJsonString(jsonString: String) {
        val location = format.decodeFromString(OnboardingOverlayLocation.serializer(), jsonString)
        this.x = location.x
        this.y = location.y
    }
}
