/*
 * Stand-in (not the real service): one request to the local server stand-in, as its handlers read
 * it (query, JSON or form body, the signed-in user from the bearer token), and the answers they give.
 */
package server

import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class Call(val request: RecordedRequest, val host: String, val path: String, val params: Map<String, String>) {

    val method: String get() = request.method.orEmpty()

    /** The query's values by name; a name sent as `name[]` is found under `name` too. */
    val query: Map<String, List<String>> by lazy {
        val raw = request.path.orEmpty().substringAfter('?', "")
        raw.split('&').filter { it.isNotEmpty() }.map { pair ->
            val name = decode(pair.substringBefore('='))
            name.removeSuffix("[]") to decode(pair.substringAfter('=', ""))
        }.groupBy({ it.first }, { it.second })
    }

    /** A path parameter ({name} in the route). */
    fun param(name: String): String = params[name] ?: error("no path parameter $name")

    fun q(name: String): String? = query[name]?.firstOrNull()
    fun qs(name: String): List<String> = query[name].orEmpty().flatMap { it.split(',') }.filter { it.isNotEmpty() }
    fun qInt(name: String, default: Int): Int = q(name)?.toIntOrNull() ?: default

    val bodyText: String by lazy { request.body.clone().readUtf8() }

    /** The JSON body, or JsonNull when there is none. */
    val json: JsonElement by lazy { if (bodyText.isBlank()) JsonNull else Json.parseToJsonElement(bodyText) }
    val jsonObject: JsonObject get() = json as? JsonObject ?: JsonObject(emptyMap())

    /** An `application/x-www-form-urlencoded` body. */
    val form: Map<String, String> by lazy {
        bodyText.split('&').filter { it.contains('=') }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
    }

    /** The bearer token, sent as `Bearer <t>`. */
    val bearer: String? get() = request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer") }
        ?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }

    /** The claims of the bearer token (a JWT the sign-in stand-in made), or null. */
    val claims: JsonObject? get() = bearer?.let { claimsOf(it) }

    /** The signed-in user (a row of the store's "users"), found by the token's sigil_user_id; null when none. */
    val user: JsonObject? get() = claims?.get("sigil_user_id")?.jsonPrimitive?.content
        ?.let { StandIn.store.find("users", it) }

    companion object {
        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

        fun claimsOf(jwt: String): JsonObject? = runCatching {
            val payload = jwt.split('.')[1]
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(payload))).jsonObject
        }.getOrNull()

        fun json(body: JsonElement, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

        fun text(body: String, contentType: String = "text/plain", code: Int = 200): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", contentType).setBody(body)

        fun error(code: Int, message: String): MockResponse = json(buildJsonObject {
            put("error", message)
            put("status", code)
        }, code)

        fun bytes(body: ByteArray, contentType: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", contentType).setBody(okio.Buffer().write(body))

        fun redirect(location: String, code: Int = 302): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Location", location)
    }
}
