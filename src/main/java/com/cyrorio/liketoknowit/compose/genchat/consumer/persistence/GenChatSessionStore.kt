/*
 * Keeps one chat transcript per user as a JSON string in SharedPreferences, together with the
 * thread id and previous response id needed to resume on the server. save builds a root object
 * stamped with storeVersion 2 and a flat messages array in which each entry carries an id, a
 * "type" tag and that kind's fields. load parses the string back, refuses versions above 2 and
 * rebuilds each message by switching on the same tags. Each tag and field name written by save or
 * assistantToJson must match the branch in load that reads it. Writes use apply, so they are
 * committed asynchronously.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.persistence

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationData
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.UserMessageContent
import timber.log.Timber
import java.util.UUID

/**
 * Persists Consumer Gen Chat transcripts and server resume IDs in [SharedPreferences].
 */
class GenChatSessionStore(
    private val prefs: SharedPreferences,
    private val gson: Gson = Gson(),
) {

    /**
     * Replaces the user's whole stored session with the given messages and ids; nothing is merged
     * with what was stored before.
     */
    fun save(
        userId: String,
        messages: List<ChatMessage>,
        threadId: String?,
        previousResponseId: String?,
    ) {
        // A blank user id writes nothing, and load returns null for one, so such sessions are
        // never persisted.
        if (userId.isBlank()) return
        val root = JsonObject().apply {
            // A null id may be written as JSON null or left out of the output; load's null checks
            // read either case back as null.
            addProperty("threadId", threadId)
            addProperty("previousResponseId", previousResponseId)
            // load treats a missing version as 1 and rejects anything above 2, so raise this only
            // together with the check in load.
            addProperty("storeVersion", 2)
        }
        val arr = JsonArray()
        for (msg in messages) {
            // User content has only a Text branch, so user messages are always stored as
            // "user_text".
            when (val c = msg.content) {
                is MessageContent.User -> when (val u = c.content) {
                    is UserMessageContent.Text -> {
                        arr.add(
                            JsonObject().apply {
                                addProperty("id", msg.id.toString())
                                addProperty("type", "user_text")
                                addProperty("text", u.text)
                            },
                        )
                    }
                }
                is MessageContent.Assistant -> {
                    // assistantToJson returns null for content kinds that are not persisted, and
                    // those messages are left out of the array.
                    assistantToJson(msg.id, c.content)?.let { arr.add(it) }
                }
                // System messages are not part of the saved transcript.
                is MessageContent.System -> Unit
            }
        }
        root.add("messages", arr)
        // apply returns before the write reaches disk, so a load immediately afterwards reads the
        // in-memory value.
        prefs.edit().putString(key(userId), gson.toJson(root)).apply()
    }

    /**
     * Returns null for a blank id, a missing entry, a newer store version or a root that cannot be
     * parsed; otherwise returns whatever messages could be rebuilt.
     */
    fun load(userId: String): ChatConversationData? {
        if (userId.isBlank()) return null
        val raw = prefs.getString(key(userId), null) ?: return null
        return try {
            val root = gson.fromJson(raw, JsonObject::class.java)
            // For example, a stored "storeVersion": 3 gives 3 > 2 and returns null, while an entry
            // without the field counts as version 1 and is read.
            val version = root.get("storeVersion")?.takeIf { !it.isJsonNull }?.asInt ?: 1
            if (version > 2) {
                Timber.w("Gen Chat session store version %s newer than client; skipping restore", version)
                return null
            }
            val threadId = root.get("threadId")?.takeIf { !it.isJsonNull }?.asString
            val previousResponseId = root.get("previousResponseId")?.takeIf { !it.isJsonNull }?.asString
            // A missing messages field gives an empty transcript but keeps the ids. A non-array
            // value makes getAsJsonArray throw, and the outer catch then returns null.
            val messagesArr = root.getAsJsonArray("messages") ?: JsonArray()
            val messages = mutableListOf<ChatMessage>()
            for (el in messagesArr) {
                // Each element is parsed in isolation, so one bad entry drops only itself. For
                // example, an "assistant_post" with no "postId" makes o.get return null, and the
                // entry is logged and skipped.
                runCatching {
                    val o = el.asJsonObject
                    // A missing or malformed id does not drop the message; it gets a fresh random
                    // UUID, so that message's id changes on every load.
                    val id = runCatching { UUID.fromString(o.get("id").asString) }.getOrElse { UUID.randomUUID() }
                    // An unknown or missing type falls to else and is skipped without a log entry,
                    // unlike the malformed elements above.
                    when (o.get("type")?.takeIf { !it.isJsonNull }?.asString) {
                        "user_text" -> messages.add(ChatMessage.userText(o.get("text").asString, id))
                        "assistant_text" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Text(o.get("text").asString), id),
                        )
                        "assistant_image" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Image(o.get("url").asString), id),
                        )
                        "assistant_link" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Link(o.get("url").asString), id),
                        )
                        "assistant_post" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Post(o.get("postId").asString), id),
                        )
                        "assistant_posts" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.Posts(o.readStringList("postIds")),
                                id,
                            ),
                        )
                        "assistant_post_product" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.PostProduct(o.get("productId").asString), id),
                        )
                        "assistant_post_products" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.PostProducts(o.readStringList("productIds")),
                                id,
                            ),
                        )
                        "assistant_creator" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Creator(o.get("creatorId").asString), id),
                        )
                        "assistant_creators" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.Creators(o.readStringList("creatorIds")),
                                id,
                            ),
                        )
                        "assistant_consumer" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Consumer(o.get("consumerUserId").asString), id),
                        )
                        "assistant_consumers" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.Consumers(o.readStringList("consumerUserIds")),
                                id,
                            ),
                        )
                        "assistant_brand" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Brand(o.get("brandId").asString), id),
                        )
                        "assistant_brands" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.Brands(o.readStringList("brandIds")),
                                id,
                            ),
                        )
                        "feedback" -> messages.add(
                            ChatMessage.assistant(AssistantMessageContent.Feedback(o.get("responseId").asString), id),
                        )
                        "assistant_response_options" -> messages.add(
                            ChatMessage.assistant(
                                AssistantMessageContent.ResponseOptions(o.readStringList("options")),
                                id,
                            ),
                        )
                        else -> {}
                    }
                }.onFailure { Timber.w(it, "Gen Chat session: skip malformed message element") }
            }
            // Messages keep the order of the stored array, which is the order save received them
            // in.
            ChatConversationData(
                messages = messages,
                threadId = threadId,
                previousResponseId = previousResponseId,
            )
        } catch (e: Exception) {
            // Any failure reading the root gives null with nothing logged, and the stored string
            // is left in place.
            null
        }
    }

    /**
     * Unlike save and load, this does not check for a blank id.
     */
    fun clear(userId: String) {
        prefs.edit().remove(key(userId)).apply()
    }

    /**
     * For example, the user id "abc" maps to "gen_chat_session_abc". save, load and clear must all
     * use this function to reach the same entry.
     */
    private fun key(userId: String) = "gen_chat_session_$userId"

    /**
     * Maps one assistant message to its stored object, or to null for ResponseHeader and
     * ToolCalls, which are never saved. Because this when has no else branch, a new
     * AssistantMessageContent subtype will not compile until it is handled here. load also needs a
     * matching branch, or the new kind is silently dropped on restore.
     */
    private fun assistantToJson(messageId: UUID, content: AssistantMessageContent): JsonObject? {
        return when (content) {
            is AssistantMessageContent.ResponseHeader,
            is AssistantMessageContent.ToolCalls,
            -> null
            is AssistantMessageContent.Text -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_text")
                addProperty("text", content.text)
            }
            is AssistantMessageContent.Feedback -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "feedback")
                addProperty("responseId", content.responseId)
            }
            is AssistantMessageContent.Image -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_image")
                addProperty("url", content.url)
            }
            is AssistantMessageContent.Link -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_link")
                addProperty("url", content.url)
            }
            is AssistantMessageContent.Post -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_post")
                addProperty("postId", content.id)
            }
            is AssistantMessageContent.Posts -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_posts")
                addStringList("postIds", content.ids)
            }
            is AssistantMessageContent.PostProduct -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_post_product")
                addProperty("productId", content.id)
            }
            is AssistantMessageContent.PostProducts -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_post_products")
                addStringList("productIds", content.ids)
            }
            is AssistantMessageContent.Creator -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_creator")
                addProperty("creatorId", content.id)
            }
            is AssistantMessageContent.Creators -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_creators")
                addStringList("creatorIds", content.ids)
            }
            is AssistantMessageContent.Consumer -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_consumer")
                addProperty("consumerUserId", content.id)
            }
            is AssistantMessageContent.Consumers -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_consumers")
                addStringList("consumerUserIds", content.ids)
            }
            is AssistantMessageContent.Brand -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_brand")
                addProperty("brandId", content.id)
            }
            is AssistantMessageContent.Brands -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_brands")
                addStringList("brandIds", content.ids)
            }
            is AssistantMessageContent.ResponseOptions -> JsonObject().apply {
                addProperty("id", messageId.toString())
                addProperty("type", "assistant_response_options")
                addStringList("options", content.options)
            }
        }
    }

    /**
     * Keeps the order of the list; an empty list becomes an empty array rather than a missing
     * field.
     */
    private fun JsonObject.addStringList(key: String, values: List<String>) {
        val arr = JsonArray()
        for (s in values) arr.add(s)
        add(key, arr)
    }

    /**
     * A missing key gives an empty list, and non-string entries are dropped, so ["a", 5, null]
     * reads back as ["a"]. A value that is present but not an array makes getAsJsonArray throw,
     * and load's per-element catch then skips that message.
     */
    private fun JsonObject.readStringList(key: String): List<String> {
        val arr = getAsJsonArray(key) ?: return emptyList()
        return arr.mapNotNull { el ->
            if (el.isJsonPrimitive && el.asJsonPrimitive.isString) el.asString else null
        }
    }
}
