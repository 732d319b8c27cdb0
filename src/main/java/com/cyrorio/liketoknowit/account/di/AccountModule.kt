/*
 * Registers the sign-in helpers in Koin. The helpers are factories, built anew on each request,
 * and the e-mail status checker is one shared Retrofit service.
 */
package com.cyrorio.liketoknowit.account.di

import com.cyrorio.liketoknowit.account.AuthTokenHelper
import com.cyrorio.liketoknowit.account.Authorizer
import com.cyrorio.liketoknowit.account.EmailStatusChecker
import com.cyrorio.liketoknowit.account.InstagramApiHelper
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The sign-in helpers that UserRepository (userModule) is built from.
 */
val accountModule = module {
    factory { Authorizer() }
    // androidContext resolves the context given to Koin at start. Resolving it fails if none was
    // set.
    factory { AuthTokenHelper(androidContext()) }
    factory { InstagramApiHelper(androidContext()) }
    // Declared as a single, so the Retrofit instance and its OkHttp client are built once, on the
    // first injection.
    single<EmailStatusChecker> {
        // Retrofit requires the base URL to end with a slash, and the service's relative path
        // resolves under it.
        Retrofit.Builder()
            .baseUrl(AUTH_BASE_URL)
            .client(ClientFactory.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EmailStatusChecker::class.java)
    }
}

/** The auth server of the e-mail status check (common.api.API_AUTH_URL). */
private const val AUTH_BASE_URL = "https://auth.storefront.example/"
