/*
 * Builds the extra query parameters for a browser-based Auth0 authorization request and, as a side
 * effect, sets the prompt on the AppAuth builder. setParameters first fills the shared fields:
 * email, platform, app version, device id and audience. It then adds fields chosen by LoginType,
 * so a later step overwrites any key set earlier. Results land in both the returned map and the
 * builder, so callers must keep using the builder they passed in. Inputs come from global state in
 * Auth0.auth0, User.currentUser and AuthActivity onboarding data.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import android.provider.Settings
import com.cyrorio.liketoknowit.AuthActivity
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.AMP_DEVICE_ID_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.AMP_PLATFORM_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.AMP_PLATFORM_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.AMP_VERSION_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.APPLE_CON_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.AUDIENCE_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.CONNECTION_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.CONSENT_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.EMAIL_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.FACEBOOK_CON_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.GOOGLE_CON_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.INITIAL_SCREEN_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.LOGIN_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.SCREEN_HINT_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.SHOPLTK_SIGN_UP_STEP_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.SIGNUP_VAL
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.SIGN_UP_STEP_KEY
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants.SIGN_UP_VAL
import com.cyrorio.liketoknowit.app.RsApplication
import net.openid.appauth.AuthorizationRequest
import timber.log.Timber

object BrowserParameters {

    fun setParameters(loginType: LoginType, authRequestBuilder: AuthorizationRequest.Builder): Map<String, String> {
        var paramMap = mutableMapOf<String, String>()

        paramMap = setAuth0Params(paramMap)

        // setLoginParams fills the map it is given, and toMutableMap then makes a copy. For
        // SIGN_UP with onboarding titles, the result holds email, the three amp_ fields, audience,
        // screen_hint=signup, initialScreen=signUp, and both signup step keys set to 3.
        paramMap = setLoginParams(paramMap, loginType, authRequestBuilder).toMutableMap()

        return paramMap
    }

    private fun setAuth0Params(paramMap: MutableMap<String, String>): MutableMap<String, String> {
        paramMap[EMAIL_KEY] = Auth0.auth0.email
        paramMap[AMP_PLATFORM_KEY] = AMP_PLATFORM_VAL
        paramMap[AMP_VERSION_KEY] = "6.14.0.16452"
        // A missing device id here, and a missing audience config below, both become empty strings
        // because the map holds only non-null values.
        paramMap[AMP_DEVICE_ID_KEY] = androidDeviceId() ?: ""
        paramMap[AUDIENCE_KEY] = Auth0.auth0.config.configs?.comAuth0LoginAudience ?: ""
        return paramMap
    }

    /**
     * Android ID used as the device id.
     * Returns null when the app context is unavailable, the ID is blank,
     * or the lookup fails.
     */
    private fun androidDeviceId(): String? {
        return try {
            // runCatching turns any failure in reading appContext into an early null return.
            val context = runCatching { RsApplication.appContext }.getOrNull() ?: return null
            val id = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            if (id.isNullOrBlank()) null else id
        } catch (e: Exception) {
            Timber.w(e, "BrowserParameters: deviceId lookup failed")
            null
        }
    }


    private fun setLoginParams(paramMap: MutableMap<String, String>, loginType: LoginType, authRequestBuilder : AuthorizationRequest.Builder): Map<String, String> {
        // The when has no else branch, so each LoginType needs its own case here. LOGIN and
        // TRY_BROWSER_AUTH0_SESSION_REFRESH share the same handling.
        return when (loginType) {
            LoginType.LOGIN -> paramMap.also { setLoginParams(authRequestBuilder, it) }
            LoginType.TRY_BROWSER_AUTH0_SESSION_REFRESH -> paramMap.also { setLoginParams(authRequestBuilder, it) }
            LoginType.SIGN_UP -> paramMap.also { setSignUpParams(authRequestBuilder, it) }
            LoginType.GOOGLE -> paramMap.also { setGoogleParams(authRequestBuilder, it) }
            LoginType.FACEBOOK -> paramMap.also { setFacebookParams(authRequestBuilder, it) }
            LoginType.APPLE -> paramMap.also { setAppleParams(authRequestBuilder, it) }
        }
    }

    private fun setLoginParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>) {
        // A null current user counts as not expired. An expired token or a pending consent error
        // forces prompt=login, and the consent error also adds screen_hint=signup.
        if (User.currentUser?.hasTokenExpired() == true || Auth0.auth0.errors.needConsentParam) {
            authRequestBuilder.setPrompt(LOGIN_VAL)
        }

        if (Auth0.auth0.errors.needConsentParam) {
            paramMap[SCREEN_HINT_KEY] = SIGNUP_VAL
        }
    }

    private fun setSignUpParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>) {
        authRequestBuilder.setPrompt(SIGNUP_VAL)
        paramMap[SCREEN_HINT_KEY] = SIGNUP_VAL
        paramMap[INITIAL_SCREEN_KEY] = SIGN_UP_VAL

        val (categoryTitles, brandTitles) = AuthActivity.getOnboardingData()

        // One non-empty list is enough. For example, no categories but one brand still sets both
        // step keys to 3.
        if (categoryTitles.isNotEmpty() || brandTitles.isNotEmpty()) {
            paramMap[SIGN_UP_STEP_KEY] = "3"
            paramMap[SHOPLTK_SIGN_UP_STEP_KEY] = "3"
        }
    }

    private fun setGoogleParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>) {
        paramMap[CONNECTION_KEY] = GOOGLE_CON_VAL

        setCommonSocialParams(authRequestBuilder, paramMap)
    }

    private fun setFacebookParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>) {
        paramMap[CONNECTION_KEY] = FACEBOOK_CON_VAL

        setCommonSocialParams(authRequestBuilder, paramMap)
    }

    private fun setAppleParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>) {
        paramMap[CONNECTION_KEY] = APPLE_CON_VAL

        setCommonSocialParams(authRequestBuilder, paramMap)
    }

    private fun setCommonSocialParams(authRequestBuilder: AuthorizationRequest.Builder, paramMap: MutableMap<String, String>)
    {
        // Social connections get prompt=consent when a consent error is pending and prompt=login
        // otherwise. They always get screen_hint=signup, whereas plain login adds that hint only
        // when the consent error is set.
        authRequestBuilder.setPrompt(if (Auth0.auth0.errors.needConsentParam) CONSENT_VAL else LOGIN_VAL)

            paramMap[SCREEN_HINT_KEY] = SIGNUP_VAL
    }
}
