/*
 * Holds a width and height pair that can be saved through Java serialization or turned into JSON
 * and back with the imported format.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class OnboardingOverlaySize(
    var width: Int? = 0,
    var height: Int? = 0
) : java.io.Serializable, KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes into a temporary copy, then overwrites both fields of this object instead of
     * returning a new one.
     */
    fun fromJsonString(jsonString: String) {
        val res = format.decodeFromString<OnboardingOverlaySize>(jsonString)
        this.width = res.width
        this.height = res.height
    }
}
