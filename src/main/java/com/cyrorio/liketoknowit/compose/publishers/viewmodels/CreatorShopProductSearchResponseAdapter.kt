/*
 * Turns raw CREATOR_SHOPS search response text into a ConsumerSearchPostsResponse plus a total
 * hint, builds the matching search requests, and pulls id lists and id maps out of parsed
 * responses. Parsing first tries a typed decode of an object holding `items`, either at the root
 * or one level down. If the caller's hit predicate finds nothing there, it scans the JSON tree for
 * hit arrays under loose key names and maps each hit by trying several id and type keys. The id
 * helpers sort rows into posts, products and product references by normalized type labels and
 * children, and the parse predicates reuse them, so changing a classifier changes which parse path
 * wins. The object keeps no mutable state, only constant key lists.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import common.format
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import models.searchservice.posts.Children
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import models.searchservice.posts.Filter
import models.searchservice.posts.Items

/**
 * CREATOR_SHOPS search response bodies: typed `items` envelopes first, then flexible fallbacks.
 * Posts and products use separate request filters but share these parsers.
 */
internal object CreatorShopProductSearchResponseAdapter {
    private const val TAG = "CreatorShopSearchVM"

    /**
     * Nested objects checked after the root, in this order, for a typed `items` envelope; only one
     * level deep is searched.
     */
    private val TYPED_ENVELOPE_CHILD_KEYS = listOf("data", "results", "result")

    /**
     * The hint comes from the parsed root whichever parse path wins: an object gives its readTotal
     * value or 0, an array its element count, and null or a primitive gives 0. For example,
     * `[{..},{..},{..}]` gives 3 even if no element maps to an item.
     */
    private fun totalHintFromRootElement(el: JsonElement?): Int = when (el) {
        is JsonObject -> readTotal(el) ?: 0
        is JsonArray -> el.size
        else -> 0
    }

    /** CREATOR_SHOPS product search: typed envelope decode + fallbacks. */
    internal fun parseCreatorShopProductsSearchResponse(raw: String): ParsedCreatorShopProductsSearch =
        parseCreatorShopSearchResponse(raw) { creatorShopProductIds(it).isNotEmpty() }

    /** CREATOR_SHOPS post search: typed envelope decode + fallbacks. */
    internal fun parseCreatorShopPostsSearchResponse(raw: String): ParsedCreatorShopProductsSearch =
        parseCreatorShopSearchResponse(raw) { creatorShopPostIds(it).isNotEmpty() }

