/*
 * Sends the phone string to User's strict phone-number update call.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import api.user.User

internal suspend fun updatePhoneNumber(phone: String) {
    User().updatePhoneNumberStrict(phone)
}
