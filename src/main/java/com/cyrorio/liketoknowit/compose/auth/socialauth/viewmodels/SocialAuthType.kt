/*
 * Lists the social sign-in providers, each pairing drawable resources, colors and two ordering
 * keys with the matching LoginType.
 */
package com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels

import androidx.compose.ui.graphics.Color
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.LoginType

/**
 * order and newOrder rank providers differently: sorting by order gives APPLE, FACEBOOK, GOOGLE,
 * while sorting by newOrder gives APPLE, GOOGLE, FACEBOOK.
 */
enum class SocialAuthType(
    val logo: Int,
    val order: Int,
    val newLogo: Int,
    val newColor: Color,
    val newContentColor: Color,
    val newOrder: Int,
    val authType: LoginType
) {

    APPLE(
        R.drawable.sso_apple_icon,
        0,
        R.drawable.sso_apple_icon,
        TextColors.stronger,
        TextColors.stronger,
        0,
        LoginType.APPLE,
    ),
    /**
     * logo and newLogo name the same drawable here, as in the other entries, and both colors are
     * TextColors.stronger.
     */
    FACEBOOK(
        R.drawable.sso_facebook_icon,
        1,
        R.drawable.sso_facebook_icon,
        TextColors.stronger,
        TextColors.stronger,
        2,
        LoginType.FACEBOOK,
    ),
    GOOGLE(
        R.drawable.sso_google_icon,
        2,
        R.drawable.sso_google_icon,
        TextColors.stronger,
        TextColors.stronger,
        1,
        LoginType.GOOGLE,
    );

}
