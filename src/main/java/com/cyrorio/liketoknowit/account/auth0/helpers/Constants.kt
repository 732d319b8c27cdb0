/*
 * Holds the keys, values and limits shared by the Auth0 code, plus localized error messages. The
 * const values are fixed at compile time. Each message property instead looks up its string again
 * on every read, using the Context currently held in Auth0.auth0.currentAuth0Context.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import android.content.Context
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0

object Constants {
    const val AUTH0 = "auth0"
    const val AUTH0_DOMAIN = "auth0.com"
    const val NULL_VALUE = "null"
    const val EMAIL_KEY = "email"
    const val USER_ID = "user_id"
    const val AUDIENCE_KEY = "audience"
    const val SCREEN_HINT_KEY = "screen_hint"
    const val INITIAL_SCREEN_KEY = "initialScreen"
    const val RC_AUTH = 439
    /**
     * SIGN_UP_VAL and SIGNUP_VAL differ only in case. BrowserParameters uses SIGN_UP_VAL for
     * initialScreen and SIGNUP_VAL for screen_hint and prompt.
     */
    const val SIGN_UP_VAL = "signUp"
    const val SIGNUP_VAL = "signup"
    const val CONSENT_VAL = "consent"
    const val LOGIN_VAL = "login"
    const val CONNECTION_KEY = "connection"
    const val GOOGLE_CON_VAL = "google-oauth2"
    const val FACEBOOK_CON_VAL = "facebook"
    const val APPLE_CON_VAL = "apple"
    const val SIGN_UP_STEP_KEY = "signup-step"
    /**
     * The LTK_ connection names are kept separate from the values sent as connection. For Google
     * this one is google while GOOGLE_CON_VAL is google-oauth2; the Facebook and Apple values
     * match.
     */
    const val LTK_GOOGLE_CON_VAL = "google"
    const val LTK_FACEBOOK_CON_VAL = "facebook"
    const val LTK_APPLE_CON_VAL = "apple"
    const val LTK_PUBLISHER_SCOPE = "ltk.publisher"
    const val FETCH_INFLUENCER_DATA_MAX_FAILURES = 2
    const val FACEBOOK_ERROR_1000_PREFIX = "E1000_"
    const val FACEBOOK_ERROR_1001_PREFIX = "E1001_"
    /**
     * 5 minutes × 60 seconds × 1000 ms = 300000.
     */
    const val FIVE_MINUTES_MILLIS = 300000L
    const val BEARER = "Bearer"
    const val AMP_PLATFORM_KEY = "amp_platform"
    const val AMP_PLATFORM_VAL = "Android"
    const val AMP_VERSION_KEY = "amp_version"
    const val AMP_DEVICE_ID_KEY = "amp_device_id"
    const val SHOPLTK_SIGN_UP_STEP_KEY = "shopltk-signup-step"
    const val USERINFO_ENDPOINT = "userinfo_endpoint"
    const val SIGIL_USER_ID = "sigil_user_id"
    const val SIGIL_ID = "sigil_id"
    const val AUTHN_PROVIDER = "authn_provider"

    /**
     * The cast fails if currentAuth0Context holds null or a non-Context value, so these messages
     * can be read only while a Context is set.
     */
    val UNABLE_TO_GRANT_CREATOR_PRIVILEGES: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.no_creator_access_please_use_the_help_center)

    val CREATOR_NOT_ABLE_TO_USE_SOCIAL_AUTH: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.for_security_reasons_creator_tools_are_not_available_when_using_sso)

    val CREATOR_NOT_ABLE_TO_USE_CREATOR_TOOLS: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.for_security_reasons_creator_tools_are_not_available)

    val YOU_ARE_A_CREATOR_LOGGED_IN_AS_A_CONSUMER: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.we_have_detected_that_you_are_a_creator_but_logged_in_as_a_consumer)

    val FACEBOOK_MISSING_EMAIL: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.invalid_email_address_when_you_are_trying_to_sign_in_with_facebook)

    val FACEBOOK_INVALID_EMAIL: String
        get() = (Auth0.auth0.currentAuth0Context.value as Context).getString(R.string.invalid_email_address_when_you_are_trying_to_sign_in_with_facebook)
}
