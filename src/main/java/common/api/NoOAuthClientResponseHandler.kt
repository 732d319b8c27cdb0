/*
 * Hands any response other than 200 OK to the Api's optional onNetworkResponse callback.
 */
package common.api

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode

fun noOAuthClientResponseHandler(api: Api, response: HttpResponse) {
    if (response.status != HttpStatusCode.OK) {
        api.onNetworkResponse?.invoke(response)
    }
}
