package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.braze.RsBrazeManager

/**
 * Runs boot push registration ([RsBrazeManager.runBootPushRegistrationIfNeeded]).
 */
internal suspend fun runBrazeBootPushRegistration(fcmTokenCandidate: String?) {
    // The FCM token may be null here; it is passed on as blank, which the registration skips.
    RsBrazeManager.runBootPushRegistrationIfNeeded(fcmTokenCandidate.orEmpty())
}
