package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import timber.log.Timber

/**
 * Single-tag (`[SP-EVENT]`) logcat output for the Snowplow events the app fires.
 * Only emits when [isDebugEnabled] returns true; the gate defaults to `false`, so
 * nothing is logged unless it is replaced. Every line is truncated to
 * [MAX_LABEL_CHARS].
 */
object SnowplowEventLogger {

    /** A consistent prefix on every log line so operators can `adb logcat | grep SP-EVENT`. */
    const val TAG = "[SP-EVENT]"

    /** Maximum characters per log line or field before truncation. */
    const val MAX_LABEL_CHARS = 1024

    /**
     * Debug-gate predicate. Defaults to `false` so every event is silent until
     * the gate is replaced.
     */
    internal var isDebugEnabled: () -> Boolean = { false }

    /**
     * Replaces the debug gate.
     */
    internal fun setDebugGate(gate: () -> Boolean) {
        // Any lambda set here is called on every event, so it should be cheap and free of side
        // effects.
        isDebugEnabled = gate
    }

    /** Restores the default (always-false) gate. */
    internal fun resetDebugGate() {
        // Puts back the same default as the field's initializer, turning all event logging off
        // again.
        isDebugEnabled = { false }
    }

    // region Per-event emitters

    /**
     * Logs the page name, optional type, the entity schemas and the optional referrer
     * of a screen-view event.
     */
    fun screenView(
        page: String,
        type: String? = null,
        entities: List<String>,
        referrer: String? = null
    ) = emit {
        val typePart = type?.let { " type=$it" }.orEmpty()
        // A blank referrer is omitted; a blank type is not filtered and still prints as " type=".
        val referrerPart = referrer?.takeIf { it.isNotBlank() }?.let { " referrer=$it" }.orEmpty()
        "screen-view page=$page$typePart entities=${entities.joinToString(",", "[", "]")}$referrerPart"
    }

    /**
     * Logs the schema URI and the data keys of a self-describing event (not the values).
     */
    fun selfDescribing(
        name: String,
        schema: String,
        payloadKeys: Collection<String>
    ) = emit {
        "self-describing name=$name schema=$schema payloadKeys=${payloadKeys.joinToString(",", "[", "]")}"
    }

    /**
     * Logs category and action of a structured event, plus the label when it is not blank.
     */
    fun structured(category: String, action: String, label: String? = null) = emit {
        // A blank label is dropped entirely rather than printed as "label=".
        val labelPart = label?.takeIf { it.isNotBlank() }?.let { " label=${truncate(it)}" }.orEmpty()
        "structured category=$category action=$action$labelPart"
    }

    /**
     * Logs the action and the promotion and creator IDs of a promotion event.
     */
    fun promotionEvent(
        action: String,
        promotionId: String?,
        creatorId: String?,
        position: Int
    ) = emit {
        "promotion-event action=$action" +
            " promotion.id=${promotionId.orEmptyMarker()}" +
            " creator.id=${creatorId.orEmptyMarker()}" +
            " position=$position"
    }

    /**
     * Logs one impressed entity and its position.
     */
    fun impression(entitySchema: String, position: Int) = emit {
        "impression entity=$entitySchema position=$position"
    }

    /**
     * Logs the three raw scroll metrics, one line per event.
     */
    fun scrollChanged(yOffset: Int, viewWidth: Int, contentHeight: Int) = emit {
        "scroll yOffset=$yOffset viewWidth=$viewWidth contentHeight=$contentHeight"
    }

    /**
     * Logs the index/total pair verbatim.
     */
    fun listItem(index: Int, total: Int) = emit {
        "list-item index=$index total=$total"
    }

    /**
     * Logs the id of a started media item.
     */
    fun mediaStart(id: String) = emit { "media-start id=$id" }

    /**
     * Logs the id of an ended media item.
     */
    fun mediaEnd(id: String) = emit { "media-end id=$id" }

    /**
     * Logs the deep-link URL and the optional referrer.
     */
    fun deepLink(url: String, referrer: String?) = emit {
        // Only the URL is truncated here; the referrer is left whole and relies on the line-level
        // cut in emit.
        val referrerPart = referrer?.takeIf { it.isNotBlank() }?.let { " referrer=$it" }.orEmpty()
        "deep-link url=${truncate(url)}$referrerPart"
    }

    /**
     * Logs the navigation page name, optional type and the extra keys.
     */
    fun trackNavigation(name: String, type: String?, extraKeys: Collection<String>) = emit {
        // Unlike the referrer, an empty or blank type still produces " type=" because only null is
        // filtered.
        val typePart = type?.let { " type=$it" }.orEmpty()
        "track-navigation page=$name$typePart extras=${extraKeys.joinToString(",", "[", "]")}"
    }

    /**
     * Logs the result count and search_id of a search.
     */
    fun searchResults(count: Int, searchId: String) = emit {
        "search-results count=$count search_id=$searchId"
    }

    /**
     * Logged when a promotion is skipped, with the page and the reason.
     */
    fun promotionSkip(page: String, reason: String) = emit {
        "promotion-skip page=$page reason=$reason"
    }

    /**
     * Logged when a promotion is attached, with the page, promotion id and source.
     */
    fun promotionAttach(page: String, id: String, source: String) = emit {
        "promotion-attach page=$page id=$id source=$source"
    }

    /**
     * Logged for an event name that has no mapping.
     */
    fun unmappedEvent(name: String) = emit { "unmapped-event name=$name" }

    /**
     * Logged for a hero-card click, with page, promotion id, position and callsite.
     */
    fun heroClick(page: String, id: String?, position: Int, callsite: String) = emit {
        "hero-click page=$page promotion.id=${id.orEmptyMarker()} position=$position callsite=${truncate(callsite)}"
    }

    // endregion

    // region Internals

    private inline fun emit(message: () -> String) {
        // Checked before the message lambda is invoked, so while the gate is false no event string
        // is built or joined at all.
        if (!isDebugEnabled()) return
        // The whole line, tag included, is cut to MAX_LABEL_CHARS plus an ellipsis; a
        // 2000-character message logs as its first 1024 characters then "…".
        Timber.d(truncate(TAG + " " + message()))
    }

    /**
     * Also applied per field for labels, URLs and callsites, so a long field is shortened before
     * the whole line is cut again.
     */
    private fun truncate(text: String): String =
        if (text.length <= MAX_LABEL_CHARS) text else text.take(MAX_LABEL_CHARS) + "…"

    /**
     * Null, empty and whitespace-only IDs all print as "<blank>", so the three cases cannot be
     * told apart in the log.
     */
    private fun String?.orEmptyMarker(): String = if (this.isNullOrBlank()) "<blank>" else this

    // endregion
}
