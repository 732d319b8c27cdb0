/*
 * Holds a nullable list of signed policies and converts it to and from JSON under the
 * signed_policies key, using the shared format instance.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class LtkSignedPolicies(
    @SerialName("signed_policies") var ltkSignedPolicies: List<LtkSignedPolicy>? = null
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Only the list is copied from the decoded object, so this instance changes in place.
        ltkSignedPolicies = format.decodeFromString<LtkSignedPolicies>(jsonString).ltkSignedPolicies
    }
}
