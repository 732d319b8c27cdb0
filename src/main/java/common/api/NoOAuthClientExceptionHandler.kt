/*
 * Passes client request errors to the Api's exception handler; every other failure, or a missing
 * handler, is rethrown.
 */
package common.api

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequest

fun noOAuthClientExceptionHandler(api: Api, cause: Throwable, request: HttpRequest) {
    if (cause is ClientRequestException) {
        val handler = api.onNetworkException ?: throw cause
        handler.invoke(cause)
    } else {
        throw cause
    }
}
