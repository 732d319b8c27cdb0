/*
 * Serves OpenFeature flag evaluations from an in-memory snapshot of network-backed flags, which
 * one bulk JSON POST to an OFREP evaluate endpoint refreshes. The paths `initialize`,
 * `onContextSet` and `refreshRemoteFlagsCache` all lead into `refreshCache`, which builds the
 * request from the evaluation context, parses the response and merges the values into the
 * snapshot. It then saves the snapshot to the optional disk cache and notifies
 * `OpenFeatureRuntime`. The typed getters only read the snapshot, returning a cached value when
 * its variant matches the requested type and a default otherwise. A bad URL, a failed request or
 * an empty parse leaves the snapshot untouched and records a message in
 * `OpenFeatureRuntime.lastRemoteError`, which a successful refresh clears.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import com.fullstory.FS
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import dev.openfeature.kotlin.sdk.EvaluationContext
import dev.openfeature.kotlin.sdk.FeatureProvider
import dev.openfeature.kotlin.sdk.Hook
import dev.openfeature.kotlin.sdk.ImmutableContext
import dev.openfeature.kotlin.sdk.OpenFeatureAPI
import dev.openfeature.kotlin.sdk.ProviderEvaluation
import dev.openfeature.kotlin.sdk.ProviderMetadata
import dev.openfeature.kotlin.sdk.Value
import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * OpenFeature provider that fetches the network-backed flags ([NetworkBackedOpenFeatureFlagKeys.ALL]) with a single
 * bulk OFREP `POST` to the evaluate path, and serves all other boolean flags from `InMemoryFeatureProvider` defaults.
 *
 * On any failure the previous disk/memory cache is kept and the error is reported to [OpenFeatureRuntime].
 */
