/*
 * Retrofit interface that posts feedback on one assistant response, addressed by thread and
 * response IDs in the path, with authorization and x-sigil-id headers. It returns the raw response
 * body unparsed.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ChatFeedbackApi {

    @POST("/api/chatfeedback/v1/threads/{threadId}/responses/{responseId}/feedback")
    suspend fun createResponseFeedback(
        @Path("threadId") threadId: String,
        @Path("responseId") responseId: String,
        @Header("Authorization") authorization: String,
        @Header("x-sigil-id") sigilId: String,
        @Body body: ChatFeedbackRequestDto
    ): ResponseBody
}
