/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's browsing: feed, discover, watch, search, post viewer, product card, brands, gift guides, interests, deals.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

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
                ?: return@route Call.error(404, "no post ${call.param("id")}")
            val page = postsQuery(call, post)
            Call.json(page.with("post" to page["posts"]!!.jsonArray.first()))
        }
        // the recommended posts (For You, Watch, Discover): by interest, video only, not yet seen
        for (path in listOf("/api/shop/v2/recommendations/posts", "/api/shop/v3/recommendations/posts")) {
            s.route("POST", SHOP, path) { call -> Call.json(recommendedPosts(call)) }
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
    }

    // region recommendations and the server-driven pages

    /** The interest with id, slug or name [key]. */
    private fun interestOf(key: String) = store.all("interests").firstOrNull {
        it.str("id") == key || it.str("slug") == key.lowercase() || it.str("name").equals(key, ignoreCase = true)
    }

    /** The interests [userId] picked (the selects connections the app saved). */
    private fun selectedInterests(userId: String?) =
        store.where("interest_selections") { it.str("user_id") == userId && it.str("kind") == "interest" }.map { it.str("interest_id") }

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
        // brand search (name or slug contains the query)
        s.route("POST", SHOP, "/api/consumer_search/v1/search/brand-profile") { call ->
            val q = call.jsonObject.str("query").trim().lowercase()
            val found = if (q.isEmpty()) emptyList() else store.where("brands") { it.str("name").lowercase().contains(q) || it.str("slug").contains(q) }
            Call.json(buildJsonObject { put("brands", JsonArray(found.take(call.jsonObject.str("count").toIntOrNull() ?: 20).map { brandJson(it) })) })
        }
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
            val picked = selectedInterests(call.param("userId"))
            Call.json(buildJsonObject {
                put("nodes", JsonArray(call.jsonObject.strs("ids").map { id ->
                    buildJsonObject { put("id", id); put("dest_node_id", id); put("is_connected", id in picked) }
                }))
            })
        }
        s.route("POST", SHOP, "/api/classification.v2.ClassificationService/ListPostsInterests") { call ->
            val posts = call.jsonObject.strs("post_ids").ifEmpty { call.jsonObject.strs("postIds") }.mapNotNull { store.find("posts", it) }
            Call.json(buildJsonObject {
                put("posts_interests", JsonArray(posts.map { p ->
                    buildJsonObject { put("post_id", p.str("id")); put("interest_ids", JsonArray(p.strs("interest_ids").map { JsonPrimitive(it) })) }
                }))
                put("interests", JsonArray(posts.flatMap { it.strs("interest_ids") }.distinct().mapNotNull { store.find("interests", it) }.map { interestJson(it) }))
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
        // product details by ids (ProductDetailsList), with a price history per product
        s.route("GET", SHOP, "/api/shop/v2/product_details/") { call ->
            val rows = call.qs("ids").mapNotNull { store.find("products", it) }
            Call.json(buildJsonObject {
                put("product_details", JsonArray(rows.map { productDetail(it) }))
                put("price_histories", JsonArray(rows.map {
                    buildJsonObject { put("id", "ph-${it.str("id")}"); put("product_details_id", it.str("id")); put("price", it.str("price").toDoubleOrNull()) }
                }))
            })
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
        val state = call.q("state")?.takeIf { it.isNotBlank() && it != "published" }
        val community = "community" in call.qs("types") + listOfNotNull(call.q("type"))
        var rows = when {
            state != null -> store.where("post_drafts") { it.str("state") == state }
            community -> store.all("community_posts")
            else -> store.all("posts")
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
        val page = AuthRoutes.postsPage(all, includes, call.q("next")?.takeIf { it.isNotBlank() }, limit)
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
        put("available", true)
        put("has_variants", (product["variants"] as? JsonArray)?.isNotEmpty() == true)
        put("min_price", product.str("price")); put("max_price", product.str("price"))
    }

    // endregion
}