class OfrepRelayBridgeFeatureProvider(
    private val baseUrl: String,
    private val apiKey: String,
    private val xApiKey: String = "",
    private val evaluatePath: String = DEFAULT_OFREP_PATH,
    private val http: OkHttpClient = defaultHttp(),
    /** Persists successful OFREP snapshots; null disables disk caching. */
    private val diskCache: OfrepFlagDiskCache? = null,
) : FeatureProvider {

    override val metadata = object : ProviderMetadata {
        override val name: String = "ofrep-relay-bridge"
    }

    override val hooks: List<Hook<*>> = emptyList()

    /**
     * Refreshes run on the IO dispatcher while getters may run on other threads, so the reference
     * is volatile and always replaced whole. The disk snapshot is filtered to the current
     * network-backed keys, so stored entries for keys no longer in that set are never served.
     */
    @Volatile
    private var cache: Map<String, OfrepFlagValue> =
        diskCache?.load().orEmpty().filterKeys { it in NetworkBackedOpenFeatureFlagKeys.ALL }

    override fun getBooleanEvaluation(
        key: String,
        defaultValue: Boolean,
        context: EvaluationContext?,
    ): ProviderEvaluation<Boolean> {
        // Keys outside the network-backed set never touch the cache. Their value comes from
        // `InMemoryFeatureProvider.defaultFlags`, then from the caller's default, with variant ""
        // for true and "off" for false.
        if (key !in NetworkBackedOpenFeatureFlagKeys.ALL) {
            val inMem = InMemoryFeatureProvider.defaultFlags[key] ?: defaultValue
            return ProviderEvaluation(inMem, if (inMem) "" else "off", "STATIC")
        }
        val v = cache[key]
        // Only a `Bool` entry counts as a match. A key cached as a string or number falls back to
        // the in-memory default with reason DEFAULT.
        return when (v) {
            is OfrepFlagValue.Bool ->
                ProviderEvaluation(v.value, if (v.value) "" else "off", "TARGETING_MATCH")
            else -> {
                val inMem = InMemoryFeatureProvider.defaultFlags[key] ?: defaultValue
                ProviderEvaluation(inMem, if (inMem) "" else "off", "DEFAULT")
            }
        }
    }

    override fun getStringEvaluation(
        key: String,
        defaultValue: String,
        context: EvaluationContext?,
    ): ProviderEvaluation<String> {
        // There is no key-set check here, but the cache only ever holds network-backed keys,
        // because both the initial load and the merge filter by that set.
        val v = cache[key]
        return when (v) {
            is OfrepFlagValue.Str ->
                ProviderEvaluation(v.value, v.value, "TARGETING_MATCH")
            else ->
                ProviderEvaluation(defaultValue, defaultValue, "DEFAULT")
        }
    }

    override fun getIntegerEvaluation(
        key: String,
        defaultValue: Int,
        context: EvaluationContext?,
    ): ProviderEvaluation<Int> {
        val v = cache[key]
        return when (v) {
            is OfrepFlagValue.Integer ->
                ProviderEvaluation(v.value, v.value.toString(), "TARGETING_MATCH")
            else ->
                ProviderEvaluation(defaultValue, defaultValue.toString(), "DEFAULT")
        }
    }

    override fun getDoubleEvaluation(
        key: String,
        defaultValue: Double,
        context: EvaluationContext?,
    ): ProviderEvaluation<Double> {
        val v = cache[key]
        // An `Integer` entry is widened, so a cached 3 yields 3.0 with variant "3.0". A `Dbl`
        // entry is not narrowed for integer requests.
        return when (v) {
            is OfrepFlagValue.Dbl ->
                ProviderEvaluation(v.value, v.value.toString(), "TARGETING_MATCH")
            is OfrepFlagValue.Integer ->
                ProviderEvaluation(v.value.toDouble(), v.value.toDouble().toString(), "TARGETING_MATCH")
            else ->
                ProviderEvaluation(defaultValue, defaultValue.toString(), "DEFAULT")
        }
    }

    override fun getObjectEvaluation(
        key: String,
        defaultValue: Value,
        context: EvaluationContext?,
    ): ProviderEvaluation<Value> {
        val v = cache[key]
        return when (v) {
            is OfrepFlagValue.Obj ->
                ProviderEvaluation(v.value, null, "TARGETING_MATCH")
            else ->
                ProviderEvaluation(defaultValue, null, "DEFAULT")
        }
    }

    override suspend fun initialize(initialContext: EvaluationContext?) {
        refreshCache(initialContext)
    }

    /**
     * The context may carry different targeting, so every context change triggers a full network
     * refresh.
     */
    override suspend fun onContextSet(oldContext: EvaluationContext?, newContext: EvaluationContext) {
        refreshCache(newContext)
    }

    override fun shutdown() {
        // Stateless HTTP; no-op.
    }

    /**
     * No provider events are emitted. Changes are announced through
     * `OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged` instead.
     */
    override fun observe(): Flow<OpenFeatureProviderEvents> = flowOf()

    suspend fun refreshRemoteFlagsCache() {
        // Uses the global context, or an empty targeting key when none has been set.
        val ctx = OpenFeatureAPI.getEvaluationContext() ?: ImmutableContext("")
        refreshCache(ctx)
    }

    /**
     * `execute()` blocks, so the whole refresh is moved onto the IO dispatcher.
     */
    private suspend fun refreshCache(context: EvaluationContext?) = withContext(Dispatchers.IO) {
        try {
            val url = resolveEvaluateUrl() ?: run {
                OpenFeatureRuntime.lastRemoteError = "Invalid GOFEATUREFLAG_RELAY_URL"
                return@withContext
            }

            val body = buildBulkRequestBody(context)
            val media = JSON_MEDIA.toMediaType()
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody(media))
                .apply {
                    // Each header is sent only when its key is non-blank, and both may be sent
                    // together.
                    if (xApiKey.isNotBlank()) header("x-api-key", xApiKey)
                    if (apiKey.isNotBlank()) header("Authorization", "Bearer $apiKey")
                }
                .build()

            // `use` closes the response. The body is read before the status check so that error
            // details can include it.
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // With `defaultHttp`, redirects are not followed, so a 3xx arrives here as a
                    // failure and its Location is reported. Other errors report at most the first
                    // 200 characters of the body.
                    val detail = when {
                        response.isRedirect ->
                            "redirect -> ${response.header("Location") ?: "(no Location header)"}"
                        else -> text.take(200)
                    }
                    OpenFeatureRuntime.lastRemoteError = "HTTP ${response.code}: $detail"
                    Timber.w("OfrepRelayBridge: evaluate failed ${response.code} ($detail) — keeping disk/memory cache")
                    return@withContext
                }
                val parsed = parseFlagValues(text)
                // An empty result is handled as a failure, so the cache, the disk copy and the
                // listeners are left alone.
                if (parsed.isEmpty()) {
                    OpenFeatureRuntime.lastRemoteError = "Empty OFREP flag parse"
                    Timber.w("OfrepRelayBridge: no flags parsed — keeping prior cache")
                    return@withContext
                }
                applySuccessfulNetworkUpdate(parsed)
                OpenFeatureRuntime.lastRemoteError = null
            }
        } catch (ex: Exception) {
            Timber.e(ex, "OfrepRelayBridge: refresh failed — keeping disk/memory cache")
            OpenFeatureRuntime.lastRemoteError = ex.message
        }
    }

    private fun applySuccessfulNetworkUpdate(parsed: Map<String, OfrepFlagValue>) {
        // The merge starts from the current snapshot and overwrites only network-backed keys
        // present in the response. With ALL={a,b}, cache {a:true,b:false} and response
        // {a:false,z:1}, the result is {a:false,b:false}: b is kept and z is ignored.
        val merged = cache.toMutableMap()
        for (key in NetworkBackedOpenFeatureFlagKeys.ALL) {
            val v = parsed[key] ?: continue
            merged[key] = v
        }
        cache = merged
        // The file is saved after the swap, so the disk copy always matches the in-memory
        // snapshot.
        diskCache?.save(cache)
        OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged()
    }

    private fun resolveEvaluateUrl(): String? {
        val base = baseUrl.trimEnd('/')
        val path = evaluatePath.trim().trimStart('/')
        return "$base/$path".toHttpUrlOrNull()?.toString()
    }

    /**
     * Request body: `{ "context": { "targetingKey", "attributes": {...} }, "flags": [...] }`,
     * where `flags` lists the network-backed flag keys.
     */
    private fun buildBulkRequestBody(context: EvaluationContext?): String {
        val ctx = context ?: ImmutableContext("")
        val root = JsonObject()
        val contextObj = JsonObject()
        contextObj.addProperty("targetingKey", ctx.getTargetingKey())
        val attrs = JsonObject()
        // Null attribute values are skipped, and the "attributes" object is omitted entirely when
        // nothing remains.
        for (key in ctx.keySet()) {
            val v = ctx.getValue(key) ?: continue
            attrs.add(key, valueToJson(v))
        }
        if (attrs.size() > 0) {
            contextObj.add("attributes", attrs)
        }
        root.add("context", contextObj)
        val flagsArray = JsonArray()
        // Every network-backed key is requested on each refresh, whatever the context.
        for (key in NetworkBackedOpenFeatureFlagKeys.ALL) {
            flagsArray.add(key)
        }
        root.add("flags", flagsArray)
        return Gson().toJson(root)
    }

    /**
     * Value kinds not matched here are sent as their `toString` text, not as nested JSON.
     */
    private fun valueToJson(v: Value): JsonElement = when (v) {
        is Value.String -> JsonPrimitive(v.string)
        is Value.Boolean -> JsonPrimitive(v.boolean)
        is Value.Integer -> JsonPrimitive(v.integer)
        is Value.Double -> JsonPrimitive(v.double)
        is Value.Null -> JsonNull.INSTANCE
        else -> JsonPrimitive(v.toString())
    }

    /**
     * Response: `{ "flags": [ { "key", "value", ... } ] }` or `{ "flags": { "<key>": <value or { "value" }> } }`.
     * Extracts `value` per [OfrepFlagValue.fromJsonElement]; on a parse error, returns what was read so far.
     */
    private fun parseFlagValues(json: String): Map<String, OfrepFlagValue> {
        // A blank body, a non-object root or a missing "flags" field gives an empty map, which
        // `refreshCache` treats as a failure.
        if (json.isBlank()) return emptyMap()
        val out = mutableMapOf<String, OfrepFlagValue>()
        try {
            val root = JsonParser.parseString(json)
            if (!root.isJsonObject) return emptyMap()
            val flagsEl = root.asJsonObject.get("flags") ?: return emptyMap()
            // If "flags" is neither an array nor an object, nothing is parsed.
            when {
                flagsEl.isJsonArray -> {
                    for (el in flagsEl.asJsonArray) {
                        if (!el.isJsonObject) continue
                        val obj = el.asJsonObject
                        // Elements without a "key" are skipped. A non-primitive "key" makes
                        // `asString` throw, which ends parsing early with the entries read so far.
                        // Values that `fromJsonElement` maps to null are dropped.
                        val k = obj.get("key")?.asString ?: continue
                        val vEl = obj.get("value")
                        OfrepFlagValue.fromJsonElement(vEl)?.let { out[k] = it }
                    }
                }
                flagsEl.isJsonObject -> {
                    for ((k, elSection) in flagsEl.asJsonObject.entrySet()) {
                        // Both bare values and wrappers are accepted: for
                        // {"flags":{"a":true,"b":{"value":2}}}, `fromJsonElement` receives true
                        // for a and 2 for b. An object without "value" is passed whole.
                        val value = elSection.let { s ->
                            if (s.isJsonObject && s.asJsonObject.has("value")) {
                                s.asJsonObject.get("value")
                            } else {
                                s
                            }
                        }
                        OfrepFlagValue.fromJsonElement(value)?.let { out[k] = it }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception, including malformed JSON, is swallowed here, so partial results can
            // still reach the merge.
            Timber.w(ex, "OfrepRelayBridge: parse response failed")
        }
        return out
    }

    companion object {
        /**
         * This path is appended to `baseUrl` by `resolveEvaluateUrl`.
         */
        const val DEFAULT_OFREP_PATH = "ofrep/v1/evaluate/flags"
        private const val JSON_MEDIA = "application/json; charset=utf-8"

        /** OkHttp client with FullStory interceptors that does not follow redirects. */
        fun defaultHttp(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            // FullStory interceptors are registered on the builder before timeouts and redirect
            // settings are applied.
            FS.okhttp_addInterceptors(builder)
            // Redirect following is off for both plain and SSL hops, so a 3xx reaches
            // `refreshCache` as a failed response rather than being followed silently.
            return builder
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
        }
    }
}
