/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's browsing: feed, discover, watch, search, post viewer, product card, brands, gift guides, interests, deals.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Registers on a StandIn the handlers for the shopper's browsing requests, each computing its
 * answer only from the tables of StandIn.store and from the call's query, path parameters and JSON
 * body. Most handlers filter rows such as posts, profiles, brands, products and interests, order
 * posts through newestFirst, cut one page with page or AuthRoutes.postsPage and build the JSON
 * reply. Only the reaction, engagement, follow and interest-dismissal handlers write: they insert
 * or remove rows in reactions, engagements, connections and interest_selections, which later
 * reads, like reaction counts, follow pages and picked interests, then see. The screenshot search
 * fetches each post's hero image over HTTP, reduces it to a 48-digit hex fingerprint (4x4 cells
 * times red, green and blue), caches that per URL in a concurrent map, and returns the posts whose
 * summed digit difference from a sent fingerprint is at most MAX_DISTANCE, nearest first.
 */
object BrowseRoutes {
    private const val SHOP = "api-gateway.creatorhub.example"
    private val store get() = StandIn.store

    fun register(s: StandIn) {
        // activities feeds: global/featured (every post), hashtag/{tag}, profile/{id}, interest/{id}
        s.route("GET", SHOP, "/api/shop/v3/activities/posts/{type}/{id}") { call ->
            val rows = feedPosts(call.param("type"), call.param("id"), call.q("time_period") ?: call.q("rank"))
            Call.json(postsPage(rows, call, call.qInt("limit", 20)))
        }
        // the posts API: by ids, by creators, by hashtag; or one post by id
        s.route("GET", SHOP, "/api/shop/v3/posts") { call -> Call.json(postsQuery(call, null)) }
        s.route("GET", SHOP, "/api/shop/v3/posts/{id}") { call ->
            val post = listOf("posts", "post_drafts", "community_posts").firstNotNullOfOrNull { store.find(it, call.param("id")) }
                ?: guidePosts().firstOrNull { it.str("id") == call.param("id") }
                ?: return@route Call.error(404, "no post ${call.param("id")}")
            val page = postsQuery(call, post)
            Call.json(page.with("post" to page["posts"]!!.jsonArray.first()))
        }
        // the recommended posts (For You, Watch, Discover): by interest, video only, not yet seen
        for (path in listOf("/api/shop/v2/recommendations/posts", "/api/shop/v3/recommendations/posts")) {
            s.route("POST", SHOP, path) { call -> Call.json(recommendedPosts(call)) }
        }
        // what the shopper saw and did with the recommended posts, kept per user
        s.route("POST", SHOP, "/api/shop/v2/recommendations/consumer/engagements") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            store.insert("engagements", buildJsonObject {
                put("user_id", user.str("id")); call.jsonObject["previous_engagements"]?.let { put("previous_engagements", it) }
            })
            Call.json(buildJsonObject { })
        }
        // the Watch feed: the video posts of an interest ("all": every interest), not yet seen
        for (kind in listOf("interest", "near")) {
            s.route("POST", SHOP, "/api/shop/v3/activities/posts/$kind") { call ->
                val body = call.jsonObject
                val interest = body.str("interest").takeIf { it.isNotEmpty() && it != "all" }
                val seen = body.strs("seen_posts")
                val rows = newestFirst(store.where("posts") { post ->
                    (body.str("allow_non_video") == "true" || isVideo(post)) && post.str("id") !in seen &&
                        (interest == null || interest in post.strs("interest_ids") || interestOf(interest)?.str("id") in post.strs("interest_ids"))
                })
                Call.json(AuthRoutes.postsPage(rows, body.strs("includes"), body.str("next").ifEmpty { null }, body.str("limit").toIntOrNull() ?: 10))
            }
        }
        s.route("GET", SHOP, "/api/presentation/modules/{page}") { call -> Call.json(presentationPage(call.param("page"))) }
        creators(s)
        brands(s)
        interests(s)
        products(s)
        search(s)
        giftGuides(s)
        registerFingerprint(s)
        reactions(s)
    }

    // region reactions on posts and comments (the Feed's post heroes): counted from what users sent
    private fun reactions(s: StandIn) {
        val base = "/api/ltk/commenting/v1"
        s.route("GET", SHOP, "$base/reaction_counts/") { call ->
            val type = call.q("entity_type") ?: "post"
            val me = call.user?.str("id")
            val rows = store.where("reactions") { it.str("entity_type") == type && it.str("entity_id") in call.qs("ids") }
            Call.json(buildJsonObject {
                putJsonArray("reaction_counts") {
                    rows.groupBy { it.str("entity_id") to it.str("reaction") }.forEach { (key, list) ->
                        add(buildJsonObject {
                            put("entity_id", key.first); put("reaction", key.second); put("count", list.size)
                            put("selected", list.any { it.str("user_id") == me })
                        })
                    }
                }
            })
        }
        s.route("POST", SHOP, "$base/reactions") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            fun mine(it: JsonObject) = it.str("user_id") == user.str("id") && it.str("entity_id") == body.str("entity_id") &&
                it.str("entity_type") == body.str("entity_type") && it.str("reaction") == body.str("reaction")
            store.where("reactions", ::mine).firstOrNull() ?: store.insert("reactions", body.with("user_id" to JsonPrimitive(user.str("id"))))
            Call.json(body)
        }
        s.route("POST", SHOP, "$base/reactions/delete") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            store.remove("reactions") { it.str("user_id") == user.str("id") && it.str("entity_id") == body.str("entity_id") &&
                it.str("entity_type") == body.str("entity_type") && it.str("reaction") == body.str("reaction") }
            Call.json(body)
        }
    }
    // endregion

    // region gift guides (posts of type gift_guide, kept in their own table)

    /** The gift guides as posts: their description is the caption, their cover the hero image. */
    private fun guidePosts() = newestFirst(store.all("gift_guides").map {
        it.with("caption" to JsonPrimitive(it.str("description")), "hero_image" to JsonPrimitive(it.str("cover_image")), "type" to JsonPrimitive("gift_guide"))
    })

    private fun giftGuides(s: StandIn) {
        // the guides to browse: of an occasion, or of a category (recipient=<audience>, or another kind=<value>)
        s.route("GET", SHOP, "/api/shop/v3/activities/giftguides") { call ->
            val occasion = call.q("occasion").orEmpty()
            val category = call.query.entries.firstOrNull { it.key !in setOf("includes", "rank", "occasion", "limit", "next") }
            val rows = guidePosts().filter { g ->
                (occasion.isEmpty() || g.str("occasion").equals(occasion, true)) &&
                    (category == null || g.str(if (category.key == "recipient") "audience" else category.key).equals(category.value.first(), true))
            }
            val (list, next) = page(rows, call.q("next")?.ifEmpty { null }, call.qInt("limit", 120))
            Call.json(buildJsonObject {
                put("shop_product_collections", JsonArray(list.map { g ->
                    buildJsonObject {
                        put("collection_id", g.str("id")); put("profile_id", g.str("profile_id"))
                        put("title", g.str("title")); put("description", g.str("description")); put("subtype", "GIFT_GUIDE")
                        put("attributes", buildJsonObject { put("occasion", g.str("occasion")); put("audience", g.str("audience")) })
                        put("cover_photo_urls", buildJsonArray { add(JsonPrimitive(g.str("cover_image"))) })
                        put("product_count", g.strs("product_ids").size)
                    }
                }))
                put("profiles", JsonArray(list.map { it.str("profile_id") }.distinct().mapNotNull { store.find("profiles", it) }.map { AuthRoutes.profile(it) }))
                put("meta", buildJsonObject { put("next", next) })
            })
        }
    }

    // endregion

    // region search

    private fun search(s: StandIn) {
        // the consumer search: creators, posts and products whose text holds the query (products with
        // the posts that tag them), one page at a time
        s.route("POST", SHOP, "/api/consumer_search/v1/search/ids") { call ->
            val body = call.jsonObject
            val q = body.str("search_query").trim().lowercase()
            val types = body.strs("types")
            val hits = if (q.isEmpty()) emptyList() else searchHits(q, types)
            val size = body.str("page_size").toIntOrNull() ?: 20
            val pageNo = (body.str("current_page").toIntOrNull() ?: 1).coerceAtLeast(1)
            val (items, _) = page(hits, ((pageNo - 1) * size).toString(), size)
            Call.json(buildJsonObject { put("items", JsonArray(items)); put("total", hits.size); put("complete", true) })
        }
        // popular searches: the posts' hashtags, most used first; and the words that start with what was typed
        s.route("GET", "api-gateway.example", "/api/ltk/v2/search/trends/") { _ ->
            val tags = store.all("posts").flatMap { it.strs("hashtags") }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
            Call.json(buildJsonObject { put("queries", JsonArray(tags.map { buildJsonObject { put("query", it) } })) })
        }
        s.route("GET", "api-gateway.example", "/api/ltk/v2/search/prefixes/") { call ->
            Call.json(buildJsonObject { put("queries", JsonArray(searchWords(call.q("query").orEmpty().trim().lowercase(), 10).map { buildJsonObject { put("query", it) } })) })
        }
        // the search box's suggestions: matching words of the data, creators and brands
        s.route("GET", "prod-tyk.creatorhub.example", "/api/search_assistance/v3/autocomplete") { call ->
            val q = call.q("q").orEmpty().trim().lowercase()
            val words = searchWords(q, call.qInt("limit", 5))
            val creators = if (q.isEmpty()) emptyList() else store.where("profiles") { it.str("display_name").contains(q) || it.str("full_name").lowercase().contains(q) }
            val brands = if (q.isEmpty()) emptyList() else store.where("brands") { it.str("name").lowercase().contains(q) }.take(call.qInt("brand_profile_limit", 0))
            val suggestions = words.map { buildJsonObject { put("type", "query"); put("name", it) } } +
                creators.map { buildJsonObject { put("type", "creator"); put("name", it.str("display_name")); put("id", it.str("id")); put("image_url", it.str("avatar_url")) } } +
                brands.map { buildJsonObject { put("type", "brand_profile"); put("name", it.str("name")); put("id", it.str("id")); put("image_url", it.str("logo_url")); put("website_url", it.str("website_url")) } }
            Call.json(buildJsonObject { put("query", q); put("suggestions", JsonArray(suggestions)); put("count", suggestions.size) })
        }
    }

    /** The words of the data (hashtags, product and interest names) that [q] starts or starts a word of. */
    private fun searchWords(q: String, limit: Int): List<String> = if (q.isEmpty()) emptyList() else
        (store.all("posts").flatMap { it.strs("hashtags") } + store.all("products").map { it.str("name") } + store.all("interests").map { it.str("name") })
            .map { it.lowercase() }.distinct().filter { it.startsWith(q) || it.contains(" $q") }.take(limit)

    /** How many of [q]'s words [texts] hold (0: no match). */
    private fun score(q: String, vararg texts: String): Int {
        val text = texts.joinToString(" ").lowercase()
        return q.split(Regex("\\s+")).filter { it.isNotEmpty() }.count { text.contains(it.removePrefix("#")) }
    }

    /**
     * The search hits for [q] of the asked [types] (all when none), best first by how many of the
     * query's words they hold: creators, then posts, then products (with the posts that tag them).
     */
    private fun searchHits(q: String, types: List<String>): List<JsonObject> {
        fun wanted(t: String) = types.isEmpty() || t in types
        fun hit(type: String, id: String, exact: Boolean, children: List<JsonObject> = emptyList()) = buildJsonObject {
            put("type", type); put("id", id); put("is_exact_match", exact); put("children", JsonArray(children))
        }
        fun <T> ranked(rows: List<T>, score: (T) -> Int) = rows.map { it to score(it) }.filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        val profiles = if (!wanted("profile")) emptyList() else ranked(store.all("profiles")) { score(q, it.str("display_name"), it.str("full_name"), it.str("bio")) }
            .map { hit("profile", it.str("id"), it.str("display_name") == q) }
        val posts = if (!wanted("post")) emptyList() else ranked(newestFirst(store.all("posts"))) { score(q, it.str("caption"), it.strs("hashtags").joinToString(" ")) }
            .map { hit("post", it.str("id"), false) }
        val products = if (!wanted("product")) emptyList() else ranked(store.all("products")) { score(q, it.str("name"), it.str("retailer_display_name")) }
            .map { product ->
                val tagging = newestFirst(store.where("posts") { product.str("id") in it.strs("product_ids") }).map { hit("post", it.str("id"), false) }
                hit("product", product.str("id"), product.str("name").lowercase() == q, tagging)
            }
        return profiles + posts + products
    }

    // endregion

    // region recommendations and the server-driven pages

    /** The interest with id, slug or name [key]. */
    private fun interestOf(key: String) = store.all("interests").firstOrNull {
        it.str("id") == key || it.str("slug") == key.lowercase() || it.str("name").equals(key, ignoreCase = true)
    }

    /** The interests [userId] picked (the selects connections the app saved: onboarding's interests, curated dynamic ones). */
    private fun selectedInterests(userId: String?, kind: String? = null) = store.where("interest_selections") {
        it.str("user_id") == userId && (kind == null || it.str("kind") == kind) && it.str("kind") in setOf("interest", "dynamic_interest")
    }.map { it.str("interest_id") }.distinct()

    /**
     * Recommended posts (BanditRecommendationsRequest): the filters' interest tags, else the user's
     * picked interests (all posts when none are picked); video only when asked; none already seen.
     */
    private fun recommendedPosts(call: Call): JsonObject {
        val body = call.jsonObject
        val filters = body["filters"] as? JsonObject ?: JsonObject(emptyMap())
        val tags = (filters["tags"] as? JsonArray).orEmpty().map { it.jsonObject.str("value") }
        val interests = tags.ifEmpty { selectedInterests(call.user?.str("id")) }
        val seen = filters.strs("seen_posts")
        val rows = newestFirst(store.where("posts") { post ->
            post.str("id") !in seen && (filters.str("video_only") != "true" || isVideo(post)) &&
                (interests.isEmpty() || post.strs("interest_ids").any { it in interests })
        })
        return AuthRoutes.postsPage(rows, body.strs("includes"), null, body.str("limit").toIntOrNull() ?: 10)
    }

    /**
     * A presentation service page: the Discover bubbles (For You, then a tab per interest), the
     * Watch tab's filters (everywhere, then one per interest); other pages have no modules here.
     */
    private fun presentationPage(page: String): JsonObject {
        val interests = store.all("interests")
        val modules = when (page) {
            "v1_bubbles" -> listOf(bubble("for-you", "For You", "global", "featured")) +
                interests.map { bubble(it.str("slug"), it.str("name"), "hashtag", it.str("slug")) }
            "v2_watch_tab" -> listOf(buildJsonObject {
                put("id", "watch-filters"); put("optionsType", "v1_watch_filters")
                put("options", buildJsonObject {
                    put("filters", JsonArray(listOf(buildJsonObject { put("name", "Everywhere"); put("location", "all"); put("interest", "all") }) +
                        interests.map { buildJsonObject { put("name", it.str("name")); put("interest", it.str("id")) } }))
                })
            })
            else -> emptyList()
        }
        return buildJsonObject { put("modules", JsonArray(modules)) }
    }

    private fun bubble(key: String, title: String, feedType: String, feedId: String) = buildJsonObject {
        put("id", "bubble-$key"); put("optionsType", "v1_bubble")
        put("options", buildJsonObject {
            put("key", key); put("title", title)
            put("actions", buildJsonArray {
                add(buildJsonObject { put("type", "v1_feed"); put("feedType", feedType); put("feedId", feedId); put("feedRank", "chrono") })
            })
        })
    }

    // endregion

    // region creators

    private fun creators(s: StandIn) {
        // creators the user doesn't follow yet, with the interest of their posts as the reason
        s.route("GET", "prod-api-gateway.example", "/api/ltk/v1/recommendations/ltk_profile_recommendations/") { call ->
            val recs = recommendedCreators(call).take(call.qInt("limit", 20))
            Call.json(buildJsonObject {
                put("ltk_profile_recommendations", JsonArray(recs.map { (p, reason) -> buildJsonObject { put("profile_id", p.str("id")); put("reason", reason) } }))
                put("profiles", JsonArray(recs.map { AuthRoutes.profile(it.first) }))
            })
        }
        s.route("GET", "prod-api-gateway.example", "/api/ltk/v1/recommended_profiles/") { call ->
            val recs = recommendedCreators(call).take(call.qInt("limit", 20))
            Call.json(buildJsonObject {
                put("recommended_profiles", JsonArray(recs.map { (p, reason) -> buildJsonObject { put("profile_id", p.str("id")); put("reason", reason) } }))
                put("profiles", JsonArray(recs.map { AuthRoutes.profile(it.first) }))
            })
        }
        // creators by id
        s.route("GET", "api-gateway.example", "/api/ltk/v2/profiles/") { call ->
            Call.json(buildJsonObject { put("profiles", JsonArray(call.qs("ids").mapNotNull { store.find("profiles", it) }.map { AuthRoutes.profile(it) })) })
        }
    }

    /** The creators [call]'s user doesn't follow, each with the reason: the interest most of their posts have. */
    private fun recommendedCreators(call: Call): List<Pair<JsonObject, String>> {
        val followed = AuthRoutes.followedProfileIds(call.user?.str("id").orEmpty())
        return store.where("profiles") { it.str("id") !in followed }.map { p ->
            val interest = store.where("posts") { it.str("profile_id") == p.str("id") }.flatMap { it.strs("interest_ids") }
                .groupingBy { it }.eachCount().maxByOrNull { it.value }?.key?.let { store.find("interests", it)?.str("name") }
            p to (interest?.let { "Posts about $it" } ?: "New on LTK")
        }
    }

    // endregion

    // region brands

    private const val BRAND_HOST = "tyk-gateway.creatorhub.example"

    private fun brands(s: StandIn) {
        // brands for the user: those of the products the followed creators tag first, then the rest
        s.route("POST", SHOP, "/api/recommendations/v3/brands") { call ->
            val body = call.jsonObject
            val followed = AuthRoutes.followedProfileIds(call.user?.str("id").orEmpty())
            val tagged = store.where("posts") { it.str("profile_id") in followed }.flatMap { it.strs("product_ids") }
                .mapNotNull { store.find("products", it)?.str("brand_id") }.toSet()
            val ranked = store.all("brands").sortedBy { if (it.str("id") in tagged) 0 else 1 }
            val (rows, next) = page(ranked, body.str("next").ifEmpty { null }, body.str("limit").toIntOrNull() ?: 50)
            Call.json(buildJsonObject {
                put("brands", JsonArray(rows.map { brandJson(it) }))
                put("recommendations", JsonArray(rows.map {
                    buildJsonObject {
                        put("brand_id", it.str("id")); put("recommendation_id", "rec-${it.str("id")}")
                        put("reason", if (it.str("id") in tagged) "Tagged by creators you follow" else "Popular on LTK")
                    }
                }))
                put("meta", buildJsonObject { put("limit", rows.size); put("next", next) })
            })
        }
        // brand profiles by ids (comma-separated), by slug or id, and a brand's posts (the posts tagging its products)
        s.route("GET", BRAND_HOST, "/api/v2/public/profiles/search") { call ->
            Call.json(buildJsonObject { put("profiles", JsonArray(call.qs("ids").mapNotNull { brandOf(it) }.map { brandJson(it) })) })
        }
        s.route("GET", BRAND_HOST, "/api/v2/public/profiles/{slug}") { call ->
            val brand = brandOf(call.param("slug")) ?: return@route Call.error(404, "no brand ${call.param("slug")}")
            Call.json(brandJson(brand))
        }
        s.route("GET", BRAND_HOST, "/api/v2/public/profiles/{id}/posts") { call ->
            val brand = brandOf(call.param("id")) ?: return@route Call.error(404, "no brand ${call.param("id")}")
            val rows = brandPosts(brand.str("id")).filter { call.q("post_type") != "video" || isVideo(it) }
            val (list, next) = page(rows, call.q("cursor")?.ifEmpty { null }, 20)
            Call.json(buildJsonObject {
                put("pagination", buildJsonObject { put("has_more", next != null); put("limit", 20); put("next_cursor", next) })
                put("posts", JsonArray(list.map {
                    buildJsonObject {
                        put("id", "bp-${it.str("id")}"); put("post_id", it.str("id")); put("post_type", if (isVideo(it)) "video" else "ltk")
                        put("profile_id", it.str("profile_id")); put("published_date_time", it.str("date_published"))
                    }
                }))
            })
        }
        s.route("GET", BRAND_HOST, "/api/v1/public/account/{accountId}/advertisers") { call ->
            val ids = store.where("brands") { it.str("account_id") == call.param("accountId") || it.str("id") == call.param("accountId") }.map { it.str("id") }
            Call.json(buildJsonObject {
                put("data", buildJsonObject { put("brand_advertisers", buildJsonObject { put("advertiser_ids", JsonArray(ids.map { JsonPrimitive(it) })) }) })
            })
        }
        s.route("GET", "prod-tyk-gateway-v3.creatorhub.example", "/api/v1/discovery/brand/{id}/profile") { call ->
            val brand = brandOf(call.param("id")) ?: return@route Call.error(404, "no brand ${call.param("id")}")
            Call.json(buildJsonObject {
                put("brand", buildJsonObject {
                    put("id", brand.str("id")); put("name", brand.str("name"))
                    put("logo_image_url", brand.str("logo_url")); put("website_url", brand.str("website_url"))
                })
            })
        }
        // following brands (and shoppers: dest_type user), kept in the store's connections; follow status; a brand's followers
        val connections = "/api/ltk/v1/connections"
        s.route("POST", SHOP, "$connections/user/{userId}/follows") { call ->
            val user = call.user?.takeIf { it.str("id") == call.param("userId") } ?: return@route Call.error(403, "not this user")
            val type = call.jsonObject.str("dest_type").ifEmpty { "brand" }
            val ids = call.jsonObject.strs("dest_node_ids")
            if (ids.isEmpty() || (type == "brand" && ids.any { brandOf(it) == null })) return@route Call.error(404, "unknown $type $ids")
            val rows = ids.map { id ->
                store.where("connections") { it.str("user_id") == user.str("id") && it.str("dest_id") == id && it.str("dest_type") == type }.firstOrNull()
                    ?: store.insert("connections", buildJsonObject {
                        put("user_id", user.str("id")); put("dest_id", id); put("dest_type", type); put("created_at", java.time.Instant.now().toString())
                    })
            }
            Call.json(buildJsonObject { put("nodes", JsonArray(rows.map { connectionNode(it) })) })
        }
        for (type in listOf("brand", "user")) {
            s.route("DELETE", SHOP, "$connections/$type/follows") { call ->
                val user = call.user ?: return@route Call.error(401, "sign-in required")
                val ids = call.qs("ids")
                val gone = store.remove("connections") { it.str("user_id") == user.str("id") && it.str("dest_type") == type && it.str("dest_id") in ids }
                Call.json(buildJsonObject { put("removed", gone) })
            }
        }
        s.route("GET", SHOP, "$connections/user/{userId}/follows") { call ->
            val type = call.q("to") ?: "brand"
            val rows = store.where("connections") { it.str("user_id") == call.param("userId") && it.str("dest_type") == type }.reversed()
            val (list, next) = page(rows, call.q("next") ?: call.q("cursor"), call.qInt("limit", 20))
            Call.json(buildJsonObject {
                put("nodes", JsonArray(list.map { connectionNode(it) }))
                put("meta", buildJsonObject { put("limit", list.size); put("next", next); put("total", rows.size) })
            })
        }
        s.route("POST", SHOP, "$connections/find/user/{userId}/follows") { call ->
            val type = call.jsonObject.str("to").ifEmpty { "brand" }
            val mine = store.where("connections") { it.str("user_id") == call.param("userId") && it.str("dest_type") == type }.map { it.str("dest_id") }
            Call.json(buildJsonObject {
                put("nodes", JsonArray(call.jsonObject.strs("ids").map { id -> buildJsonObject { put("id", id); put("type", type); put("is_connected", id in mine) } }))
            })
        }
        s.route("GET", SHOP, "$connections/brand/{brandId}/follows/sample") { call ->
            val rows = store.where("connections") { it.str("dest_type") == "brand" && it.str("dest_id") == call.param("brandId") }.reversed()
            val (list, next) = page(rows, call.q("next"), 10)
            Call.json(buildJsonObject {
                put("nodes", JsonArray(list.map { buildJsonObject { put("id", it.str("user_id")); put("type", "user"); put("is_connected", true); put("created_at", it.str("created_at")) } }))
                put("meta", buildJsonObject { put("limit", 10); put("next", next); put("total", rows.size) })
            })
        }
        // brand search (name or slug contains the query)
        s.route("POST", SHOP, "/api/consumer_search/v1/search/brand-profile") { call ->
            val q = call.jsonObject.str("query").trim().lowercase()
            val found = if (q.isEmpty()) emptyList() else store.where("brands") { score(q, it.str("name"), it.str("slug")) > 0 }
            Call.json(buildJsonObject { put("brands", JsonArray(found.take(call.jsonObject.str("count").toIntOrNull() ?: 20).map { brandJson(it) })) })
        }
    }

    private fun connectionNode(row: JsonObject) = buildJsonObject {
        put("id", row.str("dest_id")); put("type", row.str("dest_type")); put("is_connected", true); put("created_at", row.str("created_at"))
    }

    private fun brandOf(key: String) = store.all("brands").firstOrNull { it.str("id") == key || it.str("slug") == key }

    /** The posts that tag a product of brand [brandId], newest first. */
    private fun brandPosts(brandId: String) = newestFirst(store.where("posts") { post ->
        post.strs("product_ids").any { store.find("products", it)?.str("brand_id") == brandId }
    })

    /** A brand profile (Brand). */
    private fun brandJson(b: JsonObject) = buildJsonObject {
        put("id", b.str("id")); put("brand_name", b.str("name")); put("consumer_slug", b.str("slug"))
        put("logo_image_url", b.str("logo_url")); put("optimized_logo_image", b.str("logo_url"))
        put("hero_image_url", b.str("hero_image_url")); put("optimized_hero_image", b.str("hero_image_url"))
        put("bio", b.str("bio")); put("website_url", b.str("website_url")); put("account_id", b.str("account_id").ifEmpty { b.str("id") })
        put("categories", JsonArray(b.strs("categories").map { JsonPrimitive(it) }))
        put("consumer_published", true); put("type", "brand")
        put("consumer_creator_count", brandPosts(b.str("id")).map { it.str("profile_id") }.distinct().size)
    }

    // endregion

    // region interests

    private fun interests(s: StandIn) {
        // the interests to offer: the user's picked ones, and the others (unless connected ones are to be left out)
        s.route("POST", SHOP, "/api/recommendations/v3/interests") { call ->
            val picked = selectedInterests(call.user?.str("id"))
            val all = store.all("interests")
            Call.json(buildJsonObject {
                put("selected_interests", JsonArray(all.filter { it.str("id") in picked }.map { interestJson(it) }))
                put("recommended_interests", JsonArray(all.filter { it.str("id") !in picked }.map { interestJson(it) }))
            })
        }
        // which of the asked interests the user picked
        s.route("POST", SHOP, "/api/ltk/v1/connections/find/user/{userId}/selects/{kind}") { call ->
            val picked = selectedInterests(call.param("userId"), call.param("kind"))
            Call.json(buildJsonObject {
                put("nodes", JsonArray(call.jsonObject.strs("ids").map { id ->
                    buildJsonObject { put("id", id); put("dest_node_id", id); put("is_connected", id in picked) }
                }))
            })
        }
        // curation drops an interest: its selections go, and the dismissal is kept
        s.route("POST", SHOP, "/api/ltk/v1/connections/user/{userId}/dismisses/{kind}") { call ->
            val user = call.user?.takeIf { it.str("id") == call.param("userId") } ?: return@route Call.error(403, "not this user")
            val ids = call.jsonObject.strs("entity_ids")
            if (ids.isEmpty() || ids.any { store.find("interests", it) == null }) return@route Call.error(404, "unknown interests $ids")
            store.remove("interest_selections") { it.str("user_id") == user.str("id") && it.str("interest_id") in ids }
            val rows = ids.map { id ->
                store.insert("interest_selections", buildJsonObject { put("user_id", user.str("id")); put("interest_id", id); put("kind", "dismisses") })
            }
            Call.json(buildJsonObject { put("connections", JsonArray(rows)) })
        }
        s.route("POST", SHOP, "/api/classification.v2.ClassificationService/ListPostsInterests") { call ->
            val posts = call.jsonObject.strs("post_ids").mapNotNull { store.find("posts", it) }
            Call.json(buildJsonObject {
                put("posts_interests", JsonArray(posts.map { p ->
                    buildJsonObject { put("post_id", p.str("id")); put("interest_ids", JsonArray(p.strs("interest_ids").map { JsonPrimitive(it) })) }
                }))
                put("interests", JsonArray(posts.flatMap { it.strs("interest_ids") }.distinct().mapNotNull { store.find("interests", it) }.map { interestJson(it) }))
            })
        }
        // the interests' names in the asked language (the data holds one name per interest)
        s.route("POST", SHOP, "/api/translations.v1.TranslationService/TranslateInterests") { call ->
            val language = call.request.getHeader("Accept-Language")?.substringBefore(',').orEmpty().ifEmpty { "en-US" }
            Call.json(buildJsonObject {
                put("interest_translations", JsonArray(call.jsonObject.strs("interest_ids").mapNotNull { store.find("interests", it) }.map {
                    buildJsonObject { put("interest_id", it.str("id")); put("language_code", language); put("name", it.str("name")) }
                }))
            })
        }
        s.route("POST", SHOP, "/api/classification.v2.ClassificationService/SearchInterests") { call ->
            val q = call.jsonObject.str("keyword").trim().lowercase()
            val found = if (q.isEmpty()) emptyList() else store.where("interests") { it.str("name").lowercase().contains(q) }
            Call.json(buildJsonObject { put("similar_interests", JsonArray(found.map { interestJson(it) })) })
        }
    }

    private fun interestJson(i: JsonObject) = buildJsonObject {
        put("id", i.str("id")); put("name", i.str("name")); put("is_active", true)
        put("media_url", "https://images.example/interests/${i.str("slug")}.png")
    }

    // endregion

    // region products

    private fun products(s: StandIn) {
        // product details by ids (ProductDetailsList), with a price history per product (the Ktor and the ltk/v2 Retrofit clients)
        for ((host, path) in listOf(SHOP to "/api/shop/v2/product_details/", "api-gateway.example" to "/api/ltk/v2/product_details/")) {
            s.route("GET", host, path) { call ->
                val rows = call.qs("ids").mapNotNull { store.find("products", it) }
                Call.json(buildJsonObject {
                    put("product_details", JsonArray(rows.map { productDetail(it) }))
                    put("price_histories", JsonArray(rows.map {
                        buildJsonObject { put("id", "ph-${it.str("id")}"); put("product_details_id", it.str("id")); put("price", it.str("price").toDoubleOrNull()) }
                    }))
                })
            }
        }
        // products by ids (the Ktor client and the ltk/v2 Retrofit client)
        s.route("GET", SHOP, "/api/shop/v2/products/") { call -> Call.json(productsById(call.qs("ids"))) }
        s.route("GET", "api-gateway.example", "/api/ltk/v2/products/") { call -> Call.json(productsById(call.qs("ids"))) }
        // the posts' likes (saved posts and likes kept in the store)
        for ((host, path) in listOf("prod-api-gateway.creatorhub.example" to "/api/creator-analytics/v1/public/post_stats/lifetime",
            SHOP to "/api/creator-analytics/public/v1/post_stats/lifetime")) {
            s.route("GET", host, path) { call ->
                Call.json(buildJsonObject {
                    put("post_stats", JsonArray(call.qs("post_ids").map { id ->
                        val likers = store.where("list_items") { it.str("entity_type") == "E_POST" && it.str("entity_id") == id }.map { it.str("user_id") } +
                            store.where("likes") { it.str("post_id") == id }.map { it.str("user_id") }
                        buildJsonObject { put("post_id", id); put("likes", likers.distinct().size) }
                    }))
                })
            }
        }
    }

    /** Products by id, as post products (Product): link, retailer, image and details id. */
    private fun productsById(ids: List<String>) = buildJsonObject {
        put("products", JsonArray(ids.mapNotNull { store.find("products", it) }.map { p ->
            buildJsonObject {
                put("id", p.str("id")); put("hyperlink", p.str("hyperlink")); put("image_url", p.str("image_url"))
                put("product_details_id", p.str("id")); put("retailer_id", p.str("retailer_id"))
                put("retailer_display_name", p.str("retailer_display_name")); put("matching", "EXACT")
            }
        }))
    }

    // endregion

    // region posts, as the app's PostsV3Response / UserActivitiesVM read them

    private fun newestFirst(rows: List<JsonObject>) = AuthRoutes.newestFirst(rows)

    private fun isVideo(post: JsonObject) = post.str("video_url").isNotEmpty()

    /** The posts of an activities feed [type]/[id] ("video" ranks keep the video posts only). */
    private fun feedPosts(type: String, id: String, rank: String?): List<JsonObject> {
        val rows = when (type.lowercase()) {
            "global" -> store.all("posts")
            "hashtag" -> postsWithTag(id)
            "profile" -> store.where("posts") { it.str("profile_id") == id }
            "interest" -> store.where("posts") { id in it.strs("interest_ids") }
            else -> emptyList()
        }
        val videoOnly = rank?.contains("video") == true
        return newestFirst(rows.filter { !videoOnly || isVideo(it) })
    }

    /** Posts with hashtag [tag] ("#" and case ignored), or of the interest whose slug or name is [tag]. */
    private fun postsWithTag(tag: String): List<JsonObject> {
        val t = tag.removePrefix("#").lowercase()
        val interests = store.where("interests") { it.str("slug") == t || it.str("name").lowercase() == t }.map { it.str("id") }
        return store.where("posts") { post ->
            post.strs("hashtags").any { it.lowercase() == t } || post.strs("interest_ids").any { it in interests }
        }
    }

    private fun postsQuery(call: Call, one: JsonObject?): JsonObject {
        if (one != null) return postsPage(listOf(one), call, 1)
        val ids = call.qs("ids")
        val profiles = call.qs("profiles")
        val hashtags = call.qs("hashtags")
        val types = call.qs("types") + call.qs("type")
        val state = call.q("state")?.takeIf { it.isNotBlank() && it != "published" }
        var rows = when {
            state != null -> store.where("post_drafts") { it.str("state") == state }
            "community" in types -> store.all("community_posts")
            "gift_guide" in types -> guidePosts()
            else -> store.all("posts") + if (ids.isEmpty()) emptyList() else guidePosts()
        }
        if (ids.isNotEmpty()) rows = ids.mapNotNull { id -> rows.firstOrNull { it.str("id") == id } }
        else rows = newestFirst(rows)
        if (profiles.isNotEmpty()) rows = rows.filter { it.str("profile_id") in profiles }
        if (hashtags.isNotEmpty()) rows = rows.filter { p -> hashtags.any { h -> postsWithTag(h).any { it.str("id") == p.str("id") } } }
        return postsPage(rows, call, call.qInt("limit", rows.size.coerceAtLeast(1)))
    }

    /** A page of [all] posts as the v3 activities and posts answers carry them (AuthRoutes.postsPage), with the products' details. */
    private fun postsPage(all: List<JsonObject>, call: Call, limit: Int): JsonObject {
        val includes = call.qs("includes")
        val typed = all.filter { it.str("type").isNotEmpty() }.associateBy { it.str("id") }
        val page = AuthRoutes.postsPage(all, includes, call.q("next")?.takeIf { it.isNotBlank() }, limit).let { page ->
            if (typed.isEmpty()) page else page.with("posts" to JsonArray(page["posts"]!!.jsonArray.map { p ->
                typed[p.jsonObject.str("id")]?.let { row -> p.jsonObject.with("type" to row["type"]!!, "title" to JsonPrimitive(row.str("title"))) } ?: p
            }))
        }
        if (includes.isNotEmpty() && "product_details" !in includes) return page
        val ids = page["products"]?.jsonArray.orEmpty().map { it.jsonObject.str("product_details_id") }.distinct()
        return page.with("product_details" to JsonArray(ids.mapNotNull { store.find("products", it) }.map { productDetail(it) }))
    }

    /** A product's details (ProductDetail): name, price, retailer and image. */
    fun productDetail(product: JsonObject) = buildJsonObject {
        put("id", product.str("id"))
        put("name", product.str("name"))
        put("advertiser_name", product.str("retailer_display_name"))
        put("advertiser_parent_id", product.str("retailer_id"))
        put("price", product.str("price").toDoubleOrNull())
        put("currency", product.str("currency"))
        put("image_url", product.str("image_url"))
        put("hyperlink", product.str("hyperlink"))
        put("retailer_id", product.str("retailer_id"))
        put("retailer_display_name", product.str("retailer_display_name"))
        put("catalog_retailer_product_id", product.str("id"))
        put("catalog_retailer_product_active", true)
        put("available", product.str("available") != "false")
        put("has_variants", (product["variants"] as? JsonArray)?.isNotEmpty() == true)
        put("min_price", product.str("price")); put("max_price", product.str("price"))
    }

    // endregion

    // region the screenshot search

    /**
     * The links search of the screenshot matching: for each fingerprint the app sends ("fps"), the
     * posts whose hero image has a near fingerprint, nearest first (a fingerprint with none is left
     * out). A post image's fingerprint is made as the app makes a screenshot's
     * (ImageProcessingController): the image, fetched from its host, shrunk to 4x4 cells by area
     * averages, each cell's red, green and blue in 16 levels, one hex digit each; near: the digits
     * differ by at most [MAX_DISTANCE] in all.
     */
    private fun registerFingerprint(s: StandIn) {
        s.route("POST", "api-gateway.example", "/api/ltk/v2/links/search/") { call ->
            val fps = call.jsonObject["fps"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
            val posts = StandIn.store.all("posts").mapNotNull { post -> imageFingerprint(post.str("hero_image"))?.let { post to it } }
            Call.json(buildJsonObject {
                putJsonObject("links") {
                    for (fp in fps.distinct()) {
                        val near = posts.map { (post, f) -> post to distance(fp, f) }.filter { it.second <= MAX_DISTANCE }
                        if (near.isEmpty()) continue
                        putJsonArray(fp) {
                            near.sortedBy { it.second }.forEach { (post, _) ->
                                addJsonObject {
                                    put("ltk_id", post.str("id"))
                                    put("image_url", post.str("hero_image"))
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private const val MAX_DISTANCE = 24

    private val fingerprints = ConcurrentHashMap<String, String>()
    private val images by lazy { OkHttpClient() }

    /** The fingerprint of the image at [url] (fetched once, through the stand-in as the app would); null when it can't be had. */
    private fun imageFingerprint(url: String): String? = fingerprints[url] ?: runCatching {
        val bytes = images.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body!!.bytes() else null }
        ImageIO.read(ByteArrayInputStream(bytes ?: return null))?.let { image ->
            val w = image.width.toDouble()
            val h = image.height.toDouble()
            buildString {
                for (row in 0 until 4) for (col in 0 until 4) {
                    // the cell's area average: each pixel weighted by the part of it inside the cell
                    val sums = DoubleArray(3)
                    var area = 0.0
                    val x0 = col * w / 4; val x1 = (col + 1) * w / 4
                    val y0 = row * h / 4; val y1 = (row + 1) * h / 4
                    for (y in y0.toInt() until Math.ceil(y1).toInt()) for (x in x0.toInt() until Math.ceil(x1).toInt()) {
                        val weight = (minOf(x + 1.0, x1) - maxOf(x.toDouble(), x0)) * (minOf(y + 1.0, y1) - maxOf(y.toDouble(), y0))
                        val rgb = image.getRGB(x, y)
                        sums[0] += weight * (rgb shr 16 and 0xff); sums[1] += weight * (rgb shr 8 and 0xff); sums[2] += weight * (rgb and 0xff)
                        area += weight
                    }
                    sums.forEach { append(Character.forDigit(Math.round(it / area).toInt().coerceAtMost(255) shr 4, 16)) }
                }
            }
        }?.also { fingerprints[url] = it }
    }.getOrNull()

    /** The digits' differences, summed; fingerprints of other forms are never near. */
    private fun distance(a: String, b: String): Int {
        if (a.length != b.length) return Int.MAX_VALUE
        return a.indices.sumOf { i ->
            val x = Character.digit(a[i], 16)
            val y = Character.digit(b[i], 16)
            if (x < 0 || y < 0) return Int.MAX_VALUE
            Math.abs(x - y)
        }
    }

    // endregion
}