    /**
     * The predicate decides whether a candidate is good enough to return: creatorShopProductIds
     * for products, creatorShopPostIds for posts. If the typed result passes, it is returned.
     * Otherwise a flexible mapping replaces it only when the mapping passes too, so a flexible
     * result that fails the predicate never reaches the caller.
     */
    private fun parseCreatorShopSearchResponse(
        raw: String,
        hasRenderableHits: (ConsumerSearchPostsResponse) -> Boolean,
    ): ParsedCreatorShopProductsSearch {
        val s = raw.trim()
        // Blank or `{}` bodies skip parsing, and unparseable text also leaves the tree null, so
        // the hint becomes 0 and only the typed step's own fallback can fill `out`.
        val tree: JsonElement? = if (s.isEmpty() || s == "{}") {
            null
        } else {
            try {
                format.parseToJsonElement(s)
            } catch (e: Exception) {
                null
            }
        }
        val hint = totalHintFromRootElement(tree)
        val out = ConsumerSearchPostsResponse()
        // Passing the parsed tree avoids a second parse; the typed step resets `out` first, so
        // `out` holds only what that step decoded.
        applyTypedConsumerSearchEnvelopes(out, s, parsedRoot = tree)
        if (hasRenderableHits(out)) {
            return ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
        }
        // With no tree there is nothing to scan, so the typed result is returned even when empty.
        val root = tree ?: return ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
        return try {
            when (root) {
                is JsonArray -> {
                    if (root.isEmpty()) {
                        ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
                    } else {
                        // Non-object elements are dropped, and so are objects with no recognized
                        // id, so `mapped` can be shorter than the array.
                        val mapped = root.mapNotNull { el ->
                            (el as? JsonObject)?.let { mapFlexJsonObjectToItems(it) }
                        }
                        // Here total is the mapped count, not the array length: five elements with
                        // two lacking ids give total 3, while the hint stays 5.
                        val merged = ConsumerSearchPostsResponse(
                            items = mapped,
                            total = mapped.size,
                            complete = out.complete,
                        )
                        if (hasRenderableHits(merged)) {
                            ParsedCreatorShopProductsSearch(response = merged, scrapedTotalHint = hint)
                        } else {
                            ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
                        }
                    }
                }
                is JsonObject -> {
                    val found = extractConsumerSearchItemsArray(root)
                        ?: return ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
                    val mapped = found.first.mapNotNull { el ->
                        (el as? JsonObject)?.let { mapFlexJsonObjectToItems(it) }
                    }
                    // Total is chosen in this order: the total found beside the hit array, then a
                    // positive typed total, then the mapped count. A four-element `hits` array
                    // with `nbHits: "120"` gives 120; with no total key and a typed total of 0 it
                    // gives 4.
                    val total = found.second ?: out.total?.takeIf { it > 0 } ?: mapped.size
                    val merged = ConsumerSearchPostsResponse(
                        items = mapped,
                        total = total,
                        complete = out.complete,
                    )
                    if (hasRenderableHits(merged)) {
                        ParsedCreatorShopProductsSearch(response = merged, scrapedTotalHint = hint)
                    } else {
                        ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
                    }
                }
                else -> ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
            }
        } catch (e: Exception) {
            // Any exception while mapping falls back to the typed result, so the search still
            // returns something.
            ParsedCreatorShopProductsSearch(response = out, scrapedTotalHint = hint)
        }
    }

    /** Root object plus common one-level nests (`data`, `results`, `result`) that contain `items`. */
    private fun applyTypedConsumerSearchEnvelopes(
        target: ConsumerSearchPostsResponse,
        trimmed: String,
        parsedRoot: JsonElement?,
    ) {
        // Resetting first means a reused target carries no stale items when every step below
        // fails.
        target.items = emptyList()
        target.total = 0
        target.complete = false
        if (trimmed.isEmpty() || trimmed == "{}") return

        // The text is parsed only if the caller did not pass a tree. If parsing fails, the
        // target's own fromJsonString is tried on the raw text and its failure is ignored.
        val root = parsedRoot ?: try {
            format.parseToJsonElement(trimmed)
        } catch (e: Exception) {
            try {
                target.fromJsonString(trimmed)
            } catch (ignored: Exception) {
            }
            return
        }
        // A root array or primitive has no envelope to inspect, so it goes straight to
        // fromJsonString.
        val rootObj = root as? JsonObject
            ?: run {
                try {
                    target.fromJsonString(trimmed)
                } catch (e: Exception) {
                }
                return
            }

        // The root comes first, then the `data`, `results` and `result` children, so a root-level
        // `items` beats a nested one.
        val candidates = buildList {
            add(rootObj)
            for (k in TYPED_ENVELOPE_CHILD_KEYS) {
                (rootObj[k] as? JsonObject)?.let(::add)
            }
        }
        for (obj in candidates) {
            if (!obj.containsKey("items")) continue
            val decoded = try {
                format.decodeFromJsonElement(ConsumerSearchPostsResponse.serializer(), obj)
            } catch (e: Exception) {
                continue
            }
            // An envelope with no items and no positive total is skipped so a later candidate can
            // win, while one with a positive total but empty items is still taken. For example,
            // `{items:[], total:0, data:{items:[..]}}` takes `data`.
            if (decoded.items.isEmpty() && (decoded.total ?: 0) <= 0) continue
            target.items = decoded.items
            target.total = decoded.total
            target.complete = decoded.complete
            return
        }

        // No candidate matched, so the whole text goes to fromJsonString; if that also fails, the
        // reset defaults remain.
        try {
            target.fromJsonString(trimmed)
        } catch (e: Exception) {
        }
    }

