/*
 * Holds in-app update details as a serializable record and converts them to and from JSON through
 * the shared `format` instance, so callers can fill an existing object from text instead of
 * building a new one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Four fields use snake_case JSON keys; a missing key takes its default, so `version` becomes
 * THIS_VERSION and the grace period 30.
 */
@Serializable
data class InAppUpdateInfo(
    var version: String? = THIS_VERSION,
    var title: String? = null,
    var description: String? = null,
    @SerialName("grace_period_in_days") var gracePeriodInDays: Int? = 30,
    var type: String? = null,
    @SerialName("update_from_version") var updateFromVersion: String? = null,
    @SerialName("update_from_build_version") var updateFromBuildVersion: String? = null,
    @SerialName("update_to_version") var updateToVersion: String? = null,
){
    fun toJsonString(): String {
        return format.encodeToString(this)
    }
    /**
     * Decodes into a temporary object, then copies its values onto this instance; any decoding
     * exception propagates before anything is changed.
     */
    fun fromJsonString(jsonString: String) {
        val obj = format.decodeFromString<InAppUpdateInfo>(jsonString)
        version = obj.version
        gracePeriodInDays = obj.gracePeriodInDays
        type = obj.type
        updateFromVersion = obj.updateFromVersion
        updateFromBuildVersion = obj.updateFromBuildVersion
        updateToVersion = obj.updateToVersion
    }

    companion object{
        /**
         * @suppress
         */
        const val THIS_VERSION = "1.0.0"
    }
}
