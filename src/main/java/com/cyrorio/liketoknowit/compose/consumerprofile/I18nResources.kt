/*
 * Gives the consumer edit-profile view model its localised error strings through a ResourceManager
 * that Koin injects lazily, on first use.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.ResourceManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Localised messages the consumer edit-profile view model shows, read from the app's strings.
 */
object I18nResources : KoinComponent {
    /**
     * Resolved on first access, so Koin must already provide a ResourceManager before any of these
     * methods is called.
     */
    private val resourceManager: ResourceManager by inject()

    fun consumerEditProfilePhoneRateLimitBody(): String =
        resourceManager.getString(R.string.consumer_edit_profile_phone_error_rate_limit)

    fun consumerEditProfilePhoneNotAvailable(): String =
        resourceManager.getString(R.string.consumer_edit_profile_phone_error_conflict)

    fun consumerEditProfilePhoneCodeInvalid(): String =
        resourceManager.getString(R.string.consumer_edit_profile_verify_error_invalid_code)

    fun consumerEditProfileUsernameNotAvailable(): String =
        resourceManager.getString(R.string.consumer_edit_profile_username_taken)
}