    /** Finds a non-empty `items` array + optional `total` on root, under `data`, or in common hit-array keys. */
    private fun extractConsumerSearchItemsArray(root: JsonObject): Pair<JsonArray, Int?>? {
        (root["items"] as? JsonArray)?.takeIf { it.isNotEmpty() }?.let { items ->
            return items to readTotal(root)
        }
        (root["data"] as? JsonObject)?.let { data ->
            (data["items"] as? JsonArray)?.takeIf { it.isNotEmpty() }?.let { items ->
                return items to (readTotal(data) ?: readTotal(root))
            }
        }
        // Reached only when neither the root nor `data` has a non-empty `items` array. Keys are
        // tried in list order, the first non-empty array wins, and its total is read from the
        // root.
        for (key in FLEX_HIT_ARRAY_ROOT_KEYS) {
            (root[key] as? JsonArray)?.takeIf { it.isNotEmpty() }?.let { arr ->
                return arr to readTotal(root)
            }
        }
        // Null tells the caller to keep the typed result.
        return null
    }

    /** Hit-array root keys tried when `items[]` is absent or empty. */
    private val FLEX_HIT_ARRAY_ROOT_KEYS = listOf(
        "hits",
        "results",
        "documents",
        "records",
        "values",
        "search_results",
        "searchResults",
        "product_hits",
        "products",
    )

    /**
     * Reads a primitive as text: strings give their content and numbers or booleans their literal.
     * Missing keys and nested objects or arrays give an empty string.
     */
    private fun flexStr(obj: JsonObject, key: String): String =
        (obj[key] as? JsonPrimitive)?.let { p ->
            try {
                if (p.isString) p.content else p.toString().trim('"')
            } catch (e: Exception) {
                ""
            }
        }.orEmpty()

    /**
     * True only for the boolean true or the exact string "true"; a missing key or any other value
     * is false.
     */
    private fun flexBool(obj: JsonObject, key: String): Boolean =
        when (val p = obj[key] as? JsonPrimitive) {
            null -> false
            else -> try {
                p.toString().replace("\"", "") == "true"
            } catch (e: Exception) {
                false
            }
        }

