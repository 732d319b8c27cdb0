/*
 * Keeps one visit id in private SharedPreferences so that analytics entities can carry it. A
 * deeplink replaces the stored id with a web visit id, taken from its referring params or URL
 * query, or with a fresh UUID. Launch, session updates and user-meta requests create an id only
 * when none is stored. Until initialize supplies a Context, ids wait in pendingVisitId and are
 * written to preferences on initialization. Most entry points lock the object's monitor, and the
 * two shared fields are volatile.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import android.content.Context
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.UserMetaEntity
import common.extensions.KotlinExtensions.nullIfBlank
import java.net.URLDecoder
import java.util.UUID
import kotlin.text.Charsets
import org.json.JSONObject
import timber.log.Timber

internal object SnowplowVisitAttribution {

    private const val PREFS = "snowplow_visit_attribution"
    private const val KEY_VISIT_ID = "visit_id"
    /**
     * In referring params these keys must match exactly, while in URL queries they match ignoring
     * case.
     */
    private val VISIT_ID_KEYS = listOf("vid", "web_vid", "visit_id", "visitId")
    /**
     * Checked in this order, and only the first non-blank one is parsed for a query.
     */
    private val URL_KEYS = listOf("url", "app_url", "\$canonical_url", "\$deeplink_path", "\$android_deeplink_path")

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var pendingVisitId: String? = null

    @Synchronized
    fun initialize(context: Context) {
        appContext = context.applicationContext
        // A deeplink that arrived before initialization is written first, so the ensureVisitId
        // call below finds it and keeps it instead of generating a new id.
        pendingVisitId?.let { pending ->
            appContext?.let { ctx ->
                preferences(ctx).edit()?.putString(KEY_VISIT_ID, pending)?.apply()
            }
            pendingVisitId = null
        }
        ensureVisitId()
    }

    @Synchronized
    fun onSessionUpdate() {
        ensureVisitId()
    }

    @Synchronized
    fun onDeeplink(webVisitId: String? = null) {
        // A null or blank web id still starts a new visit with a random UUID.
        val visitId = webVisitId.nullIfBlank() ?: UUID.randomUUID().toString()
        val context = appContext
        if (context == null) {
            pendingVisitId = visitId
            return
        }
        preferences(context).edit().putString(KEY_VISIT_ID, visitId).apply()
        pendingVisitId = null
        Timber.d("[SP-EVENT] visit-attribution updated source=deeplink usedWebVid=%s", webVisitId.nullIfBlank() != null)
    }

    /**
     * Not synchronized itself: extraction runs outside the lock, and the delegated overload then
     * takes it.
     */
    fun onDeeplink(referringParams: JSONObject, fullAppUrl: String) {
        onDeeplink(extractVisitId(referringParams, fullAppUrl))
    }

    /**
     * The pending id is read when there is no context or when the stored value is missing or
     * blank.
     */
    @Synchronized
    fun currentVisitId(): String? = appContext
        ?.let { preferences(it).getString(KEY_VISIT_ID, null).nullIfBlank() }
        ?: pendingVisitId.nullIfBlank()

    fun userMetaEntity(): UserMetaEntity = UserMetaEntity(vid = currentOrCreateVisitId())

    internal fun extractVisitId(referringParams: JSONObject, fullAppUrl: String): String? {
        VISIT_ID_KEYS.firstNotNullOfOrNull { key ->
            referringParams.optString(key).takeIf { referringParams.has(key) && it.isNotBlank() }
        }?.let { return it }

        // Only the first non-blank URL parameter is inspected before falling back to the app URL
        URL_KEYS.firstNotNullOfOrNull { key ->
            referringParams.optString(key).takeIf { referringParams.has(key) && it.isNotBlank() }
        }?.let { extractVisitIdFromUrl(it) }?.let { return it }

        return extractVisitIdFromUrl(fullAppUrl)
    }

    @Synchronized
    internal fun resetForTesting() {
        appContext = null
        pendingVisitId = null
    }

    /**
     * Calls currentVisitId, which locks the same monitor again; JVM monitors are reentrant, so
     * this does not deadlock.
     */
    @Synchronized
    private fun currentOrCreateVisitId(): String =
        currentVisitId() ?: UUID.randomUUID().toString().also { generatedVisitId ->
            val context = appContext
            if (context == null) {
                pendingVisitId = generatedVisitId
            } else {
                preferences(context).edit().putString(KEY_VISIT_ID, generatedVisitId).apply()
                Timber.d("[SP-EVENT] visit-attribution generated source=user-meta")
            }
        }

    /**
     * Returns null without storing anything when there is no context yet.
     */
    private fun ensureVisitId(): String? {
        val context = appContext ?: return null
        val existingVisitId = preferences(context).getString(KEY_VISIT_ID, null).nullIfBlank()
        if (existingVisitId != null) {
            return existingVisitId
        }

        val generatedVisitId = UUID.randomUUID().toString().also {
            preferences(context).edit().putString(KEY_VISIT_ID, it).apply()
        }
        Timber.d("[SP-EVENT] visit-attribution generated source=launch")
        return generatedVisitId
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun extractVisitIdFromUrl(url: String): String? {
        val query = url.substringBefore("#").substringAfter("?", "")
        if (query.isBlank()) return null

        return query.split("&")
            .asSequence()
            .mapNotNull { parameter ->
                val key = parameter.substringBefore("=", "")
                // A parameter without "=" yields an empty key and is dropped, as is one with an
                // empty value.
                val value = parameter.substringAfter("=", "")
                if (key.isNotBlank() && value.isNotBlank()) {
                    decode(key) to decode(value)
                } else {
                    null
                }
            }
            .firstOrNull { (key, _) ->
                VISIT_ID_KEYS.any { visitIdKey ->
                    visitIdKey.equals(key, ignoreCase = true)
                }
            }
            ?.second.nullIfBlank()
    }

    /**
     * URLDecoder throws on malformed percent escapes, so the raw text is returned instead.
     */
    private fun decode(value: String): String =
        runCatching { URLDecoder.decode(value, Charsets.UTF_8.name()) }.getOrDefault(value)
}
