/*
 * Stand-in (not the real service): the server stand-in's handlers for the Auth0 tenant's sign-in (discovery, authorize, token, password reset), the start's calls and the home screen's feed.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

object AuthRoutes {
    private val store get() = StandIn.store

    /** The hosts that serve images: each path gets a small PNG of its own colour. */
    private val imageHosts = listOf(
        "images.liketoknow.it", "images.example", "images.cdn.example", "images.shop.example",
        "images.catalog.example", "product-images.example", "avatar-cdn.example",
    )

    fun register(s: StandIn) {
        startCalls(s)
        imageHosts.forEach { host -> s.route("GET", host, "/{path...}") { call -> Call.bytes(png(call.path), "image/png") } }
        tenant(s)
        afterSignIn(s)
        homeFeed(s)
    }

    // region the start's calls

    private const val CONFIG_BASE = "/ios/production/consumer/patch/v3/content"

    private fun startCalls(s: StandIn) {
        // OFREP bulk evaluation: the asked-for flags that the "flags" table sets (none: the app keeps its defaults)
        s.route("POST", "api-gateway.flags.example", "/api/ofrep/v1/evaluate/flags") { call ->
            val asked = call.jsonObject["flags"]?.jsonArray?.map { it.jsonPrimitive.content }
            Call.json(buildJsonObject {
                putJsonArray("flags") {
                    store.all("flags").filter { asked == null || it.str("key") in asked }.forEach { flag ->
                        addJsonObject { put("key", flag.str("key")); put("value", flag["value"]!!) }
                    }
                }
            })
        }
        // static config: the manifest names the newest config's folder, Last-Modified is its date
        s.route("GET", "static.shopapp.example", "$CONFIG_BASE/manifest.txt") { _ ->
            val newest = store.all("config").maxByOrNull { it.str("updated_at") }
                ?: return@route Call.error(404, "no config")
            Call.text("${newest.str("id")}/config.json").setHeader(
                "Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.parse(newest.str("updated_at")).atOffset(ZoneOffset.UTC)),
            )
        }
        s.route("GET", "static.shopapp.example", "$CONFIG_BASE/{dir}/config.json") { call ->
            val config = store.find("config", call.param("dir")) ?: return@route Call.error(404, "no config ${call.param("dir")}")
            Call.json(config["values"] ?: JsonObject(emptyMap()))
        }
        // the sales live on the asked day in the asked country
        s.route("GET", "prod-api-gateway.creatorhub.example", "/api/shop/v1/sales/") { call ->
            val day = call.q("live_on").orEmpty()
            val country = call.q("country_code")
            val live = store.where("sales") {
                it.str("start_date").take(10) <= day && day <= it.str("end_date").take(10) &&
                    (country == null || country in it.strs("country_codes"))
            }
            Call.json(buildJsonObject { put("sales", kotlinx.serialization.json.JsonArray(live.map { it.without("country_codes") })) })
        }
    }

    // endregion
    // region images

    /** A [w] x [h] PNG of one colour that [key] chooses (its hue), with a lighter top band. */
    fun png(key: String, w: Int = 40, h: Int = 50): ByteArray {
        val hue = (key.hashCode() and 0x7fffffff) % 360
        fun rgb(s: Double, v: Double): IntArray {
            val c = v * s
            val x = c * (1 - Math.abs((hue / 60.0) % 2 - 1))
            val (r, g, b) = when (hue / 60) {
                0 -> Triple(c, x, 0.0); 1 -> Triple(x, c, 0.0); 2 -> Triple(0.0, c, x)
                3 -> Triple(0.0, x, c); 4 -> Triple(x, 0.0, c); else -> Triple(c, 0.0, x)
            }
            return doubleArrayOf(r, g, b).map { ((it + v - c) * 255).toInt() }.toIntArray()
        }
        val body = rgb(0.55, 0.8)
        val band = rgb(0.3, 0.95)
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            val colour = if (y < h / 5) band else body
            repeat(w) { colour.forEach { raw.write(it) } }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, bytes: ByteArray) {
            data.writeInt(bytes.size)
            val typed = type.toByteArray() + bytes
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray())
        chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // endregion
    // region the Auth0 tenant

    private val keys by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
    private const val KEY_ID = "stand-in-key"
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private const val TOKEN_LIFETIME_S = 86_400L

    private fun issuer(call: Call) = "https://${call.host}/"

    private fun jwt(claims: JsonObject): String {
        val header = buildJsonObject { put("alg", "RS256"); put("typ", "JWT"); put("kid", KEY_ID) }
        val signed = b64.encodeToString(header.toString().toByteArray()) + "." + b64.encodeToString(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(signed.toByteArray()) }.sign()
        return signed + "." + b64.encodeToString(signature)
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun userByEmail(email: String) = store.where("users") { it.str("email").equals(email, ignoreCase = true) }.firstOrNull()

    private fun tenant(s: StandIn) {
        // The discovery answer lists only the authorize, token and JWKS endpoints and a few
        // supported values, whereas Auth0's own discovery document also names its userinfo
        // endpoint, supported scopes, claims and more.
        s.route("GET", "localhost", "/.well-known/openid-configuration") { call ->
            val base = issuer(call)
            Call.json(buildJsonObject {
                put("issuer", base)
                put("authorization_endpoint", "${base}authorize")
                put("token_endpoint", "${base}oauth/token")
                put("jwks_uri", "${base}.well-known/jwks.json")
                putJsonArray("response_types_supported") { add(JsonPrimitive("code")) }
                putJsonArray("subject_types_supported") { add(JsonPrimitive("public")) }
                putJsonArray("id_token_signing_alg_values_supported") { add(JsonPrimitive("RS256")) }
                putJsonArray("code_challenge_methods_supported") { add(JsonPrimitive("S256")); add(JsonPrimitive("plain")) }
                putJsonArray("grant_types_supported") { add(JsonPrimitive("authorization_code")); add(JsonPrimitive("refresh_token")) }
            })
        }
        // The RSA key pair is made afresh in each process and published with no certificate,
        // whereas Auth0 keeps its signing keys across requests and publishes each with its x5c
        // certificate chain and x5t thumbprint.
        s.route("GET", "localhost", "/.well-known/jwks.json") { _ ->
            val key = keys.public as RSAPublicKey
            fun unsigned(n: java.math.BigInteger) = n.toByteArray().dropWhile { it == 0.toByte() }.toByteArray()
            Call.json(buildJsonObject {
                putJsonArray("keys") {
                    addJsonObject {
                        put("kty", "RSA"); put("use", "sig"); put("alg", "RS256"); put("kid", KEY_ID)
                        put("n", b64.encodeToString(unsigned(key.modulus))); put("e", b64.encodeToString(unsigned(key.publicExponent)))
                    }
                }
            })
        }
        s.route("GET", "localhost", "/authorize") { call -> authorize(call) }
        s.route("POST", "localhost", "/oauth/token") { call -> token(call) }
        s.route("POST", "localhost", "/dbconnections/change_password") { call ->
            val body = call.jsonObject
            if (store.find("clients", body["client_id"]?.jsonPrimitive?.content.orEmpty()) == null) {
                return@route Call.error(400, "unknown client")
            }
            val email = body["email"]?.jsonPrimitive?.content.orEmpty()
            if (email.isBlank()) return@route Call.error(400, "email is required")
            // the mail itself is not sent; the request is kept (the answer is the same for any email)
            store.insert("password_resets", buildJsonObject {
                put("email", email)
                put("connection", body["connection"]?.jsonPrimitive?.content.orEmpty())
                put("user_id", userByEmail(email)?.str("id"))
                put("requested_at", Instant.now().toString())
            })
            Call.text("We've just sent you an email to reset your password.")
        }
    }

    /**
     * The login page: a data-file user whose email is the login_hint is signed in at once; with
     * screen_hint=signup a new email makes a new user now. Anything else goes back with an error.
     */
    private fun authorize(call: Call): okhttp3.mockwebserver.MockResponse {
        val client = store.find("clients", call.q("client_id").orEmpty()) ?: return Call.error(400, "unknown client_id")
        val redirect = call.q("redirect_uri").orEmpty()
        if (redirect !in client.strs("redirect_uris")) return Call.error(400, "redirect_uri is not registered for this client")
        val state = call.q("state")
        val back = redirect + (if ('?' in redirect) "&" else "?")
        fun fail(error: String, description: String) = Call.redirect(
            back + "error=$error&error_description=${enc(description)}" + (state?.let { "&state=${enc(it)}" } ?: "")
        )
        if (call.q("response_type") != "code") return fail("unsupported_response_type", "only the code flow is enabled")
        if (call.q("code_challenge").isNullOrEmpty()) return fail("invalid_request", "a code_challenge is required")
        val connection = call.q("connection")
        if (connection != null && connection !in client.strs("connections")) {
            return fail("invalid_request", "the connection $connection is not enabled for this client")
        }
        // No page is shown and no password is asked for: a known email is signed in from
        // login_hint alone, and a sign-up makes a user with no password. Auth0's authorize
        // endpoint instead shows its login page and checks the credentials there before it
        // redirects with a code.
        val email = call.q("login_hint")?.trim().orEmpty()
        if (email.isEmpty()) return fail("access_denied", "no email was given")
        val signUp = call.q("screen_hint") == "signup"
        var user = userByEmail(email)
        var created = false
        when {
            user != null && signUp -> return fail("access_denied", "the user already exists")
            user == null && signUp && Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> {
                user = store.insert("users", buildJsonObject {
                    put("id", store.newId())
                    put("email", email)
                    put("username", email.substringBefore('@'))
                    put("created_at", Instant.now().toString())
                })
                created = true
            }
            user == null -> return fail("access_denied", "wrong email or password")
        }
        // The code stays in "auth_codes" until the token endpoint redeems it and has no expiry,
        // unlike Auth0's authorization codes, which are short-lived.
        val code = store.insert("auth_codes", buildJsonObject {
            put("id", b64.encodeToString(java.util.UUID.randomUUID().toString().toByteArray()))
            put("user_id", user!!.str("id"))
            put("client_id", client.str("id"))
            put("redirect_uri", redirect)
            put("code_challenge", call.q("code_challenge"))
            put("code_challenge_method", call.q("code_challenge_method") ?: "plain")
            put("nonce", call.q("nonce"))
            put("scope", call.q("scope").orEmpty())
            put("new_user", created)
        })
        return Call.redirect(back + "code=${enc(code.str("id"))}" + (state?.let { "&state=${enc(it)}" } ?: ""))
    }

    private fun tokenError(error: String, description: String) = Call.json(buildJsonObject {
        put("error", error); put("error_description", description)
    }, if (error == "invalid_client") 401 else 403)

    /** The token endpoint: authorization_code (with the PKCE verifier checked) and refresh_token grants. */
    private fun token(call: Call): okhttp3.mockwebserver.MockResponse {
        val form = call.form
        val client = store.find("clients", form["client_id"].orEmpty()) ?: return tokenError("invalid_client", "unknown client")
        val grant: JsonObject
        val user: JsonObject
        var scope: String
        when (form["grant_type"]) {
            "authorization_code" -> {
                val code = store.find("auth_codes", form["code"].orEmpty())
                    ?: return tokenError("invalid_grant", "invalid authorization code")
                store.remove("auth_codes") { it.str("id") == code.str("id") }
                if (code.str("client_id") != client.str("id") || code.str("redirect_uri") != form["redirect_uri"]) {
                    return tokenError("invalid_grant", "the code was issued to another client or redirect")
                }
                val verifier = form["code_verifier"].orEmpty()
                val expected = if (code.str("code_challenge_method") == "S256") {
                    b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                } else verifier
                if (verifier.isEmpty() || expected != code.str("code_challenge")) {
                    return tokenError("invalid_grant", "the code_verifier does not match the code_challenge")
                }
                user = store.find("users", code.str("user_id")) ?: return tokenError("invalid_grant", "unknown user")
                scope = code.str("scope")
                grant = code
            }
            "refresh_token" -> {
                val refresh = store.find("refresh_tokens", form["refresh_token"].orEmpty())
                    ?: return tokenError("invalid_grant", "unknown or invalid refresh token")
                user = store.find("users", refresh.str("user_id")) ?: return tokenError("invalid_grant", "unknown user")
                scope = form["scope"] ?: refresh.str("scope")
                grant = refresh
            }
            else -> return tokenError("unsupported_grant_type", "grant type ${form["grant_type"]} is not supported")
        }
        // a creator (a user with a profile) holds the publisher scope; no one else may
        val creator = user.str("profile_id").isNotEmpty()
        val scopes = scope.split(' ').filter { it.isNotBlank() && it != "ltk.publisher" } + (if (creator) listOf("ltk.publisher") else emptyList())
        scope = scopes.distinct().joinToString(" ")
        val refreshToken = if (grant.str("user_id") == user.str("id") && form["grant_type"] == "refresh_token") grant.str("id")
        else store.insert("refresh_tokens", buildJsonObject {
            put("id", b64.encodeToString(java.util.UUID.randomUUID().toString().toByteArray()))
            put("user_id", user.str("id"))
            put("scope", scope)
        }).str("id")
        val now = Instant.now().epochSecond
        val lifetime = user.str("token_lifetime_s").toLongOrNull() ?: TOKEN_LIFETIME_S
        fun claims(audience: String, extra: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject {
            put("iss", issuer(call))
            put("sub", "auth0|${user.str("id")}")
            put("aud", audience)
            put("iat", now.toInt())
            put("exp", (now + lifetime).toInt())
            put("authn_provider", "auth0")
            put("sigil_user_id", user.str("id"))
            if (creator) {
                put("is_influencer", true)
                put("publisher_id", user.str("profile_id").toLong())
                put("account_id", user.str("account_id"))
            }
            extra()
        }
        // The ID token's exp comes from the same lifetime as the access token's, whereas Auth0
        // sets the ID token lifetime and the access token lifetime from separate settings.
        val idToken = jwt(claims(client.str("id")) {
            put("email", user.str("email"))
            put("name", listOf(user.str("first_name"), user.str("last_name")).filter { it.isNotEmpty() }.joinToString(" "))
            grant["nonce"]?.let { if (it is JsonPrimitive && it.content != "null") put("nonce", it) }
            if (grant.str("new_user") == "true") {
                put("user_created_at", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'H:m:sX").withZone(ZoneOffset.UTC)
                    .format(Instant.parse(user.str("created_at"))))
            }
        })
        val accessToken = jwt(claims(client.str("audience")) { put("scope", scope); put("azp", client.str("id")) })
        return Call.json(buildJsonObject {
            put("access_token", accessToken)
            put("id_token", idToken)
            put("refresh_token", refreshToken)
            put("scope", scope)
            put("expires_in", lifetime)
            put("token_type", "Bearer")
        })
    }

    // endregion
    // region what sign-in and the home screen ask next

    /** A creator profile row as the app's Profile model reads it. */
    fun profile(row: JsonObject): JsonObject = row.without("account_id").with(
        "rs_account_id" to JsonPrimitive(row.str("account_id").toIntOrNull()),
        "searchable" to JsonPrimitive(true),
    )

    private fun unauthorized() = Call.error(401, "sign-in required")

    /** A creator account's user (a row of "account_users") with the name and email of its user. */
    private fun accountUser(member: JsonObject): JsonObject {
        val user = store.find("users", member.str("user_id"))
        return buildJsonObject {
            put("id", member.str("id")); put("account_id", member.str("account_id"))
            put("email", user?.str("email")); put("name", user?.let { "${it.str("first_name")} ${it.str("last_name")}".trim() })
            put("access_level", member.str("access_level").toIntOrNull()); put("needs_accept_terms", member.str("needs_accept_terms") == "true")
        }
    }

    private fun afterSignIn(s: StandIn) {
        // the policies the user signed (none yet: all false, and the app asks for consent)
        s.route("GET", "api-gateway.example", "/api/ltk/v2/signed_policies/") { call ->
            val user = call.user ?: return@route unauthorized()
            val signed = user["signed_policies"] as? JsonObject
            Call.json(buildJsonObject {
                put("signed_policies", buildJsonObject {
                    listOf("cookie", "privacy", "tos").forEach { put(it, signed?.str(it) == "true") }
                })
            })
        }
        // the creators the user follows, newest first, with their profiles; before_id pages on
        s.route("GET", "api-gateway.creatorhub.example", "/api/shop/v2/follows/") { call ->
            val user = call.user ?: return@route unauthorized()
            val ids = call.qs("profile_ids")
            var follows = store.where("follows") { it.str("user_id") == user.str("id") && (ids.isEmpty() || it.str("profile_id") in ids) }.reversed()
            call.q("before_id")?.let { before -> follows = follows.dropWhile { it.str("id") != before }.drop(1) }
            val limit = call.qInt("limit", 50)
            val pageRows = follows.take(limit)
            Call.json(buildJsonObject {
                put("follows", kotlinx.serialization.json.JsonArray(pageRows.map { f ->
                    buildJsonObject {
                        put("id", f.str("id")); put("profile_id", f.str("profile_id")); put("user_id", f.str("user_id"))
                        put("date_followed", f.str("date_followed").ifEmpty { null })
                    }
                }))
                put("profiles", kotlinx.serialization.json.JsonArray(pageRows.mapNotNull { store.find("profiles", it.str("profile_id")) }.map { profile(it) }))
                putJsonArray("media_objects") {}
                put("meta", buildJsonObject {
                    put("limit", limit)
                    put("num_results", pageRows.size)
                    put("total_results", follows.size)
                    put("last_id", pageRows.lastOrNull()?.str("id"))
                    put("before_id", if (follows.size > limit) pageRows.last().str("id") else null)
                })
            })
        }
        // the creator account service: the signed-in creator's own account user, and its account's users
        s.route("GET", "api-gateway.example", "/api/creator-account-service/v1/users/{id}") { call ->
            val user = call.user ?: return@route unauthorized()
            val member = store.find("account_users", call.param("id")) ?: return@route Call.error(404, "no creator user ${call.param("id")}")
            if (member.str("user_id") != user.str("id")) return@route Call.error(403, "not this user's creator account")
            Call.json(buildJsonObject { put("user", accountUser(member)) })
        }
        s.route("GET", "api-gateway.example", "/api/creator-account-service/v1/accounts/{id}/users") { call ->
            val user = call.user ?: return@route unauthorized()
            val members = store.where("account_users") { it.str("account_id") == call.param("id") }
            if (members.none { it.str("user_id") == user.str("id") }) return@route Call.error(403, "not a user of this account")
            Call.json(buildJsonObject { put("users", kotlinx.serialization.json.JsonArray(members.map { accountUser(it) })) })
        }
        // the account settings, the number of creators followed and of screenshots
        s.route("GET", "api-gateway.creatorhub.example", "/api/shop/v2/settings/") { call ->
            val user = call.user ?: return@route unauthorized()
            val id = user.str("id")
            Call.json(buildJsonObject {
                put("settings", (store.find("settings", id) ?: buildJsonObject {
                    put("locale", "en-US"); put("newsletters", false); put("likes_email_frequency", "ASAP")
                    put("tailored_email_frequency", "WEEKLY"); put("trend_alerts_email_frequency", "WEEKLY")
                    put("screenshot_notifications", false); put("announcement_notifications", false)
                }).without("id"))
                put("follows_statistics", buildJsonObject { put("followed_profiles_count", store.where("follows") { it.str("user_id") == id }.size) })
                put("screenshots_count", store.where("screenshots") { it.str("user_id") == id }.size)
            })
        }
    }

    // endregion
    // region the home feed

    /** The creators [userId] follows. */
    fun followedProfileIds(userId: String): Set<String> =
        store.where("follows") { it.str("user_id") == userId }.map { it.str("profile_id") }.toSet()

    private fun mediaObject(id: String, type: String, url: String, width: Int? = null, height: Int? = null) = buildJsonObject {
        put("id", id); put("type", type); put("state", "ready"); put("media_cdn_url", url)
        put("type_properties", buildJsonObject {
            put("mime_type", if (type == "video") "video/mp4" else "image/png")
            width?.let { put("width", it) }; height?.let { put("height", it) }
        })
    }

    /**
     * A page of posts in the shape of the v3 activities answers (UserActivitiesVM): the posts and
     * their flat lists in order (each post's products, then per product its media objects before the
     * post's own, one product reference per product), with the profiles and comment counts. [includes]
     * is the request's includes[]; [cursor]/[limit] page the posts (meta.next is the next cursor).
     */
    fun postsPage(posts: List<JsonObject>, includes: List<String>, cursor: String?, limit: Int): JsonObject {
        val (rows, next) = page(posts, cursor, limit)
        val all = includes.isEmpty()
        fun has(name: String) = all || name in includes
        val products = mutableListOf<JsonObject>()
        val references = mutableListOf<JsonObject>()
        val media = mutableListOf<JsonObject>()
        val postsOut = rows.map { post ->
            val id = post.str("id")
            post.strs("product_ids").mapNotNull { store.find("products", it) }.forEachIndexed { i, product ->
                val productMedia = if (has("product_media_objects") && product.str("image_url").isNotEmpty()) {
                    listOf(mediaObject("pm-$id-${product.str("id")}", "picture", product.str("image_url")))
                } else emptyList()
                if (has("media_objects")) media += productMedia
                products += buildJsonObject {
                    put("id", product.str("id")); put("post_id", id); put("position", i)
                    put("product_reference_id", "ref-${product.str("id")}"); put("product_details_id", product.str("id"))
                    put("match_type", product.str("match_type").ifEmpty { "exact" })
                    put("link_url", product.str("hyperlink")); put("retailer_id", product.str("retailer_id"))
                    put("retailer_display_name", product.str("retailer_display_name"))
                    putJsonArray("media_object_ids") { productMedia.forEach { add(it["id"]!!) } }
                }
                references += buildJsonObject { put("id", "ref-${product.str("id")}"); put("product_detail_id", product.str("id")) }
            }
            val own = listOfNotNull(
                post.str("hero_image").takeIf { it.isNotEmpty() }?.let {
                    mediaObject("mo-$id", "picture", it, post.str("hero_image_width").toIntOrNull(), post.str("hero_image_height").toIntOrNull())
                },
                post.str("video_url").takeIf { it.isNotEmpty() }?.let { mediaObject("mv-$id", "video", it) },
            )
            if (has("media_objects")) media += own
            val profile = store.find("profiles", post.str("profile_id"))
            buildJsonObject {
                put("id", id); put("profile_id", post.str("profile_id")); put("caption", post.str("caption"))
                put("hero_image", post.str("hero_image").ifEmpty { null })
                put("published_at", post.str("date_published")); put("created_at", post.str("date_published"))
                put("state", post.str("state").ifEmpty { "published" }); put("type", post.str("type").ifEmpty { if (post.str("video_url").isNotEmpty()) "video" else "timeline" })
                put("share_url", "https://www.shopltk.com/explore/${profile?.str("display_name")}/posts/$id")
                put("post_product_count", post.strs("product_ids").size)
                putJsonArray("post_product_ids") { post.strs("product_ids").forEach { add(JsonPrimitive(it)) } }
                putJsonArray("media_object_ids") { own.forEach { add(it["id"]!!) } }
                putJsonArray("cover_photo_ids") {}
                putJsonArray("tags") { post.strs("hashtags").forEach { add(JsonPrimitive(it)) } }
            }
        }
        return buildJsonObject {
            put("posts", kotlinx.serialization.json.JsonArray(postsOut))
            put("activities", kotlinx.serialization.json.JsonArray(rows.map { post ->
                buildJsonObject {
                    put("id", "a-${post.str("id")}"); put("post_id", post.str("id"))
                    put("profile_id", post.str("profile_id")); put("published_at", post.str("date_published"))
                }
            }))
            if (has("products")) put("products", kotlinx.serialization.json.JsonArray(products))
            if (has("product_references")) put("product_references", kotlinx.serialization.json.JsonArray(references))
            put("media_objects", kotlinx.serialization.json.JsonArray(media))
            if (has("profiles")) {
                put("profiles", kotlinx.serialization.json.JsonArray(rows.map { it.str("profile_id") }.distinct()
                    .mapNotNull { store.find("profiles", it) }.map { profile(it) }))
            }
            if (has("comment_counts")) {
                put("comment_counts", kotlinx.serialization.json.JsonArray(rows.map { post ->
                    buildJsonObject {
                        put("post_id", post.str("id"))
                        put("comment_count", store.where("comments") { it.str("post_id") == post.str("id") }.size)
                    }
                }))
            }
            put("meta", buildJsonObject {
                put("limit", limit); put("num_results", rows.size); put("total_results", posts.size); put("next", next)
            })
        }
    }

    /** Posts newest first. */
    fun newestFirst(posts: List<JsonObject>) = posts.sortedByDescending { it.str("date_published") }

    private fun homeFeed(s: StandIn) {
        // the Following feed: the followed creators' posts, newest first (featured=true: their featured posts)
        s.route("GET", "api-gateway.creatorhub.example", "/api/shop/v3/activities/posts/user/") { call ->
            val user = call.user ?: return@route unauthorized()
            val followed = followedProfileIds(user.str("id"))
            val featured = call.q("featured") == "true"
            val posts = store.where("posts") { it.str("profile_id") in followed && (!featured || it.str("featured") == "true") }
            Call.json(postsPage(newestFirst(posts), call.qs("includes"), call.q("next"), call.qInt("limit", 20)))
        }
        // the daily drops: per followed creator, how many video posts and the newest one's date
        s.route("GET", "api-gateway.creatorhub.example", "/api/shop/v3/activities/counts/user") { call ->
            val user = call.user ?: return@route unauthorized()
            val followed = followedProfileIds(user.str("id"))
            val video = call.q("filter") == "video"
            val counts = store.where("posts") { it.str("profile_id") in followed && (!video || it.str("video_url").isNotEmpty()) }
                .groupBy { it.str("profile_id") }
                .map { (profile, posts) ->
                    buildJsonObject {
                        put("profile_id", profile); put("count", posts.size); put("profile_type", "creator")
                        put("latest_activity_at", posts.maxOf { it.str("date_published") })
                    }
                }.take(call.qInt("limit", 50))
            Call.json(buildJsonObject { put("counts", kotlinx.serialization.json.JsonArray(counts)) })
        }
        // the favorites badge: the user's wished products back in stock or dropped in price
        s.route("GET", "api-gateway.creatorhub.example", "/api/shop/v3/wish_counts/") { call ->
            val user = call.user ?: return@route unauthorized()
            val wishes = store.where("wishes") { it.str("user_id") == user.str("id") }
            Call.json(buildJsonObject {
                put("wish_counts", buildJsonObject {
                    put("user_id", user.str("id"))
                    put("back_in_stock", wishes.count { it.str("back_in_stock") == "true" })
                    put("price_dropped", wishes.count { it.str("price_dropped") == "true" })
                })
            })
        }
    }

    // endregion
}

/** This object without the [names] fields. */
private fun JsonObject.without(vararg names: String) = JsonObject(this - names.toSet())
