/*
 * Registers the auth0 classes with Koin so other code can obtain them by type. Every type except
 * the view model is a factory, so each lookup builds a fresh object; the view model is the one
 * shared instance. Koin resolves definitions when they are requested, so the order of declarations
 * here does not matter.
 */
package com.cyrorio.liketoknowit.account.auth0.di

import com.cyrorio.liketoknowit.account.auth0.Auth0Authenticate
import com.cyrorio.liketoknowit.account.auth0.authstate.AuthStatePersist
import com.cyrorio.liketoknowit.account.auth0.config.Auth0Config
import com.cyrorio.liketoknowit.account.auth0.errordialogs.ErrorDialogs
import com.cyrorio.liketoknowit.account.auth0.initializers.Initialize
import com.cyrorio.liketoknowit.account.auth0.logout.AuthLogout
import com.cyrorio.liketoknowit.account.auth0.queues.AuthIsBusyRequestQueue
import com.cyrorio.liketoknowit.account.auth0.queues.FailedNetworkRequestQueue
import com.cyrorio.liketoknowit.account.auth0.refresh.BackgroundRefreshTokens
import com.cyrorio.liketoknowit.account.auth0.refresh.BrowserSessionRefresh
import com.cyrorio.liketoknowit.account.auth0.refresh.RequestTokens
import com.cyrorio.liketoknowit.account.auth0.screenrefresh.RefreshScreen
import com.cyrorio.liketoknowit.account.auth0.userandtokens.Auth0User
import com.cyrorio.liketoknowit.account.auth0.userandtokens.Tokens
import com.cyrorio.liketoknowit.account.auth0.viewmodels.Auth0ViewModel
import com.cyrorio.liketoknowit.account.auth0.webauth.ActivityResult
import com.cyrorio.liketoknowit.account.auth0.webauth.WebAuth
import org.koin.dsl.module

val auth0Module = module {
    // A factory builds a new instance on every injection, so any state these objects hold, such as
    // queue contents, belongs to that one instance and is not shared.
    factory { Auth0Authenticate() }
    factory { RefreshScreen() }
    factory { FailedNetworkRequestQueue() }
    // The get() call is resolved from the Koin graph by the constructor's parameter type when the
    // instance is built, and creation throws if no definition matches.
    factory { AuthStatePersist(get()) }
    factory { BackgroundRefreshTokens() }
    factory { AuthIsBusyRequestQueue() }
    factory { RequestTokens() }
    factory { Auth0User() }
    factory { Tokens() }
    factory { BrowserSessionRefresh() }
    factory { WebAuth() }
    factory { Initialize() }
    factory { ErrorDialogs() }
    factory { ActivityResult() }
    factory { AuthLogout() }
    factory { Auth0Config() }
    // A single is created on first request and then reused for the life of the Koin context, so
    // all injectors see the same state; changing it to a factory would split that state.
    single { Auth0ViewModel() }
}
