/*
 * Turns presentation-service page modules into Watch filter chips by scanning each module's
 * options JSON. For each module, the options object and a fixed set of nested wrapper objects are
 * searched for arrays under known keys. Each array element that is an object is mapped to a
 * WatchLocationFilter. Results are deduplicated case-insensitively within one options object, then
 * case-sensitively across the whole page, keeping first occurrences in order.
 */
package com.cyrorio.liketoknowit.watch

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

import models.presentationservice.PresentationServiceModule
import models.presentationservice.PresentationServicePage

/**
 * Parses Watch Default filter chips from a presentation config [models.presentationservice.PresentationServiceModule.options] JSON object
 * when the server provides structured `selections` / `filters` / per-selection arrays.
 */
object WatchPresentationParser {

    private const val ALL_BUCKET = "all"

    fun extractFilters(page: PresentationServicePage): List<WatchLocationFilter> {
        val all = mutableListOf<WatchLocationFilter>()
        page.modules?.forEach { module ->
            all.addAll(filtersFromModule(module))
        }
        val dedup = mutableSetOf<String>()
        val out = mutableListOf<WatchLocationFilter>()
        for (f in all) {
            // The page-level key is case-sensitive and ignores the name, so "NYC|all" and
            // "nyc|all" from different modules both survive.
            val key = "${f.location}|${f.interest}"
            if (dedup.add(key)) out.add(f)
        }
        return out
    }

    private fun filtersFromModule(module: PresentationServiceModule): List<WatchLocationFilter> {
        val opts = module.options ?: return emptyList()
        return parseFiltersFromOptionsJson(opts)
    }

    fun parseFiltersFromOptionsJson(options: JsonObject): List<WatchLocationFilter> {
        val dedupe = LinkedHashSet<String>()
        val out = mutableListOf<WatchLocationFilter>()
        for (root in watchOptionsRoots(options)) {
            for (f in parseFilterArraysInRoot(root)) {
                // The lowercased key keeps only the first of chips that differ just by case within
                // one options object, e.g. "NYC" and "nyc".
                val key = "${f.location.lowercase()}|${f.interest.lowercase()}"
                if (dedupe.add(key)) out.add(f)
            }
        }
        return out
    }

    private fun watchOptionsRoots(options: JsonObject): List<JsonObject> {
        val roots = mutableListOf<JsonObject>()
        roots.add(options)
        for (key in listOf("data", "config", "payload", "watch_tab", "watchTab", "presentation", "module")) {
            (options[key] as? JsonObject)?.let { roots.add(it) }
        }
        // distinct() drops a nested object equal in content to one already listed, so its arrays
        // are not scanned twice.
        return roots.distinct()
    }

    private fun parseFilterArraysInRoot(root: JsonObject): List<WatchLocationFilter> {
        val keysToTry = listOf(
            "selections",
            "filters",
            "watch_filters",
            "locations",
            "filter_tabs",
            "tabs",
            "items",
            "geo_filters",
            "categories",
        )
        val out = mutableListOf<WatchLocationFilter>()
        // Every key is scanned and the results are concatenated in list order, rather than
        // stopping at the first array found.
        for (key in keysToTry) {
            val el = root[key]
            val arr = el as? JsonArray ?: continue
            for (item in arr) {
                val o = item as? JsonObject ?: continue
                val f = parseObject(o)
                if (f != null) out.add(f)
            }
        }
        return out
    }

    private fun parseObject(o: JsonObject): WatchLocationFilter? {
        val name = o.stringOr("name", "title", "label", "display_name", "displayName", "tab_title", "tabTitle") ?: ""
        val rawLoc = o.stringOr("location", "geo", "region", "bucket", "slug", "key")
        val rawInt = o.stringOr("interest", "category", "topic", "vertical")
        // A chip with only one axis gets "all" for the other, so {interest: "food"} becomes
        // location "all" and interest "food". With neither axis present, both stay empty.
        val location = when {
            !rawLoc.isNullOrEmpty() -> rawLoc
            !rawInt.isNullOrEmpty() -> ALL_BUCKET
            else -> ""
        }
        val interest = when {
            !rawInt.isNullOrEmpty() -> rawInt
            !rawLoc.isNullOrEmpty() -> ALL_BUCKET
            else -> ""
        }
        val video = o.stringOr("video_url", "videoUrl", "intro_video_url")
        val f = WatchLocationFilter(name = name, location = location, interest = interest, videoUrl = video)
        // Objects with no name, location or interest are dropped, so a video URL alone does not
        // make a chip.
        if (f.location.isEmpty() && f.interest.isEmpty() && f.name.isEmpty()) return null
        return f
    }

    private fun JsonObject.stringOr(vararg keys: String): String? {
        // The first key with a non-blank primitive wins, and numbers and booleans come back as
        // their content text. JSON null, arrays and nested objects are skipped.
        for (k in keys) this[k].stringOrNull()?.let { if (it.isNotBlank()) return it }
        return null
    }

    private fun JsonElement?.stringOrNull(): String? = (this as? JsonPrimitive)?.contentOrNull
}
