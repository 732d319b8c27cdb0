/*
 * Declares a Retrofit endpoint that POSTs a ticket body to the Zendesk tickets path and emits the
 * parsed ticket response as one RxJava Single value.
 */
package com.cyrorio.liketoknowit.zendesk

import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.zendesk.ticket.api.ApiRequestSimpleSubmitTicket
import com.cyrorio.liketoknowit.zendesk.ticket.api.ApiResponseTicket
import io.reactivex.Single
import java.nio.charset.Charset
import okhttp3.Credentials
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Retrofit API Client for Zendesk. */
interface ZendeskApiClient {

    /**
     * Without an explicit token, the default Authorization header is rebuilt on each call as Basic
     * credentials from AppSecrets, using the platform default charset.
     */
    @POST("api/v2/tickets.json")
    fun zendeskSubmitTicket(@Header("Authorization")
                            token: String = Credentials.basic("helpdesk@support.example/token",
                                    AppSecrets.fetchProperty("PRODUCTION_ZENDESK_CONSUMER_API_TOKEN"),
                                    Charset.defaultCharset()),
                            @Body ticket: ApiRequestSimpleSubmitTicket):
            Single<ApiResponseTicket>

}
