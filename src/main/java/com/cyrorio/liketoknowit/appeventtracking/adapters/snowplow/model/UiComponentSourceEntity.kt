/*
 * Records which screen and module a UI interaction came from, as a context entity with
 * screen_name, module_name and module_type. ScreenName maps enum constants to the hyphenated
 * strings that are sent. moduleNameSlug turns free-form module titles into lowercase,
 * hyphen-separated ASCII slugs for use as module_name.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.text.Normalizer

data class UiComponentSourceEntity(
    val screenName: ScreenName,
    val moduleName: String,
    val moduleType: String = MODULE_TYPE_FEED
) : SnowplowTrackingEntity {

    override val schema: String = SCHEMA

    override fun toSelfDescribingJson(): SelfDescribingJson = super.toSelfDescribingJson()

    override fun toPayload(): Map<String, Any?> {
        return mapOf(
            "screen_name" to screenName.wireValue,
            "module_name" to moduleName,
            "module_type" to moduleType
        )
    }

    /**
     * The payload sends wireValue, not the constant's name, so renaming a constant leaves the
     * reported value unchanged.
     */
    enum class ScreenName(val wireValue: String) {
        DEEPLINK("deeplink"),
        HOME_FEED("home-feed"),
        DISCOVER("discover"),
        WATCH_TAB("watch-tab"),
        NOTIFICATIONS("notifications"),
        YOU("you")
    }

    companion object {
        const val SCHEMA = "iglu:com.galnerel/ui_component_source/jsonschema/1-0-0"
        const val MODULE_TYPE_FEED = "feed"
        const val MODULE_TYPE_CAROUSEL = "carousel"
        const val MODULE_TYPE_GRID = "grid"

        /**
         * Returns null when no ASCII letter or digit survives, such as for blank input,
         * punctuation only, or non-Latin scripts like "日本".
         */
        fun moduleNameSlug(raw: String): String? {
            // NFD splits an accented letter into its base plus a combining mark, and removing
            // \p{M} keeps the base, so "é" becomes "e".
            val normalized = Normalizer.normalize(raw, Normalizer.Form.NFD)
                .lowercase()
                .replace("\\p{M}+".toRegex(), "")
            val out = StringBuilder(normalized.length)
            // Runs of other characters collapse into a single hyphen between alphanumerics
            var lastWasHyphen = false
            for (c in normalized) {
                if (c in 'a'..'z' || c in '0'..'9') {
                    // The hyphen is written only before the next kept character, so trailing
                    // separators leave none: "Café Picks!" gives "cafe-picks".
                    if (lastWasHyphen && out.isNotEmpty()) {
                        out.append('-')
                    }
                    out.append(c)
                    lastWasHyphen = false
                } else if (out.isNotEmpty()) {
                    lastWasHyphen = true
                }
            }
            return out.toString().takeIf { it.isNotEmpty() }
        }
    }
}
