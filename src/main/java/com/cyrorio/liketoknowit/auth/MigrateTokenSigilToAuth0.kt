/*
 * Tries to move sign-in to Auth0 by requesting tokens with a password, only when an AppConfig
 * check allows it. Each outcome is tracked and reported through optional callbacks, and onAny
 * always runs after the outcome-specific one.
 */
package com.cyrorio.liketoknowit.auth

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager

object MigrateTokenSigilToAuth0 {
    fun migrate(
        onSuccess: ()->Unit = {},
        onFail: ()->Unit = {},
        onNoMigrate: ()->Unit = {},
        onAny: ()->Unit = {},
    ) {
        if (AppConfig.isOkToTryMigrateTokenSigilToAuth0()) {
            Auth0.auth0.requestTokens.requestTokensViaPassword() { successful, error ->
                if (successful) {
                    EventTrackingManager.auth0SigilToAuth0TokenMigration(true)
                    onSuccess()
                    onAny()
                } else {
                    // A failed request stores the current time in milliseconds in AppConfig before
                    // the failure is tracked and the callbacks run.
                    AppConfig.setIsOkToTryMigrateTokenSigilToAuth0(System.currentTimeMillis())
                    EventTrackingManager.auth0SigilToAuth0TokenMigration(false, error)
                    onFail()
                    onAny()
                }
            }
        } else {
            onNoMigrate()
            onAny()
        }
    }
}
