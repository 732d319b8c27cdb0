package com.cyrorio.liketoknowit.consumerlists.api

import com.cyrorio.liketoknowit.account.User
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `X-Sigil-Id` when [User.currentUser] has a non-blank [User.userId].
 * Otherwise the request is passed on unchanged.
 */
class ConsumerListsSigilIdInterceptor : Interceptor {

    /**
     * Reads the current user on every request, so a sign-in or sign-out affects the next call
     * without rebuilding the client.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blank ids are treated like a missing user, so the header is never sent empty.
        val id = User.currentUser?.userId?.takeIf { it.isNotBlank() }
        val request = if (id != null) {
            chain.request().newBuilder()
                .header(HEADER, id)
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }

    companion object {
        const val HEADER: String = "X-Sigil-Id"
    }
}
