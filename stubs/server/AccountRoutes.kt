/*
 * Stand-in (not the real service): the server stand-in's handlers for account, settings, policies, onboarding, notifications, deep links and short links, push.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse

object AccountRoutes {
    private const val GATEWAY = "api-gateway.creatorhub.example"
    private const val AUTH = "auth.shopapp.example"

    fun register(s: StandIn) {
        val store = s.store

        // GDPR consent: the signed policies the consent screen posts (PolicyAcceptance, Gson)
        s.route("POST", "api-gateway.example", "/api/ltk/v2/signed_policies/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val sent = call.jsonObject["signed_policies"] as? JsonObject ?: return@route Call.error(400, "no signed_policies")
            val signed = JsonObject(listOf("cookie", "privacy", "tos").associateWith { JsonPrimitive(sent.flag(it)) })
            store.update("users", user.str("id")) { it.with("signed_policies" to signed) }
            Call.json(buildJsonObject { put("signed_policies", signed) })
        }

        // account settings: each PUT sends one part (e.g. {"newsletters":false}); the answer is all of them
        s.route("PUT", GATEWAY, "/api/shop/v2/settings/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val id = user.str("id")
            val unknown = call.jsonObject.keys - SETTINGS_DEFAULTS.keys
            if (call.jsonObject.isEmpty() || unknown.isNotEmpty()) return@route Call.error(400, "unknown settings $unknown")
            val row = store.update("settings", id) { JsonObject(it + call.jsonObject) }
                ?: store.insert("settings", JsonObject(mapOf("id" to JsonPrimitive(id)) + SETTINGS_DEFAULTS + call.jsonObject))
            Call.json(buildJsonObject {
                put("settings", JsonObject(row - "id"))
                put("follows_statistics", buildJsonObject { put("followed_profiles_count", store.where("follows") { it.str("user_id") == id }.size) })
                put("screenshots_count", store.where("screenshots") { it.str("user_id") == id }.size)
            })
        }

        // the auth service's account record: e-mail and phone (UpdateEmailResponse {status, user}); also on the
        // host the Repo's users/me names (the profile tab reads its id)
        for (host in listOf(AUTH, "auth.shopper.example")) {
            s.route("GET", host, "/api/users/me/") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                Call.json(accountAnswer(user))
            }
        }
        s.route("PUT", AUTH, "/api/users/me/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val email = call.jsonObject["email"]?.jsonPrimitive?.content?.trim().orEmpty()
            when {
                !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> accountError(400, "invalid-email")
                store.where("users") { it.str("email").equals(email, true) && it.str("id") != user.str("id") }.isNotEmpty() ->
                    accountError(400, "account-already-exists")
                else -> Call.json(accountAnswer(store.update("users", user.str("id")) { it.with("email" to JsonPrimitive(email)) }!!))
            }
        }
        s.route("PATCH", AUTH, "/api/users/me/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val phone = call.jsonObject["phone_number"]?.jsonPrimitive?.content ?: return@route accountError(400, "invalid-phone-number")
            Call.json(accountAnswer(store.update("users", user.str("id")) { it.with("phone_number" to JsonPrimitive(phone)) }!!))
        }

        // password change (form new_password, new_password_confirm, password = the current one)
        s.route("POST", AUTH, "/api/users/me/password/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val new = call.form["new_password"].orEmpty()
            when {
                call.form["password"] != null && call.form["password"] != passwordOf(user) -> accountError(400, "invalid-password")
                new != call.form["new_password_confirm"] -> accountError(400, "invalid-password")
                new.length < 8 -> accountError(400, "invalid-password-too-short")
                new.none { it.isLowerCase() } -> accountError(400, "invalid-password-need-lowercase")
                new.none { it.isUpperCase() } -> accountError(400, "invalid-password-need-uppercase")
                new.all { it.isLetter() } -> accountError(400, "invalid-password-need-special-char-or-num")
                else -> {
                    store.remove("passwords") { it.str("user_id") == user.str("id") }
                    store.insert("passwords", buildJsonObject { put("user_id", user.str("id")); put("password", new) })
                    Call.json(buildJsonObject { put("status", 200); put("data", "password changed") })
                }
            }
        }

        // forgotten password (form email): the reset mail is not sent, the request is kept; an e-mail with no account
        // gets account-does-not-exist (the sign-in's reset screen shows its own dialog for it)
        s.route("POST", AUTH, "/api/password/request/ltk/") { call ->
            val email = call.form["email"].orEmpty().trim()
            val user = store.where("users") { it.str("email").equals(email, true) }.firstOrNull()
                ?: return@route accountError(404, "account-does-not-exist")
            store.insert("password_resets", buildJsonObject {
                put("email", email); put("user_id", user.str("id")); put("requested_at", java.time.Instant.now().toString())
            })
            Call.json(buildJsonObject { put("status", 200) })
        }

        // privacy: a request for the user's data or for erasure ({"data_request":{"type":..}}), kept as sent
        s.route("POST", GATEWAY, "/rs/v2/data_requests/") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val request = call.jsonObject["data_request"] as? JsonObject
            val type = request?.get("type")?.jsonPrimitive?.content
            if (type !in setOf("access", "erasure")) return@route Call.error(400, "unknown data request type $type")
            store.insert("data_requests", buildJsonObject { put("user_id", user.str("id")); put("type", type) })
            Call.json(buildJsonObject { put("data_request", request!!) }, 201)
        }

        // short links: hash -> the link it stands for
        s.route("GET", GATEWAY, "/api/shop/v2/short_links/{hash}") { call ->
            val link = store.where("short_links") { it.str("hash") == call.param("hash") }.firstOrNull()
                ?: return@route Call.error(404, "no short link ${call.param("hash")}")
            Call.json(buildJsonObject { put("short_link", buildJsonObject { put("hash", link.str("hash")); put("url", link.str("url")) }) })
        }

        // a notification's landing page: its title and posts
        s.route("GET", GATEWAY, "/api/notifications/v2/landing_pages") { call ->
            val page = store.where("landing_pages") { it.str("page") == call.q("page") }.firstOrNull()
                ?: return@route Call.error(404, "no landing page ${call.q("page")}")
            Call.json(buildJsonObject { put("title", page.str("title")); put("post_ids", page["post_ids"]!!) })
        }

        registerOnboarding(s, store)
    }

    /** Onboarding: the launch grid's posts, the profile wizard's name and username, the interests. */
    private fun registerOnboarding(s: StandIn, store: Store) {
        // the posts and creators behind the onboarding launch page
        s.route("GET", "prod-api-gateway.example", "/api/ltk/v1/recommendations/onboarding/") { _ ->
            val posts = store.all("posts")
            Call.json(buildJsonObject {
                put("onboarding", JsonArray(listOf(buildJsonObject {
                    put("id", "recommended"); put("type", "posts"); put("ltk_ids", JsonArray(posts.map { it["id"]!! }))
                })))
                put("ltks", JsonArray(posts.map { post ->
                    buildJsonObject {
                        for (f in listOf("id", "profile_id", "caption", "hero_image", "hero_image_width", "hero_image_height", "date_published", "product_ids")) {
                            post[f]?.let { put(f, it) }
                        }
                        put("status", "published")
                    }
                }))
                put("profiles", JsonArray(store.all("profiles").map { p ->
                    buildJsonObject { for (f in listOf("id", "avatar_url", "display_name", "full_name")) put(f, p[f] ?: JsonNull) }
                }))
            })
        }

        // the interests the onboarding offers, in their groups
        s.route("POST", GATEWAY, "/api/recommendations/v3/grouped_interests") { call ->
            val context = call.jsonObject["context"] as? JsonObject
            if (context?.get("entry_point")?.jsonPrimitive?.content.isNullOrBlank()) return@route Call.error(400, "no entry_point")
            val interests = store.all("interests").associateBy { it.str("id") }
            Call.json(buildJsonObject {
                put("recommended_grouped_interests", JsonArray(store.all("interest_groups").map { group ->
                    buildJsonObject {
                        put("name", group.str("name"))
                        put("grouped_interests", JsonArray(group.strs("interest_ids").mapNotNull { interests[it] }.map { i ->
                            buildJsonObject { put("id", i.str("id")); put("name", i.str("name")); put("is_active", true) }
                        }))
                    }
                }))
            })
        }

        // the user's interest selections: follow (POST {user_id, entity_ids, origin}), unfollow (DELETE ?ids)
        s.route("POST", GATEWAY, "/api/ltk/v1/connections/user/{userId}/selects/{kind}") { call ->
            val user = call.user?.takeIf { it.str("id") == call.param("userId") } ?: return@route Call.error(403, "not this user")
            val ids = call.jsonObject["entity_ids"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
            val unknown = ids.filter { store.find("interests", it) == null }
            if (ids.isEmpty() || unknown.isNotEmpty()) {
                return@route Call.json(buildJsonObject { put("exception", "unknown interests $unknown") }, 404)
            }
            val rows = ids.map { id ->
                store.where("interest_selections") { it.str("user_id") == user.str("id") && it.str("interest_id") == id && it.str("kind") == call.param("kind") }
                    .firstOrNull() ?: store.insert("interest_selections", buildJsonObject {
                        put("user_id", user.str("id")); put("interest_id", id); put("kind", call.param("kind"))
                        call.jsonObject["origin"]?.let { put("origin", it) }
                    })
            }
            Call.json(buildJsonObject { put("connections", JsonArray(rows)) })
        }
        s.route("DELETE", GATEWAY, "/api/ltk/v1/connections/user/{userId}/selects/{kind}") { call ->
            val user = call.user?.takeIf { it.str("id") == call.param("userId") } ?: return@route Call.error(403, "not this user")
            val ids = call.qs("ids")
            val removed = store.remove("interest_selections") {
                it.str("user_id") == user.str("id") && it.str("kind") == call.param("kind") && it.str("interest_id") in ids
            }
            Call.json(buildJsonObject { put("removed", removed) })
        }

        // the consumer profile the wizard fills: name, then a username nobody else has
        s.route("PATCH", GATEWAY, "/api/ltk/v3/consumer_profiles/{userId}") { call ->
            val user = call.user?.takeIf { it.str("id") == call.param("userId") } ?: return@route Call.error(403, "not this user")
            val name = (call.jsonObject["consumer_profile"] as? JsonObject)?.get("name")?.jsonPrimitive?.content?.trim()
            if (name.isNullOrEmpty()) return@route Call.error(400, "no name")
            val row = store.update("users", user.str("id")) { it.with("name" to JsonPrimitive(name)) }!!
            Call.json(buildJsonObject { put("consumer_profile", buildJsonObject { put("user_id", row.str("id")); put("name", name) }) })
        }
        s.route("POST", GATEWAY, "/api/ltk/commenting/v1/user/check") { call ->
            val name = call.jsonObject["display_name"]?.jsonPrimitive?.content ?: return@route Call.error(400, "no display_name")
            Call.json(buildJsonObject { put("available", usernameFree(store, name, call.user?.str("id"))) })
        }
        s.route("POST", GATEWAY, "/api/ltk/commenting/v1/user") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val name = call.jsonObject["display_name"]?.jsonPrimitive?.content?.trim()
            if (name.isNullOrEmpty()) return@route Call.error(400, "no display_name")
            if (!usernameFree(store, name, user.str("id"))) return@route Call.error(409, "display name taken")
            store.update("users", user.str("id")) { it.with("username" to JsonPrimitive(name)) }
            Call.json(buildJsonObject { put("user_id", user.str("id")); put("display_name", name) })
        }
    }

    /** The settings of a user who has saved none (as the settings GET answers them). */
    private val SETTINGS_DEFAULTS = buildJsonObject {
        put("locale", "en-US"); put("newsletters", false); put("likes_email_frequency", "ASAP")
        put("tailored_email_frequency", "WEEKLY"); put("trend_alerts_email_frequency", "WEEKLY")
        put("screenshot_notifications", false); put("announcement_notifications", false)
    }

    private fun usernameFree(store: Store, name: String, userId: String?): Boolean =
        store.where("users") { it.str("username").equals(name, true) && it.str("id") != userId }.isEmpty() &&
            store.where("profiles") { it.str("display_name").equals(name, true) }.isEmpty()

    private fun JsonObject.flag(name: String): Boolean = (this[name] as? JsonPrimitive)?.booleanOrNull == true

    private fun passwordOf(user: JsonObject): String =
        StandIn.store.where("passwords") { it.str("user_id") == user.str("id") }.firstOrNull()?.str("password").orEmpty()

    private fun accountAnswer(user: JsonObject): JsonObject = buildJsonObject {
        put("status", 200)
        put("user", buildJsonObject {
            put("id", user.str("id")); put("email", user.str("email"))
            put("phone_number", user["phone_number"] ?: JsonNull)
        })
    }

    private fun accountError(status: Int, code: String): MockResponse =
        Call.json(buildJsonObject { put("status", status); put("error_code", code); put("developer_message", code) }, status)
}
