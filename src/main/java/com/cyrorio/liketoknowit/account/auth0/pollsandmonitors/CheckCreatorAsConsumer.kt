/*
 * Looks at the last recorded profiles response. When a creator by id token without the creator
 * scope was refused, it raises one error through the Auth0 error handler.
 */
package com.cyrorio.liketoknowit.account.auth0.pollsandmonitors

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.network.ClientFactoryOkHttpInterceptor
import net.openid.appauth.AuthorizationException
import timber.log.Timber

/**
 * A creator (publisher by id token) whose session lacks the creator scope is refused the creator
 * profiles. The poll checks the last profiles response and tells the user once.
 */
object CheckCreatorAsConsumer {

    fun checkIfUnableToFetchProfiles() {
        val lastResponse = ClientFactoryOkHttpInterceptor.getProfilesResponses().lastOrNull() ?: return
        // Only 401 and 403 count as refused. Any other code, a success included, leaves the
        // recorded responses in place.
        val refused = lastResponse.code == 401 || lastResponse.code == 403
        // Skipped while signed out or while auth is busy. The responses stay recorded, so a later
        // call can still act on them.
        if (refused && Shortcuts.isUserLoggedIn() && !Auth0.auth0.isAuth0Busy &&
            Shortcuts.guaranteedUser.isPublisherByIdTokenAuth0(null) &&
            !Shortcuts.guaranteedUser.isPublisherByScopeAuth0(null)
        ) {
            Timber.d("(+): checkIfUnableToFetchProfiles() creator signed in as consumer")
            // The recorded responses are cleared before the error shows, so the same refusal is
            // reported only once.
            ClientFactoryOkHttpInterceptor.getProfilesResponses().clear()
            Auth0.auth0.errors.showAuthExError(
                AuthorizationException(
                    AuthorizationException.TYPE_GENERAL_ERROR,
                    AUTH_EX_CODE,
                    Constants.YOU_ARE_A_CREATOR_LOGGED_IN_AS_A_CONSUMER,
                    Constants.YOU_ARE_A_CREATOR_LOGGED_IN_AS_A_CONSUMER,
                    null,
                    null
                )
            )
        }
    }

    private const val AUTH_EX_CODE = 998
}
