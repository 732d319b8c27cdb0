package common.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds human-readable log lines for recommendations requests and impressions.
 *
 * This is kept presentation-only: it never mutates a request or a response.
 *
 * Each entry is grouped so the essentials are immediately scannable:
 *  - request  : method + path (+ compacted body preview)
 *  - response : the first page of recommended item ids, pulled out of the
 *               `recommendations` array when present
 */
object RecommendationsDemoLogFormatter {

    /** How many recommended items to surface per response before summarizing. */
    private const val MAX_ITEMS_SHOWN = 15

    /** How many characters of a (compacted) request body to preview inline. */
    private const val MAX_REQUEST_PREVIEW_CHARS = 350

    /**
     * Ordered list of (json key, display label) used to identify items in a
     * recommendations array. Every key that exists on an item is rendered;
     * items missing all of them produce no line.
     */
    private val ITEM_ID_LABELS: List<Pair<String, String>> = listOf(
        "post_id" to "postId",
        "recommendation_id" to "recId",
    )

    private val compactJson = Json { prettyPrint = false }

    /** True when the URL contains `/api/ltk/v2/recommendations` (case-insensitive). */
    fun isRecommendationsUrl(url: String): Boolean =
        url.contains("/api/ltk/v2/recommendations", ignoreCase = true)

    /**
     * Log line for a single impression, paired with whether a recommendations
     * API call in this session has returned that very `postId`.
     */
    fun formatImpression(postId: String, creatorId: String?, position: Int): String {
        // Close the loop: this impression becomes the candidate a future
        // previous_engagements flush will confirm against.
        RecommendationsDemoEngagementReconciler.recordImpression(postId)
        // Checked after recordImpression, so the reconciler already holds this postId; the tracker
        // only knows ids that some earlier response passed through extractItemLines.
        val match = if (RecommendationsDemoImpressionTracker.hasMatchingRecommendationsCall(postId)) {
            "MATCH"
        } else {
            "NO MATCH \u2014 no recs call returned this postId"
        }
        // Two spaces before the bracket keep the MATCH verdict visually apart from the key=value
        // fields.
        return "IMPRESSION postId=$postId creatorId=${orBlankMarker(creatorId)} pos=$position  [$match]"
    }

    /**
     * Formats one request/response pair into a multi-line block:
     * one summary line, an optional `ENGAGEMENTS` reconciliation line, then
     * one line per recommended item.
     */
    fun format(
        method: String,
        url: String,
        requestBody: String,
        responseBody: String,
        elapsedMs: Long,
    ): String {
        val header = "$method ${pathOnly(url)}  (${elapsedMs}ms)  req=${preview(requestBody)}"
        // Runs before extractItemLines, so the pending list reflects this request's flush but not
        // the ids recommended in its own response.
        val engagementLine = reconcileEngagementLine(requestBody)
        val itemLines = extractItemLines(responseBody)
        return buildString {
            append(header)
            if (engagementLine != null) append("\n    ").append(engagementLine)
            itemLines.forEach { append("\n    ").append(it) }
            append("\n\n")
        }
    }

    /**
     * Records every post id flushed in this request's `previous_engagements`
     * and reports which recorded impressions are still pending.
     */
    private fun reconcileEngagementLine(requestBody: String): String? {
        val flushed = extractPreviousEngagementPostIds(requestBody)
        // A request with no previous_engagements posts adds nothing to the reconciler and prints
        // no ENGAGEMENTS line.
        if (flushed.isEmpty()) return null

        RecommendationsDemoEngagementReconciler.recordFlushed(flushed)
        // Read after recordFlushed so ids flushed in this very request no longer count as pending.
        val pending = RecommendationsDemoEngagementReconciler.pendingImpressions()
        val pendingStr = if (pending.isEmpty()) "none" else pending.joinToString(", ")
        return "ENGAGEMENTS flushed=${flushed.size} " +
                "(impressed_total=${RecommendationsDemoEngagementReconciler.impressedCount()} " +
                "flushed_total=${RecommendationsDemoEngagementReconciler.flushedCount()} " +
                "pending=${pending.size}): $pendingStr"
    }

    /**
     * Non-recursive probe for a top-level `previous_engagements.posts[]`
     * array. Returns an empty list if the body isn't JSON or the shape isn't
     * present, so callers can skip the line entirely.
     */
    private fun extractPreviousEngagementPostIds(requestBody: String): List<String> {
        // Any parse failure or non-object root yields an empty list instead of an exception,
        // keeping logging from breaking the request path.
        val root = runCatching { Json.parseToJsonElement(requestBody) }.getOrNull() as? JsonObject
            ?: return emptyList()

        val posts = (root["previous_engagements"] as? JsonObject)
            ?.get("posts") as? JsonArray
            ?: return emptyList()

        // Entries without a primitive post_id are dropped silently; a numeric id becomes its text
        // form through content.
        return posts.mapNotNull { element ->
            ((element as? JsonObject)?.get("post_id") as? JsonPrimitive)?.content
        }
    }

