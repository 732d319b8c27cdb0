package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.zendesk.ZendeskInitializer

/**
 * Awaits the Zendesk credentials, then initializes Zendesk.
 */
internal suspend fun HomeActivity.awaitZendeskAndInit() {
    // Suspends until the credentials are ready, so initZenDesk never runs before they exist;
    // cancelling the caller's scope skips init.
    ZendeskInitializer.awaitCredentialsReady()
    initZenDesk()
}
