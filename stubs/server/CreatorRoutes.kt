/*
 * Stand-in (not the real service): the server stand-in's handlers for the creator's tools: posting and uploads, analytics, creator profile edit, collabs, creator chat, Gen Chat.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object CreatorRoutes {
    private val store get() = StandIn.store

    fun register(s: StandIn) {
        creatorAccounts(s)
        genChat(s)
    }

    // region the creator account service (the signed-in creator's account user, the account's users)

    private const val CAS = "/api/creator-account-service/v1"

    /** The creator account user of [user] (id: the publisher id, the user's creator profile); the account's owner is its admin. */
    private fun accountUser(user: JsonObject) = buildJsonObject {
        put("id", user.str("profile_id")); put("email", user.str("email"))
        put("name", "${user.str("first_name")} ${user.str("last_name")}".trim())
        put("account_id", user.str("account_id"))
        put("access_level", user.str("access_level").toIntOrNull() ?: 1)
        put("needs_accept_terms", user.str("needs_accept_terms") == "true")
    }

    private fun creatorAccounts(s: StandIn) {
        s.route("GET", "api-gateway.example", "$CAS/users/{id}") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            val asked = store.where("users") { it.str("profile_id") == call.param("id") }.firstOrNull()
                ?: return@route Call.error(404, "no creator account user ${call.param("id")}")
            if (asked.str("account_id") != user.str("account_id")) return@route Call.error(403, "not a user of this account")
            Call.json(buildJsonObject { put("user", accountUser(asked)) })
        }
        s.route("GET", "api-gateway.example", "$CAS/accounts/{id}/users") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            if (user.str("account_id") != call.param("id")) return@route Call.error(403, "not a user of this account")
            Call.json(buildJsonObject {
                put("users", buildJsonArray {
                    store.where("users") { it.str("account_id") == call.param("id") && it.str("profile_id").isNotEmpty() }.forEach { add(accountUser(it)) }
                })
            })
        }
    }

    // endregion

    // region Gen Chat (job 29): ConsumerChatService on the Retrofit host

    private const val CHAT = "/api/chat/chat.v1.ConsumerChatService"

    private fun genChat(s: StandIn) {
        s.route("POST", "api-gateway.example", "$CHAT/GetDailyEditStatus") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val thread = store.where("chat_threads") { it.str("user_id") == user.str("id") }.lastOrNull()
            Call.json(buildJsonObject {
                put("threadId", thread?.str("id").orEmpty())
                // one Daily Edit a day: the next one at the start of tomorrow (UTC)
                put("nextAvailableAt", Instant.now().plusSeconds(86_400).truncatedTo(java.time.temporal.ChronoUnit.DAYS).toString())
            })
        }
        s.route("POST", "api-gateway.example", "$CHAT/ListThreads") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val threads = store.where("chat_threads") { it.str("user_id") == user.str("id") }.reversed()
            val limit = call.jsonObject["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 30
            val (rows, next) = page(threads, call.jsonObject["nextToken"]?.jsonPrimitive?.content, limit)
            Call.json(buildJsonObject {
                put("threads", buildJsonArray {
                    rows.forEach { t ->
                        add(buildJsonObject {
                            put("id", t.str("id")); put("title", t.str("title")); put("status", "active")
                            put("createdAt", t.str("created_at")); put("updatedAt", t.str("updated_at"))
                        })
                    }
                })
                next?.let { put("nextToken", it) }
            })
        }
        s.route("POST", "api-gateway.example", "$CHAT/ListThreadMessages") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val threadId = call.jsonObject["threadId"]?.jsonPrimitive?.content.orEmpty()
            val thread = store.find("chat_threads", threadId)?.takeIf { it.str("user_id") == user.str("id") }
                ?: return@route Call.error(404, "no thread $threadId")
            val events = store.where("chat_events") { it.str("thread_id") == thread.str("id") }
            val limit = call.jsonObject["limit"]?.jsonPrimitive?.content?.toIntOrNull() ?: 50
            val (rows, next) = page(events, call.jsonObject["nextToken"]?.jsonPrimitive?.content, limit)
            Call.json(buildJsonObject {
                put("items", buildJsonArray {
                    rows.forEach { e ->
                        add(buildJsonObject {
                            put(e.str("kind"), buildJsonObject { put("type", e.str("type")); put("data", e.str("data")) })
                        })
                    }
                })
                next?.let { put("nextToken", it) }
            })
        }
        s.route("POST", "api-gateway.example", "/api/chat/v1/consumer/stream") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val prompt = call.jsonObject["prompt"]?.jsonPrimitive?.content.orEmpty().trim()
            val now = Instant.now().toString()
            val given = call.jsonObject["thread_id"]?.jsonPrimitive?.content
            val thread = given?.let { store.find("chat_threads", it) }?.takeIf { it.str("user_id") == user.str("id") }
                ?: store.insert("chat_threads", buildJsonObject {
                    put("id", store.newId("thread-")); put("user_id", user.str("id")); put("title", prompt.take(40))
                    put("created_at", now)
                })
            store.update("chat_threads", thread.str("id")) { it.with("updated_at" to JsonPrimitive(now)) }
            val events = mutableListOf<Pair<String, String>>()
            if (given == null || given != thread.str("id")) events += "thread_created" to thread.str("id")
            val record = { kind: String, type: String, data: String ->
                store.insert("chat_events", buildJsonObject {
                    put("thread_id", thread.str("id")); put("kind", kind); put("type", type); put("data", data)
                })
            }
            record("message", "user_message", prompt)
            val answer = answerPrompt(prompt)
            events += "tool_call_started" to "Searching products"
            // the answer's text in a few pieces, as a model streams it
            answer.text.chunked(24).forEach { events += "text_delta" to it }
            answer.postIds.forEach { events += "post_id" to it }
            val responseId = store.newId("resp-")
            events += "response_completed" to responseId
            events.filter { it.first != "thread_created" && it.first != "tool_call_started" }.forEach { (type, data) ->
                record(if (type == "response_completed") "control" else "message", type, data)
            }
            Call.text(events.joinToString("") { (type, data) ->
                "event: message\ndata: " + buildJsonObject { put("type", type); put("data", data) } + "\n\n"
            }, "text/event-stream")
        }
    }

    private class Answer(val text: String, val postIds: List<String>)

    private val STOP_WORDS = setOf("the", "and", "for", "with", "what", "show", "some", "ideas", "idea", "find", "want", "need", "any", "are", "you", "can", "best", "good", "new", "my")

    /** The products whose name, brand or retailer holds a word of [prompt], and the posts that show them. */
    private fun answerPrompt(prompt: String): Answer {
        val words = prompt.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))
            .filter { it.length >= 3 && it !in STOP_WORDS }.map { it.removeSuffix("es").removeSuffix("s") }
        val brands = store.all("brands").associateBy { it.str("id") }
        val products = store.all("products").filter { p ->
            val text = listOf(p.str("name"), p.str("retailer_display_name"), brands[p.str("brand_id")]?.str("name").orEmpty())
                .joinToString(" ").lowercase()
            words.any { it in text }
        }
        if (products.isEmpty()) {
            val some = store.all("products").take(3).joinToString(", ") { it.str("name").lowercase() }
            return Answer("I couldn't find products for \u201c$prompt\u201d. Try asking about $some.", emptyList())
        }
        val ids = products.map { it.str("id") }.toSet()
        val posts = store.all("posts").filter { post -> post.strs("product_ids").any { it in ids } }
        val picks = products.joinToString("; ") { p -> "${p.str("name")}, $${p.str("price")} at ${p.str("retailer_display_name")}" }
        val count = if (products.size == 1) "is 1 pick" else "are ${products.size} picks"
        return Answer("Here $count for \u201c$prompt\u201d: $picks.", posts.map { it.str("id") })
    }

    // endregion
}
