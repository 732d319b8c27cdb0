/*
 * Carries a single asset name and converts it to and from JSON through the shared common format.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class OnboardingCallout(
    var assetName: String = ""
) : java.io.Serializable, KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(OnboardingCallout.serializer(), this)
    }

    /**
     * Overwrites this instance in place instead of returning the decoded copy.
     */
    fun fromJsonString(jsonString: String) {
        val callout = format.decodeFromString(OnboardingCallout.serializer(), jsonString)
        assetName = callout.assetName
    }
}
