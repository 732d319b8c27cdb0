/*
 * Enumerates the ways a sign-in starts, each carrying its event name, Auth0 connection and
 * optional button label.
 */
package com.cyrorio.liketoknowit.account.auth0

import androidx.annotation.StringRes
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants

/**
 * How a sign-in is started.
 *
 * @property eventValue the method name sent with the sign-in and sign-up events
 * @property socialAuthType the Auth0 connection of a social sign-in, which is also the provider
 * prefix of the "sub" claim ("google-oauth2|123"); null for e-mail sign-in
 * @property continueWith the label of the social sign-in button, null when there is no button
 */
enum class LoginType(
    val eventValue: String,
    val socialAuthType: String?,
    @StringRes val continueWith: Int?
) {
    /**
     * LOGIN and SIGN_UP share the event value "email", so the event value alone does not tell them
     * apart.
     */
    LOGIN("email", null, null),
    SIGN_UP("email", null, null),
    /**
     * Like the e-mail entries, this has no connection and no button label.
     */
    TRY_BROWSER_AUTH0_SESSION_REFRESH("session-refresh", null, null),
    /**
     * Only the three social entries set continueWith, so they alone get a sign-in button label.
     */
    GOOGLE(Constants.LTK_GOOGLE_CON_VAL, Constants.GOOGLE_CON_VAL, R.string.continue_with_google),
    FACEBOOK(Constants.LTK_FACEBOOK_CON_VAL, Constants.FACEBOOK_CON_VAL, R.string.continue_with_facebook),
    APPLE(Constants.LTK_APPLE_CON_VAL, Constants.APPLE_CON_VAL, R.string.continue_with_apple);
}
