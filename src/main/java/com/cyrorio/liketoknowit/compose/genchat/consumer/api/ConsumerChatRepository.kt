/*
 * Each call reads the signed-in user's authorization token from User.getCurrentUser() and passes
 * it to ConsumerChatService. streamChat returns a cold Flow that reads the server-sent-event
 * response line by line on Dispatchers.IO and decodes each data line into a StreamEvent with Gson.
 * The suspend methods move network work to IO, and thread history is paged in full before it is
 * decoded on Dispatchers.Default. Timestamps arrive as JsonElement, and shared helpers turn them
 * into instants from either ISO-8601 strings or seconds/nanos objects.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationData
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationThreadPage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationThreadSummary
import java.io.BufferedReader
import java.io.InputStreamReader
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Thin consumer-facing Gen Chat client.
 *
 * **Responsibilities:**
 *  - Ferry the prompt to the backend and stream SSE events back to the UI.
 *  - List prior threads and load their stored messages.
 */
class ConsumerChatRepository(
    private val service: ConsumerChatService,
    private val gson: Gson,
) {

    // ── Streaming ───────────────────────────────────────────────────────------

    /**
     * Open an SSE stream to the backend and emit [StreamEvent] instances
     * as backend events arrive.
     */
    fun streamChat(prompt: String, threadId: String? = null, previousResponseId: String? = null): Flow<StreamEvent> = flow {
        // A missing or blank token emits one ERROR event and ends the flow without throwing, so
        // collectors handle being signed out like any other stream event.
        val token = User.getCurrentUser()?.authToken?.authorization
        if (token.isNullOrBlank()) {
            emit(StreamEvent(type = StreamEvent.EventType.ERROR.value, data = "Not signed in"))
            return@flow
        }

        // The request runs only when the flow is collected, and a failure here propagates to the
        // collector rather than becoming an ERROR event.
        val responseBody = service.streamChat(
            token = token,
            request = PromptBody(
                prompt = prompt,
                threadId = threadId,
                previousResponseId = previousResponseId,
            ),
        )

        // The use blocks close the reader and stream when the body ends, and also when the
        // collector cancels or throws.
        responseBody.byteStream().use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    // Only data: lines carry a payload. The event name line is ignored because the
                    // type is read from the decoded JSON.
                    if (line.startsWith("event:")) continue
                    if (!line.startsWith("data:")) continue

                    // For example, a line of data: {"type":"x"} yields {"type":"x"}, while a bare
                    // data: line gives an empty string and is skipped.
                    val json = line.substringAfter("data:").trim()
                    if (json.isEmpty()) continue

                    // A payload that fails to parse is logged and dropped, so one bad line does
                    // not end the stream.
                    val event = try {
                        gson.fromJson(json, StreamEvent::class.java)
                    } catch (e: Exception) {
                        Timber.w(e, "Gen Chat SSE JSON parse skipped")
                        continue
                    }
                    emit(event)
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Fetches a paginated page of prior chat conversations for the signed-in user.
     */
    suspend fun listThreads(limit: Int = 30, nextToken: String? = null): ChatConversationThreadPage {
        // The limit is clamped so that 0 becomes 1 and 500 becomes 100, and a blank nextToken is
        // sent as null, which requests the first page.
        return withContext(Dispatchers.IO) {
            val token = requireAuthToken()
            val response = service.listThreads(
                token = token,
                request = ConnectListThreadsRequest(
                    limit = limit.coerceIn(1, 100),
                    nextToken = nextToken?.takeIf { it.isNotBlank() },
                ),
            )
            // A blank nextToken in the response is turned into null, so callers can treat null
            // alone as meaning there are no more pages.
            ChatConversationThreadPage(
                threads = response.threads.map { it.toThreadSummary() },
                nextToken = response.nextToken?.takeIf { it.isNotBlank() },
            )
        }
    }

    /**
     * This returns null instead of throwing in three cases: when no one is signed in, when the
     * request fails, and when nextAvailableAt is absent or unparseable. A missing threadId becomes
     * an empty string.
     */
    suspend fun getDailyEditStatus(): DailyEditStatus? = withContext(Dispatchers.IO) {
        val token = runCatching { requireAuthToken() }.getOrElse {
            Timber.w(it, "GetDailyEditStatus skipped — not signed in")
            return@withContext null
        }
        val response = try {
            service.getDailyEditStatus(token = token)
        } catch (e: Throwable) {
            Timber.w(e, "GetDailyEditStatus request failed")
            return@withContext null
        }
        val nextAvailableAt = response.nextAvailableAt.toInstantOrNull() ?: run {
            Timber.w("GetDailyEditStatus missing nextAvailableAt")
            return@withContext null
        }
        DailyEditStatus(
            threadId = response.threadId.orEmpty(),
            nextAvailableAt = nextAvailableAt,
        )
    }

    /**
     * Loads all stored events for [threadId] and decodes into UI-ready items.
     * Used for full thread hydration (multi-page ListThreadMessages).
     */
    suspend fun loadThreadConversation(threadId: String): ChatConversationData {
        // Rows are fetched on IO and then decoded on Default, which keeps CPU-bound decoding off
        // the IO pool.
        val rows = listAllThreadMessages(threadId = threadId)
        return withContext(Dispatchers.Default) {
            decodeGenChatHistoricalConversation(rows, fallbackThreadId = threadId)
        }
    }

    private suspend fun listAllThreadMessages(
        threadId: String,
        pageSize: Int = 50,
    ): List<ConnectStreamChatResponse> {
        return withContext(Dispatchers.IO) {
            val token = requireAuthToken()
            val all = mutableListOf<ConnectStreamChatResponse>()
            var cursor: String? = null
            var pages = 0
            // The do-while always fetches a first page. It continues while a cursor remains and
            // fewer than MAX_THREAD_MESSAGE_PAGES pages have been read, so with the default of 50
            // at most 10,000 rows load.
            do {
                val res = service.listThreadMessages(
                    token = token,
                    request = ConnectListThreadMessagesRequest(
                        threadId = threadId,
                        limit = pageSize.coerceIn(1, 100),
                        nextToken = cursor?.takeIf { it.isNotBlank() },
                    ),
                )
                all += res.items
                cursor = res.nextToken?.takeIf { it.isNotBlank() }
                pages++
            } while (cursor != null && pages < MAX_THREAD_MESSAGE_PAGES)
            // A cursor that is still set here means the page cap stopped the loop, and the
            // returned rows are only part of the thread.
            if (cursor != null) {
                Timber.w("GenChat history message pagination capped for threadId=%s", threadId)
            }
            all
        }
    }

    /**
     * This throws IllegalStateException when there is no user or token or the token is blank.
     * listThreads lets that exception propagate, while getDailyEditStatus converts it to null.
     */
    private fun requireAuthToken(): String {
        return User.getCurrentUser()?.authToken?.authorization
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Not signed in")
    }

    private fun ConnectThreadSummary.toThreadSummary(): ChatConversationThreadSummary {
        return ChatConversationThreadSummary(
            id = id,
            title = title,
            status = status,
            createdAtMillis = createdAt.toEpochMillisOrNull(),
            updatedAtMillis = updatedAt.toEpochMillisOrNull(),
        )
    }

    private fun JsonElement?.toEpochMillisOrNull(): Long? = this.toInstantOrNull()?.toEpochMilli()

    /**
     * Strings go through Instant.parse, while objects such as {"seconds":10,"nanos":5} become 10
     * seconds plus 5 nanoseconds after the epoch. A missing seconds field, another JSON shape or
     * any parse error yields null.
     */
    private fun JsonElement?.toInstantOrNull(): Instant? {
        if (this == null || isJsonNull) return null
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isString -> Instant.parse(asString)
                isJsonObject -> {
                    val obj = asJsonObject
                    val seconds = obj.get("seconds")?.asLong ?: return null
                    val nanos = obj.get("nanos")?.asLong ?: 0L
                    Instant.ofEpochSecond(seconds, nanos)
                }
                else -> null
            }
        }.getOrNull()
    }

    private companion object {
        /** Safety valve when paging ListThreadMessages until [ConnectListThreadMessagesResponse.nextToken] is null. */
        const val MAX_THREAD_MESSAGE_PAGES = 200
    }
}
