/*
 * Each factory captures an Api and returns a lambda that reads it only when invoked, so the
 * clients always see the current token and account.
 */
package common.api

import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponse

/*
 * The hooks the two Ktor clients of Api are built with, bound to one Api instance.
 */

fun clientGetToken(api: Api): () -> String = { api.returnToken() }

/**
 * The refresh and the user id both go through the account held by the api's storage.
 */
fun clientRefreshToken(api: Api): () -> Unit = { api.applicationStorage.account.refreshToken() }

fun clientUserId(api: Api): () -> String = { api.applicationStorage.account.userId() }

/**
 * Adapts the three-argument handler to the two-argument shape the client hooks take.
 */
fun noOAuthClientExceptionHandler(api: Api): suspend (Throwable, HttpRequest) -> Unit =
    { cause, request -> noOAuthClientExceptionHandler(api, cause, request) }

fun noOAuthClientResponseValidator(api: Api): suspend (HttpResponse) -> Unit =
    { response -> noOAuthClientResponseHandler(api, response) }

/** The authenticated client reports failures the same way as the unauthenticated one. */
fun clientExceptionHandler(api: Api): suspend (Throwable, HttpRequest) -> Unit =
    noOAuthClientExceptionHandler(api)

fun clientResponseValidator(api: Api): suspend (HttpResponse) -> Unit =
    noOAuthClientResponseValidator(api)
