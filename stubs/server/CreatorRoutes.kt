/*
 * Stand-in (not the real service): the server stand-in's handlers for the creator's tools: posting and uploads, analytics, creator profile edit, collabs, creator chat, Gen Chat.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object CreatorRoutes {
    private val store get() = StandIn.store

    fun register(s: StandIn) {
        creatorAccounts(s)
        profileEdit(s)
        posting(s)
        uploads(s)
        analytics(s)
        genChat(s)
    }

    // region the creator's profile: its edits (shop name, name, about text, images), its users

    /**
     * Applies [body]'s profile fields to the creator's profile [id]; a shop name (display_name)
     * another profile holds is refused (409). A mime type asks for an upload URL for a new avatar or
     * background, which becomes the image once uploaded. Returns the answer (the profile).
     */
    private fun editProfile(call: Call, id: String, body: JsonObject): kotlinx.serialization.json.JsonElement? {
        val user = call.user ?: return null
        val row = store.find("profiles", id) ?: return null
        if (user.str("profile_id") != id) return null
        val name = body["display_name"]?.jsonPrimitive?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.content?.trim()
        if (name != null && store.where("profiles") { it.str("id") != id && it.str("display_name").equals(name, ignoreCase = true) }.isNotEmpty()) {
            return buildJsonObject { put("error", "display_name $name is taken") }
        }
        var changed = row
        fun set(field: String, key: String = field) {
            body[key]?.jsonPrimitive?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.let { changed = changed.with(field to it) }
        }
        if (name != null) { if (name.isBlank()) return buildJsonObject { put("error", "display_name is required") }; changed = changed.with("display_name" to JsonPrimitive(name)) }
        set("bio"); set("full_name"); set("has_activated_chat")
        val uploads = mutableMapOf<String, String>()
        listOf("image_mime_type" to "avatar", "bg_image_mime_type" to "bg").forEach { (key, kind) ->
            if (body[key]?.jsonPrimitive?.takeIf { it !is kotlinx.serialization.json.JsonNull } != null) {
                val url = "https://$MEDIA/uploads/profiles/$id/$kind-${store.newId()}.jpg"
                uploads["${kind}_upload_url"] = url
                changed = changed.with((if (kind == "avatar") "avatar_url" else "bg_image_url") to JsonPrimitive(url))
            }
        }
        store.update("profiles", id) { changed }
        return AuthRoutes.profile(changed).with(*uploads.map { it.key to JsonPrimitive(it.value) }.toTypedArray())
    }

    private fun profileEdit(s: StandIn) {
        // the ltk-web profile update (EditProfileScreen) and the pub v2 one (group chat activation)
        for (path in listOf("/api/ltk-web/v1/profiles/{id}", "/api/pub/v2/profiles/{id}")) {
            s.route("PUT", null, path) { call ->
                val answer = editProfile(call, call.param("id"), call.jsonObject)
                    ?: return@route Call.error(if (call.user == null) 401 else 404, "no profile ${call.param("id")} of yours")
                if (answer is JsonObject && answer["error"] != null) return@route Call.error(409, answer.str("error"))
                Call.json(buildJsonObject { put("profile", answer) })
            }
        }
        // the creator's profiles: an account's (its admin asks) or a user's (a contributor asks), last updated last
        s.route("GET", null, "/api/pub/v2/profiles") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            val account = call.q("rs_account_id")
            val rsUser = call.q("rs_user_id")
            if (account != null && account != user.str("account_id")) return@route Call.error(403, "not your account")
            val rows = store.where("profiles") { p ->
                (account != null && p.str("account_id") == account) || (rsUser != null && p.str("id") == user.str("profile_id"))
            }
            Call.json(buildJsonObject { put("profiles", JsonArray(rows.map { AuthRoutes.profile(it) })) })
        }
        // the users linked to a profile: the account's users with the profile (the owner is enabled)
        s.route("GET", null, "/api/pub/v2/profiles/{id}/users") { call ->
            call.user ?: return@route Call.error(401, "sign-in required")
            val profile = store.find("profiles", call.param("id")) ?: return@route Call.error(404, "no profile ${call.param("id")}")
            Call.json(buildJsonObject {
                put("profile_users", buildJsonArray {
                    store.where("users") { it.str("account_id") == profile.str("account_id") && it.str("profile_id").isNotEmpty() }.forEach { u ->
                        add(buildJsonObject {
                            put("id", "pu-${profile.str("id")}-${u.str("id")}"); put("profile_id", profile.str("id"))
                            put("rs_user_id", u.str("profile_id").toLong()); put("sigil_id", u.str("id")); put("status", "ENABLED")
                        })
                    }
                })
            })
        }
    }

    // endregion

    // region posting: the creator's drafts, community (chat) posts and their media

    private const val V3 = "/api/shop/v3"
    private const val SHOP = "api-gateway.creatorhub.example"
    private const val MEDIA = "media.example"

    /** The tables that hold posts: published timeline posts, the creator's drafts and posts in process, community (chat) posts. */
    private val POST_TABLES = listOf("posts", "post_drafts", "community_posts")

    private fun findPost(id: String): Pair<String, JsonObject>? =
        POST_TABLES.firstNotNullOfOrNull { table -> store.find(table, id)?.let { table to it } }

    /** The answer of a post write: the post (as the v3 posts pages carry it) and its side lists, with its media's upload auth. */
    private fun postAnswer(row: JsonObject, uploads: List<JsonObject> = emptyList()): JsonObject {
        val page = AuthRoutes.postsPage(listOf(row), emptyList(), null, 1)
        val media = page["media_objects"]!!.jsonArray + uploads
        return page.with("post" to page["posts"]!!.jsonArray.first(), "media_objects" to JsonArray(media))
    }

    /** A picture the app is to upload: its media object with the presigned upload URL (a PUT to the media host). */
    private fun uploadSlot(postId: String, type: String): JsonObject {
        val mediaId = store.newId("media-")
        val url = "https://$MEDIA/uploads/$postId/$mediaId.${if (type == "video") "mp4" else "jpg"}"
        return buildJsonObject {
            put("id", mediaId); put("type", type); put("state", "pending")
            put("upload_auth", buildJsonObject {
                put("id", store.newId("auth-")); put("media_id", mediaId); put("presigned_upload_url", url)
                put("expire_seconds", 3600)
            })
            put("metadata", buildJsonObject { put("media_id", mediaId); put("client_auth_token", store.newId("upload-token-")) })
        }
    }

    private val MILLIS = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)

    /** Now, written as the app's dates and the data file's are (milliseconds, UTC). */
    private fun nowMillis(): String = MILLIS.format(Instant.now())

    private fun posting(s: StandIn) {
        // a new post of the signed-in creator's profile: a community (chat) post, or a draft
        s.route("POST", SHOP, "$V3/posts") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            val body = call.jsonObject
            val profileId = body["profile_id"]?.jsonPrimitive?.content.orEmpty()
            if (profileId != user.str("profile_id")) return@route Call.error(403, "not your profile $profileId")
            val community = body["type"]?.jsonPrimitive?.content == "community"
            val id = store.newId()
            val row = store.insert(if (community) "community_posts" else "post_drafts", buildJsonObject {
                put("id", id); put("profile_id", profileId); put("state", "draft")
                put("type", if (community) "community" else "timeline")
                body["caption"]?.jsonPrimitive?.content?.let { put("caption", it) }
                put("date_published", nowMillis())
            })
            val media = (body["media"] as? JsonArray).orEmpty().map { uploadSlot(id, it.jsonObject["type"]?.jsonPrimitive?.content ?: "picture") }
            media.forEach { m -> store.insert("post_media", buildJsonObject { put("id", m.str("id")); put("post_id", id); put("url", m["upload_auth"]!!.jsonObject.str("presigned_upload_url")) }) }
            Call.json(postAnswer(row, media))
        }
        // changes to a post: caption, title, products, and its state (publishing moves a draft to the published posts)
        s.route("PATCH", SHOP, "$V3/posts/{id}") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            val (table, row) = findPost(call.param("id")) ?: return@route Call.error(404, "no post ${call.param("id")}")
            if (row.str("profile_id") != user.str("profile_id")) return@route Call.error(403, "not your post")
            val body = call.jsonObject
            var changed = row
            body["caption"]?.jsonPrimitive?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.let { changed = changed.with("caption" to it) }
            body["title"]?.jsonPrimitive?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.let { changed = changed.with("title" to it) }
            (body["product_updates"] as? JsonArray)?.let { updates ->
                val ids = changed.strs("product_ids").toMutableList()
                updates.map { it.jsonObject }.forEach { u ->
                    val product = u.str("product_reference_id").removePrefix("ref-").ifEmpty { u.str("id") }
                    if (u.str("action") == "delete") ids.remove(product) else if (product !in ids && store.find("products", product) != null) ids += product
                }
                changed = changed.with("product_ids" to JsonArray(ids.map { JsonPrimitive(it) }))
            }
            val state = body["state"]?.jsonPrimitive?.content ?: body["date_scheduled"]?.let { "scheduled" }
            val media = store.where("post_media") { it.str("post_id") == row.str("id") && it.str("uploaded") == "true" }
            media.firstOrNull()?.let { changed = changed.with("hero_image" to JsonPrimitive(it.str("url")), "hero_image_width" to JsonPrimitive(1080), "hero_image_height" to JsonPrimitive(1350)) }
            val published = state == "published" || (state == null && table == "post_drafts" && call.q("client_type") == "LTK" && body["date_scheduled"] == null && media.isNotEmpty())
            if (state != null) changed = changed.with("state" to JsonPrimitive(state))
            if (published) changed = changed.with("state" to JsonPrimitive("published"), "date_published" to JsonPrimitive(nowMillis()))
            val saved = if (published && table == "post_drafts") {
                store.remove("post_drafts") { it.str("id") == row.str("id") }
                store.insert("posts", changed.with("state" to JsonPrimitive("published")))
            } else store.update(table, row.str("id")) { changed }!!
            Call.json(postAnswer(saved))
        }
        // the events of a media upload (upload-part, complete-upload)
        s.route("PATCH", SHOP, "$V3/media_objects/{id}") { call ->
            val media = store.find("post_media", call.param("id")) ?: return@route Call.error(404, "no media ${call.param("id")}")
            val event = call.jsonObject["event"]?.jsonPrimitive?.content.orEmpty()
            Call.json(buildJsonObject { put("id", media.str("id")); put("event", event); put("state", if (event == "complete-upload") "ready" else "pending") })
        }
    }

    /** The media host: a presigned PUT keeps the bytes (and marks the post's media uploaded); a GET serves them. */
    private val uploaded = java.util.concurrent.ConcurrentHashMap<String, Pair<String, ByteArray>>()

    private fun uploads(s: StandIn) {
        s.route("PUT", MEDIA, "/uploads/{path...}") { call ->
            val bytes = call.request.body.clone().readByteArray()
            if (bytes.isEmpty()) return@route Call.error(400, "empty upload")
            uploaded[call.path] = (call.request.getHeader("Content-Type") ?: "application/octet-stream") to bytes
            val url = "https://$MEDIA${call.path}"
            store.where("post_media") { it.str("url") == url }.forEach { m -> store.update("post_media", m.str("id")) { it.with("uploaded" to JsonPrimitive("true")) } }
            Call.text("", code = 200)
        }
        s.route("GET", MEDIA, "/uploads/{path...}") { call ->
            val (type, bytes) = uploaded[call.path] ?: return@route Call.error(404, "nothing uploaded at ${call.path}")
            Call.bytes(bytes, type)
        }
    }

    // endregion

    // region analytics: the creator's clicks, orders (sales, commissions) and shop figures, for the period asked

    /**
     * A period's day from a query value: epoch millis, an ISO date, or an ISO date-time with its offset,
     * the whole value parsed as a server parses it (a malformed one throws: [malformed]).
     */
    private fun day(value: String?): java.time.LocalDate? = value?.trim()?.takeIf { it.isNotEmpty() }?.let { v ->
        if (v.all { it.isDigit() }) Instant.ofEpochMilli(v.toLong()).atZone(java.time.ZoneOffset.UTC).toLocalDate()
        else if (v.length == 10) java.time.LocalDate.parse(v)
        else java.time.OffsetDateTime.parse(v).toLocalDate()
    }

    /** The first of [values] that is no date [day] reads, or null. */
    private fun malformed(vararg values: String?): String? = values.firstOrNull { runCatching { day(it) }.isFailure }

    /** The signed-in user of an analytics request: its bearer's, or the id token's in x-id-token (some send no bearer). */
    private fun analyticsUser(call: Call): JsonObject? = call.user
        ?: Call.claimsOf(call.request.getHeader("x-id-token").orEmpty())?.get("sigil_user_id")?.jsonPrimitive?.content?.let { store.find("users", it) }

    /** The signed-in creator's rows of [table] dated in [from]..[to] (days, both ends in; an end left out is open). */
    private fun inPeriod(call: Call, table: String, from: String?, to: String?): List<JsonObject> {
        val profile = call.user?.str("profile_id").orEmpty()
        val start = day(from); val end = day(to)
        return store.where(table) { row ->
            val d = day(row.str("date"))!!
            row.str("profile_id") == profile && (start == null || !d.isBefore(start)) && (end == null || !d.isAfter(end))
        }
    }

    private fun money(rows: List<JsonObject>, field: String) = rows.sumOf { it.str(field).toBigDecimal() }.setScale(2)

    private fun analytics(s: StandIn) {
        // the products sold each day of the period (clicks, orders, items sold, commissions), a page of days
        s.route("GET", null, "/api/creator-analytics/v1/products_sold/daily") { call ->
            call.user ?: return@route Call.error(401, "sign-in required")
            malformed(call.q("start"), call.q("end"))?.let { return@route Call.error(400, "malformed date $it") }
            val clicks = inPeriod(call, "link_clicks", call.q("start"), call.q("end"))
            val orders = inPeriod(call, "orders", call.q("start"), call.q("end"))
            val days = (clicks + orders).groupBy { day(it.str("date")).toString() }.toSortedMap().entries.toList()
            val from = call.q("next")?.toIntOrNull() ?: 0
            val limit = call.q("limit")?.toIntOrNull() ?: 500
            val shown = days.drop(from).take(limit)
            Call.json(buildJsonObject {
                put("currency", orders.firstOrNull()?.str("currency") ?: "USD"); put("count", days.size)
                put("next", if (from + limit < days.size) (from + limit).toString() else "0")
                put("days", buildJsonArray {
                    shown.forEach { (date, rows) ->
                        add(buildJsonObject {
                            put("date", date)
                            put("products", buildJsonArray {
                                rows.groupBy { it.str("product_id") }.forEach { (id, of) ->
                                    val p = store.find("products", id)
                                    val sold = of.filter { it.str("amount").isNotEmpty() }
                                    add(buildJsonObject {
                                        put("product_id", id); put("product_name", p?.str("name")); put("advertiser_name", p?.str("retailer_display_name"))
                                        put("image", p?.str("image_url")); put("url", p?.str("hyperlink"))
                                        put("clicks", of.size - sold.size); put("orders", sold.size); put("items_sold", sold.size)
                                        put("commissions", money(sold, "commission").toDouble()); put("gmv", money(sold, "amount").toDouble())
                                    })
                                }
                            })
                        })
                    }
                })
            })
        }
        // the commissions of the period (the year to date)
        s.route("GET", null, "/analytics/commissions") { call ->
            call.user ?: return@route Call.error(401, "sign-in required")
            malformed(call.q("start_date"), call.q("end_date"))?.let { return@route Call.error(400, "malformed date $it") }
            val orders = inPeriod(call, "orders", call.q("start_date"), call.q("end_date"))
            Call.json(buildJsonObject {
                put("summary", buildJsonObject { put("total", money(orders, "commission").toPlainString()); put("currency", orders.firstOrNull()?.str("currency") ?: "USD") })
            })
        }
        // the shop's figures: all its commissions, followers, likes of its posts, emails (subscribers)
        s.route("GET", null, "/api/creator-analytics/v1/shop_stats") { call ->
            val user = analyticsUser(call) ?: return@route Call.error(401, "sign-in required")
            val profile = call.q("profile_id").orEmpty()
            if (profile != user.str("profile_id")) return@route Call.error(403, "not your profile $profile")
            val posts = store.where("posts") { it.str("profile_id") == profile }.map { it.str("id") }.toSet()
            Call.json(buildJsonObject {
                put("id", profile)
                put("shop_stats", buildJsonObject {
                    put("user_commissions", money(store.where("orders") { it.str("profile_id") == profile }, "commission").toDouble())
                    put("followers", store.where("follows") { it.str("profile_id") == profile }.size)
                    put("emails", store.where("subscribers") { it.str("profile_id") == profile }.size)
                    put("likes", store.where("likes") { it.str("post_id") in posts }.size)
                })
            })
        }
        // the lifetime figures of the creator's posts asked for (post_ids[], comma-joined): commission and items sold from the orders, likes
        s.route("GET", null, "/api/creator-analytics/v1/post_stats/lifetime") { call ->
            val user = analyticsUser(call) ?: return@route Call.error(401, "sign-in required")
            val ids = call.qs("post_ids").filter { store.find("posts", it)?.str("profile_id") == user.str("profile_id") }
            val orders = store.where("orders") { it.str("post_id") in ids && it.str("amount").isNotEmpty() }
            val currency = orders.firstOrNull()?.str("currency") ?: "USD"
            Call.json(buildJsonObject {
                put("meta", buildJsonObject { put("count", ids.size); put("currency", currency) })
                put("post_stats", buildJsonArray {
                    ids.forEach { id ->
                        val sold = orders.filter { it.str("post_id") == id }
                        add(buildJsonObject {
                            put("post_id", id); put("commission", money(sold, "commission").toDouble()); put("currency", currency)
                            put("likes", store.where("likes") { it.str("post_id") == id }.size); put("items_sold", sold.size)
                        })
                    }
                })
            })
        }
    }

    // endregion

    // region the creator account service (the creator's account; its users: AuthRoutes)

    private const val CAS = "/api/creator-account-service/v1"

    private fun creatorAccounts(s: StandIn) {
        // the creator's account (its owner: the account's first user), with its commission offers when asked for
        s.route("GET", null, "$CAS/accounts/{id}") { call ->
            val user = call.user ?: return@route Call.error(401, "sign-in required")
            if (user.str("account_id") != call.param("id")) return@route Call.error(403, "not a user of this account")
            val owner = store.where("users") { it.str("account_id") == call.param("id") }.first()
            Call.json(buildJsonObject {
                put("account", buildJsonObject {
                    put("id", call.param("id")); put("owner_id", owner.str("id"))
                    put("regions_of_influence", JsonArray(owner.strs("regions").map { JsonPrimitive(it) }))
                })
                if ("commission_profile" in call.qs("includes")) put("commission_profile", buildJsonObject {
                    put("offers", JsonArray(store.where("commission_offers") { it.str("account_id") == call.param("id") }.map { o ->
                        buildJsonObject { put("advertiser_id", o.str("advertiser_id")); put("tier_code", o.str("tier_code")); put("rate_type", o.str("rate_type")); put("rate_value", o.str("rate_value")) }
                    }))
                })
            })
        }
    }

    // endregion

    // region Gen Chat: ConsumerChatService on the Retrofit host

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
            // the app's opening prompt of the Daily Edit ("Show me my Daily Edit") asks for it; any other prompt is a product search
            val answer = if (prompt.contains("daily edit", ignoreCase = true)) dailyEdit(user) else answerPrompt(prompt)
            events += "tool_call_started" to "Searching products"
            // the answer's text in a few pieces, as a model streams it
            answer.text.chunked(24).forEach { events += "text_delta" to it }
            answer.postIds.forEach { events += "post_id" to it }
            answer.productIds.forEach { events += "post_product_id" to it }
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

    private class Answer(val text: String, val postIds: List<String>, val productIds: List<String> = emptyList())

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

    /** The Daily Edit of [user]: the products of the posts of the creators the user follows, newest post first. */
    private fun dailyEdit(user: JsonObject): Answer {
        val followed = store.where("follows") { it.str("user_id") == user.str("id") }.map { it.str("profile_id") }.toSet()
        val posts = AuthRoutes.newestFirst(store.where("posts") { it.str("profile_id") in followed })
        val products = posts.flatMap { it.strs("product_ids") }.distinct().mapNotNull { store.find("products", it) }
        if (products.isEmpty()) return Answer("Your Daily Edit is empty for now: follow creators, and the products of their posts show up here.", emptyList())
        val picks = products.joinToString("; ") { p -> "${p.str("name")}, $${p.str("price")} at ${p.str("retailer_display_name")}" }
        return Answer("Your Daily Edit, from the creators you follow: $picks.", emptyList(), products.map { it.str("id") })
    }

    // endregion
}
