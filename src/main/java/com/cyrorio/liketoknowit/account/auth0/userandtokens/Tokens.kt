/*
 * Writes the access, id and refresh tokens and their expiry into the shared Auth0.auth0.authToken;
 * the TokenResponse overload just passes its fields to the main setter.
 */
package com.cyrorio.liketoknowit.account.auth0.userandtokens

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.KotlinExtensions
import net.openid.appauth.TokenResponse
import timber.log.Timber

class Tokens {
    fun setAuthToken(accessToken: String?, idToken: String?, refreshToken: String?, expiry: Long?) {
        Logger.logSetAuthTokenStart(accessToken, idToken, refreshToken, expiry)

        // The id token's expiration is preferred; when it is 0, the access token's is used
        // instead.
        val expiration = KotlinExtensions.nullIf0(Shortcuts.guaranteedUser.realTokenExpiration(idToken)) ?: Shortcuts.guaranteedUser.realTokenExpiration(accessToken)

        Auth0.auth0.authToken.type = "Bearer"
        Auth0.auth0.authToken.id = idToken
        Auth0.auth0.authToken.accessToken = accessToken
        // A null refresh token falls back to the stored auth state's last response, then to the
        // auth state itself.
        Auth0.auth0.authToken.refreshToken = refreshToken
                ?: Auth0.auth0.getAuthState?.lastTokenResponse?.refreshToken
                ?: Auth0.auth0.getAuthState?.refreshToken

        // An explicit expiry wins over the derived one.
        Auth0.auth0.authToken.accessTokenExpirationTime = expiry ?: expiration
        // expiresIn always uses the derived expiration, even when an explicit expiry was given.
        Auth0.auth0.authToken.expiresIn = expiration - System.currentTimeMillis()

        Logger.logSetAuthTokenEnd(accessToken, idToken, refreshToken, expiry)
    }

    fun setAuthToken(tokenResponse: TokenResponse) {
        Timber.d("(+): setAuthToken() from tokenResponse")
        setAuthToken(tokenResponse.accessToken, tokenResponse.idToken, tokenResponse.refreshToken, tokenResponse.accessTokenExpirationTime)
    }
}