    /**
     * Accepts integers or decimals and truncates decimals toward zero: "42" gives 42, "42.9" gives
     * 42, "abc" gives null.
     */
    private fun parseIntLoose(raw: String): Int? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        return s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt()
    }

    /**
     * Keys are tried in order, and a present but unparseable value is skipped so a later key can
     * supply the total. The first parseable value wins, even 0.
     */
    private fun readTotal(obj: JsonObject): Int? {
        for (key in listOf("total", "nbHits", "nb_hits", "hit_count", "hits_count")) {
            val v = flexStr(obj, key)
            if (v.isBlank()) continue
            return parseIntLoose(v) ?: continue
        }
        return null
    }

    /**
     * Unwraps a single wrapper level: the first non-empty object under these keys, in this order,
     * or else the object itself.
     */
    private fun unwrapFlexHitLayer(obj: JsonObject): JsonObject {
        for (k in listOf("hit", "_source", "document", "item", "record")) {
            val inner = (obj[k] as? JsonObject) ?: continue
            if (inner.isNotEmpty()) return inner
        }
        return obj
    }

    /**
     * Tried in order, so a generic `id` beats product-specific keys when both are present.
     */
    private val FLEX_ID_FIELD_KEYS = listOf(
        "id",
        "objectID",
        "object_id",
        "_id",
        "hit_id",
        "product_details_id",
        "product_detail_id",
        "product_id",
        "ltk_product_id",
        "catalog_product_id",
    )

    private val FLEX_TYPE_FIELD_KEYS = listOf("type", "item_type", "entity_type", "_type")

    /**
     * Builds from the unwrapped hit first, then from the outer wrapper if the inner object had no
     * id; the `!==` check avoids building the same object twice. Only a missing id rejects a hit,
     * so the type may come out empty.
     */
    private fun mapFlexJsonObjectToItems(obj: JsonObject): Items? {
        fun buildFrom(source: JsonObject): Items? {
            val id = FLEX_ID_FIELD_KEYS.firstNotNullOfOrNull { key ->
                flexStr(source, key).takeIf { it.isNotBlank() }
            } ?: return null
            val type = FLEX_TYPE_FIELD_KEYS.firstNotNullOfOrNull { key ->
                flexStr(source, key).takeIf { it.isNotBlank() }
            }.orEmpty()
            return Items(
                type = type,
                id = id,
                isExactMatch = flexBool(source, "is_exact_match"),
                children = parseFlexChildren(source),
            )
        }

        val inner = unwrapFlexHitLayer(obj)
        buildFrom(inner)?.let { return it }
        if (inner !== obj) {
            buildFrom(obj)?.let { return it }
        }
        return null
    }

    private val FLEX_CHILD_ID_KEYS = listOf("id", "objectID", "object_id")
    private val FLEX_CHILD_TYPE_KEYS = listOf("type", "item_type", "entity_type")

    /**
     * Each child takes its id and type from the unwrapped object first, then from the outer one.
     * Children with no id are dropped, and a missing or non-array `children` gives an empty list.
     */
    private fun parseFlexChildren(parent: JsonObject): List<Children> {
        val arr = parent["children"] as? JsonArray ?: return emptyList()
        return arr.mapNotNull { el ->
            (el as? JsonObject)?.let { obj ->
                val inner = unwrapFlexHitLayer(obj)
                val id = FLEX_CHILD_ID_KEYS.firstNotNullOfOrNull { k ->
                    flexStr(inner, k).takeIf { it.isNotBlank() }
                } ?: FLEX_CHILD_ID_KEYS.firstNotNullOfOrNull { k ->
                    flexStr(obj, k).takeIf { it.isNotBlank() }
                } ?: return@let null
                val type = FLEX_CHILD_TYPE_KEYS.firstNotNullOfOrNull { k ->
                    flexStr(inner, k).takeIf { it.isNotBlank() }
                } ?: FLEX_CHILD_TYPE_KEYS.firstNotNullOfOrNull { k ->
                    flexStr(obj, k).takeIf { it.isNotBlank() }
                }.orEmpty()
                Children(type = type, id = id)
            }
        }
    }

    /**
     * Post search asks for both post and product types. Each non-empty filter selection becomes
     * its own row in the outer list, and the filter is null rather than empty when nothing is
     * selected.
     */
    internal fun creatorShopPostsSearchRequest(
        query: String,
        userId: String,
        selectedMediaTypeFilters: List<String>,
        selectedRetailerFilters: List<String>,
        page: Int,
        limit: Int,
    ): ConsumerSearchPostsRequest {
        // Country and language come from the device's default locale, falling back to US and en-US
        // when blank.
        val locale = Locale.getDefault()
        val country = locale.country?.takeIf { it.isNotBlank() } ?: "US"
        val language = locale.toLanguageTag().takeIf { it.isNotBlank() } ?: "en-US"
        val filterRows = buildList {
            if (selectedMediaTypeFilters.isNotEmpty()) {
                add(listOf(Filter(field = "media_type", values = selectedMediaTypeFilters)))
            }
            if (selectedRetailerFilters.isNotEmpty()) {
                add(listOf(Filter(field = "retailer_names", values = selectedRetailerFilters)))
            }
        }
        return ConsumerSearchPostsRequest(
            search_query = query,
            covering_nerdery_request_flag = true,
            user_id = userId,
            types = listOf("post", "product"),
            geo_country_code = country,
            language = language,
            current_page = page,
            page_size = limit,
            filter = filterRows.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * Product search asks for product and product_reference types and supports only retailer
     * filtering, sent as a single row or as null.
     */
    internal fun creatorShopProductsSearchRequest(
        query: String,
        userId: String,
        selectedRetailerFilters: List<String>,
        page: Int,
        limit: Int,
    ): ConsumerSearchPostsRequest {
        val locale = Locale.getDefault()
        val country = locale.country?.takeIf { it.isNotBlank() } ?: "US"
        val language = locale.toLanguageTag().takeIf { it.isNotBlank() } ?: "en-US"
        return ConsumerSearchPostsRequest(
            search_query = query,
            covering_nerdery_request_flag = true,
            user_id = userId,
            types = listOf("product", "product_reference"),
            geo_country_code = country,
            language = language,
            current_page = page,
            page_size = limit,
            filter = selectedRetailerFilters
                .takeIf { it.isNotEmpty() }
                ?.let { listOf(listOf(Filter(field = "retailer_names", values = it))) },
        )
    }

    /**
     * Row is a product to display: non-blank id, and not explicitly a **post** (or similar) or a bare `product` label.
     * When [Items.type] is missing, rely on children instead of rejecting the hit.
     */
    private fun isCreatorShopSearchProductRow(item: Items): Boolean {
        // A blank or missing id rejects the row before its type is looked at.
        val id = item.id?.takeIf { it.isNotBlank() } ?: return false
        // A non-blank type decides on its own. Post, profile, picture, video and bare product
        // labels are rejected; any other value, including product_reference or an unknown label,
        // is accepted.
        item.type?.trim()?.let { t ->
            if (t.isNotEmpty()) {
                if (isExcludedSearchHitType(t)) return false
                if (isBareProductTypeLabel(t)) return false
                if (isProductReferenceTypeToken(t)) return true
                return true
            }
        }
        // Untyped rows are accepted when they have no children or have any product child.
        // Otherwise they are accepted only if some child is not typed post, so a row whose every
        // child is a post is rejected.
        return if (item.children.isEmpty()) true
        else if (item.children.any { isProductChildType(it.type) }) true
        else item.children.any { !isPostChildType(it.type) }
    }

    private fun isExcludedSearchHitType(t: String): Boolean =
        t.equals("post", ignoreCase = true) ||
            t.equals("profile", ignoreCase = true) ||
            t.equals("picture", ignoreCase = true) ||
            t.equals("video", ignoreCase = true)

    private fun isBareProductTypeLabel(t: String): Boolean =
        if (isProductReferenceTypeToken(t)) {
            false
        } else {
            // Only letters are compared, so "Product", "PRODUCT " and "product_1" all count as
            // bare labels, but "products" does not.
            t.lowercase().filter { it.isLetter() } == "product"
        }

    /**
     * Case and non-letters are ignored, so "Product-Reference" and "productReference" both match.
     */
    private fun isProductReferenceTypeToken(raw: String): Boolean {
        val t = raw.trim()
        if (t.equals("product_reference", ignoreCase = true)) return true
        val letters = t.lowercase().filter { it.isLetter() }
        return letters == "productreference"
    }

    private fun isProductChildType(type: String?): Boolean {
        // A null type never matches, and only letters are compared, so "Product " and "product_2"
        // match.
        val t = type?.trim()?.lowercase() ?: return false
        return t == "product" || t.filter { it.isLetter() } == "product"
    }

    private fun isPostChildType(type: String?): Boolean {
        // Same normalization as the product check: a null type never matches, and "Post_1"
        // matches.
        val t = type?.trim()?.lowercase() ?: return false
        return t == "post" || t.filter { it.isLetter() } == "post"
    }

    private fun isPostTypeToken(type: String?): Boolean = isPostChildType(type)

    /**
     * Keeps only rows typed post with a non-blank id, in first-seen order with duplicates removed.
     */
    internal fun creatorShopPostIds(response: ConsumerSearchPostsResponse): List<String> =
        response.items.mapNotNull { item ->
            if (!isPostTypeToken(item.type)) return@mapNotNull null
            item.id?.takeIf { it.isNotBlank() }
        }.distinct()

    /**
     * Ids of product rows, plus `product_reference` children on `type: post` hits
     * (same idea as [creatorShopProductReferenceChildProductIds]).
     */
    internal fun creatorShopProductIds(response: ConsumerSearchPostsResponse): List<String> {
        // Post-typed rows are rejected as product rows, so each item adds either its own id or its
        // product_reference children's ids. Duplicates are removed at the end, keeping first-seen
        // order.
        val ids = mutableListOf<String>()
        response.items.forEach { item ->
            if (isCreatorShopSearchProductRow(item)) {
                item.id?.takeIf { it.isNotBlank() }?.let(ids::add)
            }
            if (isPostTypeToken(item.type)) {
                item.children.forEach { child ->
                    if (isProductReferenceTypeToken(child.type.orEmpty())) {
                        child.id?.takeIf { it.isNotBlank() }?.let(ids::add)
                    }
                }
            }
        }
        return ids.distinct()
    }

    /** Maps a product-reference id (row id, or child id by sibling slot) → child **product** id. */
    internal fun creatorShopProductReferenceChildProductIds(
        response: ConsumerSearchPostsResponse,
    ): Map<String, String> {
        // Insertion order is kept; a reference id seen again later overwrites its earlier product
        // id.
        val out = LinkedHashMap<String, String>()
        response.items.forEach { item ->
            if (isCreatorShopSearchProductRow(item)) {
                val refId = item.id?.takeIf { it.isNotBlank() } ?: return@forEach
                // For a product row, its own id maps to its first product-typed child.
                val pid = item.children.firstOrNull { isProductChildType(it.type) }?.id?.takeIf { it.isNotBlank() }
                if (pid != null) out[refId] = pid
                return@forEach
            }
            if (!isPostTypeToken(item.type)) return@forEach
            val productKids = item.children.filter { isProductChildType(it.type) }
            val refKids = item.children.filter { isProductReferenceTypeToken(it.type.orEmpty()) }
            // Reference children are paired with product children by position, falling back to the
            // first product child. With refs r1, r2, r3 and products p1, p2, the result is r1→p1,
            // r2→p2, r3→p1.
            refKids.forEachIndexed { idx, ref ->
                val refId = ref.id?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
                val pid = productKids.getOrNull(idx)?.id?.takeIf { it.isNotBlank() }
                    ?: productKids.firstOrNull()?.id?.takeIf { it.isNotBlank() }
                if (pid != null) out[refId] = pid
            }
        }
        return out
    }

    /** Maps a product-reference id → its **post** id (parent `type: post` row, or a post child of a product row). */
    internal fun creatorShopProductReferenceChildPostIds(
        response: ConsumerSearchPostsResponse,
    ): Map<String, String> {
        // Insertion order is kept, and later entries overwrite earlier ones for the same reference
        // id.
        val out = LinkedHashMap<String, String>()
        response.items.forEach { item ->
            if (isCreatorShopSearchProductRow(item)) {
                val refId = item.id?.takeIf { it.isNotBlank() } ?: return@forEach
                // For a product row, its own id maps to its first post-typed child.
                val pid = item.children.firstOrNull { isPostChildType(it.type) }?.id?.takeIf { it.isNotBlank() }
                if (pid != null) out[refId] = pid
                return@forEach
            }
            if (!isPostTypeToken(item.type)) return@forEach
            val postId = item.id?.takeIf { it.isNotBlank() } ?: return@forEach
            // For a post row, every product_reference child maps to the row's own id.
            item.children.forEach { child ->
                if (isProductReferenceTypeToken(child.type.orEmpty())) {
                    child.id?.takeIf { it.isNotBlank() }?.let { out[it] = postId }
                }
            }
        }
        return out
    }
}
