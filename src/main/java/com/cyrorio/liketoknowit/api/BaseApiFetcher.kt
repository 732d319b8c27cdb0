package com.cyrorio.liketoknowit.api

import android.content.Context
import com.cyrorio.liketoknowit.account.User

/**
 * Base of the Retrofit helpers: hands them the Authorization header value of the signed-in user.
 * T names the delta the helper fetches.
 */
abstract class BaseApiFetcher<T>(context: Context) {

    /** Null when nobody is signed in. */
    val authorizationToken: String?
        get() = User.currentUser?.authToken?.authorization

    /** The signed-in user; null when nobody is signed in. */
    val currentUser: User?
        get() = User.currentUser
}
