package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.braze.RsBrazeManager

/**
 * Runs boot push registration ([RsBrazeManager.runBootPushRegistrationIfNeeded]).
 */
internal suspend fun runBrazeBootPushRegistration(fcmTokenCandidate: String?) {
    // The FCM token may be null here; this wrapper passes it through unchanged.
    RsBrazeManager.runBootPushRegistrationIfNeeded(fcmTokenCandidate)
}
