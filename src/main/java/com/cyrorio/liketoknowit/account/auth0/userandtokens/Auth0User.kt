/*
 * Fills the shared Auth0.auth0 state (email, userInfo and current user) from a login result.
 * setUserFromTokenResponse stores the tokens through Tokens and reads the email claim from the
 * stored id token. Only when that email is non-blank does it fill userInfo and make it the current
 * user; a blank email shows an alert and returns false. Order matters: setUserInfo copies
 * Auth0.auth0.email, so the email must be set first.
 */
package com.cyrorio.liketoknowit.account.auth0.userandtokens

import android.content.Context
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogIdentity
import common.extensions.KotlinExtensions
import net.openid.appauth.TokenResponse
import org.json.JSONException
import timber.log.Timber

class Auth0User {

    // MARK: User Info

    fun setUserInfo(idToken: String?) {
        // A null or blank user id from the token leaves the previous userId in place.
        Auth0.auth0.userInfo.userId = with(KotlinExtensions) { Shortcuts.guaranteedUser.extractUserIdFromIdToken(idToken).nullIfBlank() } ?: Auth0.auth0.userInfo.userId
        Auth0.auth0.userInfo.hasPassword = true
    }

    fun setUserFromTokenResponse(tokenResponse: TokenResponse): Boolean {
        Auth0.auth0.tokens.setAuthToken(tokenResponse)

        setEmailFromAuthToken()
        // Throws if no current Auth0 context is set, since the alert needs one.
        if (isEmailOk(Auth0.auth0.currentAuth0Context.value!!)) {
            setUserInfo(tokenResponse)

            Auth0.auth0.setCurrentUser(Auth0.auth0.email, Auth0.auth0.authToken, Auth0.auth0.userInfo, true)
            return true
        }
        return false
    }

    fun setUserInfo(tokenResponse: TokenResponse) {
        Timber.d("(+): setUserInfo() from tokenResponse START")

        Auth0.auth0.userInfo.email = Auth0.auth0.email
        Auth0.auth0.userInfo.hasPassword = true

        // Unlike the String overload, a blank extracted id is kept; only null falls back to the
        // old userId.
        Auth0.auth0.userInfo.userId = Shortcuts.guaranteedUser.extractUserIdFromIdToken(tokenResponse.idToken) ?: Auth0.auth0.userInfo.userId

        // Keep the current user object in sync with the updated user info
        Auth0.auth0.userInfo.userId?.let { User.getCurrentUser()?.updateUserId(it) }
        User.getCurrentUser()?.rsUserId?.let { User.getCurrentUser()?.updateRsUserId(it) }

        Eventing.setUser(Auth0.auth0.userInfo.userId)
        DatadogIdentity.identify(Auth0.auth0.userInfo.userId, Auth0.auth0.userInfo.email)

        // The sub claim is used only when it is a String; otherwise the previous sub stays.
        Auth0.auth0.userInfo.sub = Shortcuts.guaranteedUser.getSubValueInIdToken("sub", Auth0.auth0.authToken) as? String ?: Auth0.auth0.userInfo.sub

        Logger.logSetUserInfo()
    }

    fun setEmailFromAuthToken() {
        val jwtObject = User.getIdTokenJsonObject(Auth0.auth0.authToken)
        // A token without an email claim gives an empty string, which isEmailOk then rejects.
        Auth0.auth0.email = try {
            jwtObject.getString("email")
        } catch (err: JSONException) {
            Timber.d(err, "received no value for email")
            ""
        } as String
    }

    fun isEmailOk(context: Context): Boolean {
        if (Auth0.auth0.email.isBlank()) {
            Auth0.auth0.errors.showMissingEmailAlert(context)
            return false
        }
        return true
    }
}
