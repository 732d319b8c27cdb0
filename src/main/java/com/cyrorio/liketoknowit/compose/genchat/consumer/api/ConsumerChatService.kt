/*
 * Retrofit interface for the consumer chat API: three POST calls send and receive JSON-mapped
 * bodies, and a fourth streams a raw response body. Each call passes the caller's token unchanged
 * as the Authorization header.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming

interface ConsumerChatService {
    @POST("/api/chat/chat.v1.ConsumerChatService/ListThreads")
    suspend fun listThreads(
        @Header("Authorization") token: String,
        @Body request: ConnectListThreadsRequest,
    ): ConnectListThreadsResponse

    @POST("/api/chat/chat.v1.ConsumerChatService/ListThreadMessages")
    suspend fun listThreadMessages(
        @Header("Authorization") token: String,
        @Body request: ConnectListThreadMessagesRequest,
    ): ConnectListThreadMessagesResponse

    /**
     * The request body defaults to an empty request, so callers may pass only the token.
     */
    @POST("/api/chat/chat.v1.ConsumerChatService/GetDailyEditStatus")
    suspend fun getDailyEditStatus(
        @Header("Authorization") token: String,
        @Body request: ConnectGetDailyEditStatusRequest = ConnectGetDailyEditStatusRequest(),
    ): ConnectGetDailyEditStatusResponse

    @Streaming
    @POST("/api/chat/v1/consumer/stream")
    suspend fun streamChat(
        @Header("Authorization") token: String,
        @Body request: PromptBody,
    ): ResponseBody
}