    /**
     * Returns one line per recommended item (capped at [MAX_ITEMS_SHOWN]) plus
     * a trailing "+N more" line, or an empty list if no recommendations array
     * can be located. Never throws on a malformed body.
     */
    private fun extractItemLines(responseBody: String): List<String> {
        val root = runCatching { Json.parseToJsonElement(responseBody) }.getOrNull() ?: return emptyList()
        // The explicit envelope wins; otherwise the first non-empty all-object array found in the
        // object's iteration order is used.
        val items = explicitRecommendationsArray(root) ?: firstObjectArray(root) ?: return emptyList()

        // Capture every post_id the API returned in this call.
        RecommendationsDemoImpressionTracker.recordRecommendedPostIds(
            items.mapNotNull { element -> ((element as? JsonObject)?.get("post_id") as? JsonPrimitive)?.content }
        )

        val shown = items.take(MAX_ITEMS_SHOWN).mapNotNull { itemIdLine(it) }
        // Counted from the full array, not from the lines shown: with 20 items this is 5, even if
        // some shown items render no line.
        val remaining = items.size - MAX_ITEMS_SHOWN
        return if (remaining > 0) shown + "\u2026 +$remaining more" else shown
    }

    /** The `{ "recommendations": [ {...}, ... ] }` envelope; null if any entry isn't an object. */
    private fun explicitRecommendationsArray(root: JsonElement): JsonArray? {
        val rec = (root as? JsonObject)?.get("recommendations") as? JsonArray ?: return null
        // Unlike isObjectArray, an empty recommendations array is accepted here, so an empty
        // envelope prints no items and skips the fallback.
        return rec.takeIf { it.all { element -> element is JsonObject } }
    }

    /** Fallback: a top-level array, or the first object array value inside the object. */
    private fun firstObjectArray(root: JsonElement): JsonArray? = when (root) {
        is JsonArray -> root.takeIf { it.isObjectArray() }
        is JsonObject -> root.values.firstNotNullOfOrNull { value ->
            (value as? JsonArray)?.takeIf { it.isObjectArray() }
        }
        else -> null
    }

    private fun JsonArray.isObjectArray(): Boolean = isNotEmpty() && all { it is JsonObject }

    /** Renders one item as `postId=..., recId=...` using only the keys that exist. */
    private fun itemIdLine(item: JsonElement): String? {
        val obj = item as? JsonObject ?: return null
        val parts = ITEM_ID_LABELS.mapNotNull { (key, label) ->
            val value = obj[key] as? JsonPrimitive ?: return@mapNotNull null
            "$label=${value.content}"
        }
        return parts.takeIf { it.isNotEmpty() }?.joinToString(", ")
    }

    /**
     * A null, empty or whitespace-only creatorId all print as <blank>, so they cannot be told
     * apart in the log.
     */
    private fun orBlankMarker(value: String?): String = value?.takeIf { it.isNotBlank() } ?: "<blank>"

    /** `https://host/api/ltk/v2/recommendations?x=1` -> `/api/ltk/v2/recommendations?x=1` */
    private fun pathOnly(url: String): String {
        val afterScheme = url.substringAfter("://")
        // A URL with no slash after the host becomes "/"; one with no scheme treats its first
        // segment as the host, e.g. "a/b" gives "/b".
        val path = afterScheme.substringAfter('/', missingDelimiterValue = "")
        return "/$path"
    }

    /** Compacts a JSON body onto one line and truncates it to [MAX_REQUEST_PREVIEW_CHARS]. */
    private fun preview(rawBody: String): String {
        val compacted = compactOrRaw(rawBody)
        return if (compacted.length <= MAX_REQUEST_PREVIEW_CHARS) {
            compacted
        } else {
            "${compacted.take(MAX_REQUEST_PREVIEW_CHARS)}\u2026(${compacted.length} chars total)"
        }
    }

    /** Re-serializes JSON onto a single line; falls back to the raw text. Newlines become spaces. */
    private fun compactOrRaw(rawBody: String): String {
        val compacted = runCatching {
            compactJson.encodeToString(
                kotlinx.serialization.json.JsonElement.serializer(),
                compactJson.parseToJsonElement(rawBody),
            )
        }.getOrElse { rawBody }
        // Only applies when the body was not JSON, since compact encoding has no newlines; this
        // keeps each header on a single log line.
        return compacted.replace('\n', ' ')
    }

    const val LOG_TAG: String = "RECS-DEMO"
}
