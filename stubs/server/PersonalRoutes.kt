/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's own things: creator shop and follows, creators tab, consumer profile, favourites, lists, likes, recently shopped products, cart, comments, liked-by, collections, matchmaking, blocks.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Registers HTTP handlers on the given StandIn, each keyed by method and path pattern, so nothing
 * answers until register has run. Every handler reads path, query or JSON body values from its
 * Call, then reads or changes rows in the shared StandIn.store tables (follows, carts and cart
 * items, list items and lists, likes, wishes and wish lists, recent products, comments, flags). It
 * answers with JSON built by kotlinx.serialization builders. Writes made by one request are
 * visible to later ones. Most writes answer 401 without a signed-in user and 404 when a referenced
 * row is missing. Wish-list reads also cover the lists tables, so both kinds of list share one set
 * of rows.
 */
object PersonalRoutes {
    private const val V2 = "/api/shop/v2"
    private const val V3 = "/api/shop/v3"
    private const val LTK_V2 = "/api/ltk/v2"
    private val store get() = StandIn.store

    fun register(s: StandIn) {
        creatorShop(s)
        collections(s)
        comments(s)
        lists(s)
        wishes(s)
        recentProducts(s)
        people(s)
        cart(s)
        matchmaking(s)
        shopFacets(s)
    }

    // region creator shop and follows

    private fun creatorShop(s: StandIn) {
        s.route("GET", null, "$V2/profiles/{id}") { call ->
            val row = store.find("profiles", call.param("id")) ?: return@route Call.error(404, "no profile ${call.param("id")}")
            Call.json(buildJsonObject { put("profile", AuthRoutes.profile(row)) })
        }
        // profiles by id, by display name (links to a creator) or by account
        for (base in listOf(V2, LTK_V2)) {
            s.route("GET", null, "$base/profiles") { call ->
                val ids = call.qs("ids")
                val names = call.qs("display_names").map { it.lowercase() }
                val account = call.q("rs_account_id")
                val rows = store.where("profiles") {
                    (ids.isEmpty() || it.str("id") in ids) && (names.isEmpty() || it.str("display_name").lowercase() in names) &&
                        (account == null || it.str("account_id") == account)
                }
                Call.json(buildJsonObject { putJsonArray("profiles") { rows.forEach { add(AuthRoutes.profile(it)) } } })
            }
        }
        s.route("GET", null, "$V2/followers_statistics") { call ->
            val id = call.q("profile_id").orEmpty()
            Call.json(buildJsonObject {
                putJsonObject("followers_statistics") {
                    put("followers_count", followerCount(id))
                    put("profile_id", id)
                }
            })
        }
        s.route("GET", null, "$V3/post_counts") { call ->
            val id = call.q("profile_id").orEmpty()
            Call.json(buildJsonObject {
                putJsonObject("posts_statistics") {
                    put("posts_count", store.where("posts") { it.str("profile_id") == id }.size)
                    put("profile_id", id)
                }
            })
        }
        s.route("GET", null, "$V3/activities/posts/profile/{id}") { call ->
            val id = call.param("id")
            val rows = store.where("posts") { it.str("profile_id") == id }.sortedByDescending { it.str("date_published") }
            val video = call.q("rank")?.contains("video") == true
            val page = AuthRoutes.postsPage(rows.filter { !video || it.str("video_url").isNotEmpty() }, call.qs("includes"), call.q("next"), call.qInt("limit", 20))
            // the products tab asks for the products' details too (their names and prices)
            if ("product_details" !in call.qs("includes")) return@route Call.json(page)
            val ids = page["products"]?.jsonArray.orEmpty().map { it.jsonObject.str("product_details_id") }.distinct()
            Call.json(page.with("product_details" to JsonArray(ids.mapNotNull { store.find("products", it) }.map { BrowseRoutes.productDetail(it) })))
        }
        // follow and unfollow: the Ktor client (API_URL) and the Retrofit client (ltk/v2) send them
        for (base in listOf(V2, LTK_V2)) {
            s.route("POST", null, "$base/follows") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val body = call.jsonObject
                val ids = (body["follows"] as? JsonArray)?.map { (it as JsonObject).str("profile_id") }
                    ?: listOf(body.str("profile_id"))
                if (ids.any { store.find("profiles", it) == null }) return@route Call.error(404, "no profile ${ids.joinToString()}")
                val rows = ids.map { follow(user.str("id"), it) }
                Call.json(buildJsonObject { putJsonArray("follows") { rows.forEach { add(followJson(it)) } } })
            }
            s.route("DELETE", null, "$base/follows") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val ids = call.qs("profile_ids")
                val gone = store.where("follows") { it.str("user_id") == user.str("id") && it.str("profile_id") in ids }
                store.remove("follows") { it.str("user_id") == user.str("id") && it.str("profile_id") in ids }
                Call.json(buildJsonObject { putJsonArray("follows") { gone.forEach { add(followJson(it)) } } })
            }
        }
        // the signed-in user's follows, newest first, paged by before_id (the creators list)
        s.route("GET", null, "$LTK_V2/follows") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val userId = call.q("user_id") ?: user.str("id")
            val filter = call.qs("profile_ids")
            var rows = store.where("follows") { it.str("user_id") == userId && (filter.isEmpty() || it.str("profile_id") in filter) }.reversed()
            call.q("before_id")?.let { before -> rows = rows.dropWhile { it.str("id") != before }.drop(1) }
            val list = rows.take(call.qInt("limit", 20))
            Call.json(buildJsonObject {
                putJsonArray("follows") { list.forEach { add(followJson(it)) } }
                putJsonArray("profiles") { list.mapNotNull { store.find("profiles", it.str("profile_id")) }.forEach { add(AuthRoutes.profile(it)) } }
                putJsonObject("meta") {
                    put("limit", list.size)
                    put("last_id", if (rows.size > list.size) list.last().str("id") else "")
                    put("num_results", list.size)
                    put("total_results", rows.size)
                }
            })
        }
        s.route("GET", null, "$LTK_V2/followers_statistics") { call ->
            val id = call.q("profile_id").orEmpty()
            Call.json(buildJsonObject {
                putJsonObject("followers_statistics") { put("followers_count", followerCount(id)); put("profile_id", id) }
            })
        }
        s.route("GET", null, "$LTK_V2/follows_statistics") { call ->
            val userId = call.q("user_id") ?: call.user?.str("id").orEmpty()
            Call.json(buildJsonObject {
                putJsonObject("follows_statistics") { put("followed_profiles_count", store.where("follows") { it.str("user_id") == userId }.size) }
            })
        }
    }

    /** The follow of [userId] to [profileId], made when there is none. */
    private fun follow(userId: String, profileId: String): JsonObject =
        store.where("follows") { it.str("user_id") == userId && it.str("profile_id") == profileId }.firstOrNull()
            ?: store.insert("follows", buildJsonObject {
                put("user_id", userId)
                put("profile_id", profileId)
                put("date_followed", java.time.Instant.now().toString())
            })

    private fun followJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id"))
        put("profile_id", row.str("profile_id"))
        put("user_id", row.str("user_id"))
        row.str("date_followed").takeIf { it.isNotEmpty() }?.let { put("date_followed", it) }
        put("subscribed", false)
    }

    private fun followerCount(profileId: String) = store.where("follows") { it.str("profile_id") == profileId }.size

    // endregion

    // region creator collections

    private fun collections(s: StandIn) {
        s.route("GET", null, "$V2/collections") { call ->
            val id = call.q("profile_id").orEmpty()
            val rows = store.where("collections") { it.str("profile_id") == id }
            val (list, next) = page(rows, call.q("next"), call.qInt("limit", 20))
            Call.json(buildJsonObject {
                putJsonArray("collections") { list.forEach { add(collectionJson(it)) } }
                putJsonArray("latest_items") { list.forEach { c -> collectionItems(c).forEach { add(it) } } }
                putJsonArray("featured_items") { list.forEach { c -> collectionItems(c).take(1).forEach { add(it) } } }
                putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull) }
            })
        }
        s.route("GET", null, "$V2/collections/{id}") { call ->
            val row = store.find("collections", call.param("id")) ?: return@route Call.error(404, "no collection ${call.param("id")}")
            Call.json(buildJsonObject { put("collection", collectionJson(row)) })
        }
        s.route("GET", null, "$V2/collections/{id}/items") { call ->
            val row = store.find("collections", call.param("id")) ?: return@route Call.error(404, "no collection ${call.param("id")}")
            val (items, next) = page(collectionItems(row), call.q("next"), call.qInt("limit", 20))
            Call.json(buildJsonObject {
                put("collection", collectionJson(row))
                putJsonArray("items") { items.forEach { add(it) } }
                putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull) }
            })
        }
    }

    /** A collection's items: one per post, the post's id as external id. */
    private fun collectionItems(row: JsonObject): List<JsonObject> = row.strs("post_ids").map { postId ->
        buildJsonObject {
            put("id", row.str("id") + "-" + postId)
            put("item_id", row.str("id") + "-" + postId)
            put("type", "post")
            put("external_id", postId)
        }
    }

    private fun collectionJson(row: JsonObject): JsonObject = buildJsonObject {
        val items = collectionItems(row).map { it.str("item_id") }
        put("id", row.str("id"))
        put("profile_id", row.str("profile_id"))
        put("title", row.str("title"))
        put("description", row.str("description"))
        put("item_count", items.size)
        items.firstOrNull()?.let { put("featured_item_id", it) }
        putJsonArray("latest_item_ids") { items.forEach { add(it) } }
    }

    // endregion

    // region matchmaking (creator cards; "not my style" passes a creator)

    private fun matchmaking(s: StandIn) {
        s.route("GET", null, "$V2/ltk_profile_recommendations") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val passed = if ("matchmaking_pass" in call.qs("filter")) passedCreators(user.str("id")) else emptySet()
            val matches = matchingCreators(user.str("id")).filter { it.first.str("id") !in passed }.take(call.qInt("limit", 20))
            Call.json(buildJsonObject {
                putJsonArray("ltk_profile_recommendations") {
                    matches.forEach { (p, reason) ->
                        add(buildJsonObject { put("recommendation_id", "rec-${user.str("id")}-${p.str("id")}"); put("profile_id", p.str("id")); put("reason", reason) })
                    }
                }
                val feeds = matches.map { (p, _) -> p.str("id") to AuthRoutes.newestFirst(store.where("posts") { it.str("profile_id") == p.str("id") }).take(3) }
                putJsonArray("posts_feeds") {
                    feeds.forEach { (id, posts) -> add(buildJsonObject { put("profile_id", id); putJsonArray("posts_feed") { posts.forEach { add(it.str("id")) } } }) }
                }
                val posts = feeds.flatMap { it.second }
                put("ltks", AuthRoutes.postsPage(posts, emptyList(), null, posts.size.coerceAtLeast(1))["posts"] ?: JsonArray(emptyList()))
                putJsonArray("profiles") { matches.forEach { add(AuthRoutes.profile(it.first)) } }
            })
        }
        // the user's answer on a card: a pass hides the creator from the next cards
        s.route("POST", null, "$V2/recommendation_interactions") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val items = (call.jsonObject["recommendation_interactions"] as? JsonArray).orEmpty().map { it as JsonObject }
            if (items.isEmpty()) return@route Call.error(400, "no recommendation_interactions")
            items.forEach { i ->
                store.insert("recommendation_interactions", buildJsonObject {
                    put("user_id", user.str("id")); put("item_id", i.str("item_id")); put("interaction_type", i.str("interaction_type"))
                })
            }
            Call.json(buildJsonObject { put("recorded", items.size) }, 201)
        }
    }

    private fun passedCreators(userId: String): Set<String> =
        store.where("recommendation_interactions") { it.str("user_id") == userId && it.str("interaction_type") == "matchmaking_pass" }.map { it.str("item_id") }.toSet()

    /**
     * The creators [userId] doesn't follow, best match first: the more of their posts share an
     * interest with the posts of the creators the user follows, the better; the reason names that interest.
     */
    private fun matchingCreators(userId: String): List<Pair<JsonObject, String>> {
        val followed = AuthRoutes.followedProfileIds(userId)
        val liked = store.where("posts") { it.str("profile_id") in followed }.flatMap { it.strs("interest_ids") }.toSet()
        return store.where("profiles") { it.str("id") !in followed }.map { p ->
            val interests = store.where("posts") { it.str("profile_id") == p.str("id") }.flatMap { it.strs("interest_ids") }
            val shared = interests.filter { it in liked }
            val top = (shared.ifEmpty { interests }).groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
            Triple(p, shared.size, top?.let { store.find("interests", it)?.str("name") })
        }.sortedByDescending { it.second }.map { (p, _, name) -> p to (name?.let { "Posts about $it" } ?: "New on LTK") }
    }

    // endregion

    // region cart (one cart per retailer; items are product variants)

    private const val SHOP_V1 = "/api/shop/v1"

    private fun cart(s: StandIn) {
        s.route("GET", null, "$SHOP_V1/carts") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val carts = store.where("carts") { it.str("user_id") == user.str("id") }
            Call.json(cartsJson(carts, carts.flatMap { cartItemsOf(it) }, "carts"))
        }
        s.route("GET", null, "$SHOP_V1/carts/{id}") { call ->
            val cart = store.find("carts", call.param("id"))?.takeIf { it.str("user_id") == call.user?.str("id") }
                ?: return@route Call.error(404, "no cart ${call.param("id")}")
            Call.json(cartsJson(listOf(cart), cartItemsOf(cart), "cart"))
        }
        // add a variant: to the retailer's cart of the user (made when there is none); the same variant again adds to its count
        s.route("POST", null, "$SHOP_V1/cart_items") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val variantId = body.str("retailer_product_variant_id")
            val product = productOfVariant(variantId) ?: return@route Call.error(422, "no product variant $variantId")
            val retailerId = product.str("retailer_id")
            val quantity = body.str("quantity").toIntOrNull() ?: 1
            if (quantity < 1) return@route Call.error(422, "quantity must be at least 1")
            val now = java.time.Instant.now().toString()
            val cart = store.where("carts") { it.str("user_id") == user.str("id") && it.str("retailer_id") == retailerId }.firstOrNull()
                ?: store.insert("carts", buildJsonObject { put("user_id", user.str("id")); put("retailer_id", retailerId); put("created_at", now) })
            val existing = store.where("cart_items") { it.str("cart_id") == cart.str("id") && it.str("variant_id") == variantId }.firstOrNull()
            val item = if (existing != null) {
                store.update("cart_items", existing.str("id")) { it.with("quantity" to JsonPrimitive(it.str("quantity").toInt() + quantity)) }!!
            } else {
                store.insert("cart_items", buildJsonObject {
                    put("cart_id", cart.str("id"))
                    put("variant_id", variantId)
                    put("product_id", product.str("id"))
                    put("quantity", quantity)
                    put("content_product_id", body.str("content_product_id"))
                    put("creator_account_id", body.str("creator_account_id"))
                })
            }
            store.update("carts", cart.str("id")) { it.with("updated_at" to JsonPrimitive(now)) }
            Call.json(cartsJson(listOf(store.find("carts", cart.str("id"))!!), listOf(item), "cart"), 201)
        }
        s.route("PATCH", null, "$SHOP_V1/cart_items/{id}") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val id = call.param("id")
            val quantity = call.jsonObject.str("quantity").toIntOrNull() ?: return@route Call.error(422, "no quantity")
            val item = store.find("cart_items", id)?.takeIf { store.find("carts", it.str("cart_id"))?.str("user_id") == user.str("id") }
                ?: return@route Call.error(404, "no cart item $id")
            if (quantity < 1) return@route Call.error(422, "quantity must be at least 1")
            val changed = store.update("cart_items", id) { it.with("quantity" to JsonPrimitive(quantity)) }!!
            Call.json(cartsJson(listOf(store.find("carts", item.str("cart_id"))!!), listOf(changed), "cart"))
        }
        // remove items; a cart left without items goes too
        s.route("DELETE", null, "$SHOP_V1/cart_items") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val mine = store.where("carts") { it.str("user_id") == user.str("id") }.map { it.str("id") }
            val ids = call.qs("ids")
            val n = store.remove("cart_items") { it.str("id") in ids && it.str("cart_id") in mine }
            store.remove("carts") { c -> c.str("id") in mine && store.where("cart_items") { it.str("cart_id") == c.str("id") }.isEmpty() }
            Call.json(buildJsonObject { put("deleted_count", n) })
        }
        s.route("DELETE", null, "$SHOP_V1/carts") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val ids = call.qs("ids")
            val gone = store.where("carts") { it.str("id") in ids && it.str("user_id") == user.str("id") }.map { it.str("id") }
            store.remove("cart_items") { it.str("cart_id") in gone }
            store.remove("carts") { it.str("id") in gone }
            Call.json(buildJsonObject { put("deleted_count", gone.size) })
        }
    }

    private fun cartItemsOf(cart: JsonObject) = store.where("cart_items") { it.str("cart_id") == cart.str("id") }

    /** The product a variant id names: a variant of a product, or the product itself when it has none. */
    private fun productOfVariant(variantId: String): JsonObject? = store.all("products").firstOrNull { p ->
        (p["variants"] as? JsonArray)?.any { (it as JsonObject).str("id") == variantId } ?: (p.str("id") == variantId)
    }

    private fun variantJson(product: JsonObject, variantId: String): JsonObject {
        val variant = (product["variants"] as? JsonArray)?.map { it as JsonObject }?.firstOrNull { it.str("id") == variantId }
        return buildJsonObject {
            put("id", variantId)
            put("title", variant?.str("name") ?: product.str("name"))
            put("price", variant?.str("price") ?: product.str("price"))
            put("availability", true)
            put("image_url", product.str("image_url"))
        }
    }

    /** Carts with their items and what the items refer to; [cartKey] "carts" for a list, "cart" for one. */
    private fun cartsJson(carts: List<JsonObject>, items: List<JsonObject>, cartKey: String): JsonObject = buildJsonObject {
        fun cartJson(c: JsonObject) = buildJsonObject {
            val all = cartItemsOf(c)
            val subtotal = all.sumOf { i ->
                val p = store.find("products", i.str("product_id"))
                (variantJson(p ?: JsonObject(emptyMap()), i.str("variant_id")).str("price").toDoubleOrNull() ?: 0.0) * i.str("quantity").toInt()
            }
            put("id", c.str("id"))
            put("retailer_id", c.str("retailer_id"))
            put("user_id", c.str("user_id"))
            putJsonArray("cart_item_ids") { all.forEach { add(it.str("id")) } }
            put("subtotal", subtotal)
            put("cart_subtotal", String.format(java.util.Locale.US, "%.2f", subtotal))
            put("created_at", c.str("created_at"))
            put("updated_at", c.str("updated_at"))
        }
        if (cartKey == "cart") put("cart", carts.firstOrNull()?.let { cartJson(it) } ?: JsonNull)
        else putJsonArray("carts") { carts.forEach { add(cartJson(it)) } }
        val products = items.mapNotNull { store.find("products", it.str("product_id")) }.distinctBy { it.str("id") }
        putJsonArray("cart_items") {
            items.forEach { i ->
                add(buildJsonObject {
                    put("id", i.str("id"))
                    put("retailer_product_variant_id", i.str("variant_id"))
                    put("product_variant_id", i.str("variant_id"))
                    put("quantity", i.str("quantity").toInt())
                    put("product_details_id", i.str("product_id"))
                    put("catalog_retailer_product_id", i.str("product_id"))
                    put("content_product_id", i.str("content_product_id"))
                    put("creator_account_id", i.str("creator_account_id"))
                })
            }
        }
        putJsonArray("retailers") {
            carts.map { it.str("retailer_id") }.distinct().forEach { r ->
                val p = store.all("products").firstOrNull { it.str("retailer_id") == r }
                add(buildJsonObject { put("id", r); put("display_name", p?.str("retailer_display_name").orEmpty()) })
            }
        }
        putJsonArray("retailer_product_variants") {
            items.forEach { i -> store.find("products", i.str("product_id"))?.let { add(variantJson(it, i.str("variant_id"))) } }
        }
        putJsonArray("product_details") {
            products.forEach { p ->
                add(buildJsonObject {
                    put("id", p.str("id"))
                    put("name", p.str("name"))
                    put("advertiser_name", p.str("retailer_display_name"))
                    p.str("price").toDoubleOrNull()?.let { put("price", it) }
                    put("currency", p.str("currency"))
                    put("retailer_id", p.str("retailer_id"))
                    put("catalog_retailer_product_id", p.str("id"))
                    put("has_variants", p["variants"] is JsonArray)
                    put("available", true)
                    put("image_url", p.str("image_url"))
                })
            }
        }
        putJsonArray("catalog_retailer_products") {
            products.forEach { p ->
                add(buildJsonObject {
                    put("id", p.str("id"))
                    put("active", true)
                    put("available", true)
                    put("currency", p.str("currency"))
                    put("image_url", p.str("image_url"))
                    put("price_min", p.str("price"))
                    put("price_max", p.str("price"))
                    put("retailer_id", p.str("retailer_id"))
                    put("retailer_url", p.str("hyperlink"))
                    put("title", p.str("name"))
                })
            }
        }
    }

    // endregion

    // region shoppers' profiles, their follows, a post's likers

    private const val CONNECTIONS = "/api/ltk/v1/connections"

    private fun people(s: StandIn) {
        // shoppers' profiles by user id, in the order asked
        s.route("POST", null, "/api/ltk/v1/consumer_profiles") { call ->
            val ids = (call.jsonObject["user_ids"] as? JsonArray).orEmpty().map { (it as JsonPrimitive).content }
            Call.json(buildJsonObject {
                putJsonArray("consumer_profiles") { ids.mapNotNull { store.find("users", it) }.forEach { add(consumerProfileJson(it)) } }
            })
        }
        // the creators a shopper follows (a peer's profile shows them)
        s.route("GET", null, "/api/ltk/v2/follows/{userId}") { call ->
            val rows = store.where("follows") { it.str("user_id") == call.param("userId") }.reversed()
            val limit = call.qInt("limit", 50)
            val (list, next) = page(rows, call.q("next"), limit)
            Call.json(buildJsonObject {
                putJsonArray("follows") { list.forEach { add(buildJsonObject { put("profile_id", it.str("profile_id")) }) } }
                putJsonArray("profiles") { list.mapNotNull { store.find("profiles", it.str("profile_id")) }.forEach { add(AuthRoutes.profile(it)) } }
                putJsonObject("meta") { put("limit", limit); put("num_results", list.size); next?.let { put("next", it) } }
            })
        }
        // who liked a post (the users whose saved posts hold it), newest first
        s.route("GET", null, "$CONNECTIONS/post/{postId}/likes/sample") { call ->
            val postId = call.param("postId")
            val rows = postLikers(postId)
            val (list, next) = page(rows, call.q("next"), call.qInt("limit", 20))
            Call.json(buildJsonObject {
                putJsonArray("nodes") {
                    list.forEach { add(buildJsonObject { put("user_id", it.first); put("id", it.first); put("type", "user"); put("is_connected", true); put("created_at", it.second) }) }
                }
                putJsonObject("meta") { next?.let { put("next", it) }; put("total", rows.size) }
            })
        }
    }

    /** The users who liked [postId] (user id, when), newest first: saved posts and likes. */
    private fun postLikers(postId: String): List<Pair<String, String>> =
        (store.where("list_items") { it.str("entity_type") == "E_POST" && it.str("entity_id") == postId }.map { it.str("user_id") to it.str("created_at") } +
            store.where("likes") { it.str("post_id") == postId }.map { it.str("user_id") to it.str("created_at") })
            .sortedByDescending { it.second }.distinctBy { it.first }

    /** A shopper as the consumer profile service lists them: their handle and their name. */
    private fun consumerProfileJson(user: JsonObject): JsonObject = buildJsonObject {
        put("id", user.str("id"))
        put("user_id", user.str("id"))
        put("display_name", user.str("username"))
        put("full_name", user.str("name").ifEmpty { (user.str("first_name") + " " + user.str("last_name")).trim() })
        user.str("avatar_url").takeIf { it.isNotEmpty() }?.let { put("avatar_url", it) }
        user.str("profile_id").takeIf { it.isNotEmpty() }?.let { put("profile_id", it) }
    }

    // endregion

    // region saved items and lists (the lists service: items are posts or products, in a list or only saved)

    private const val LISTS = "/api/lists/v1"

    /** The signed-in user of a lists request: the bearer token's, else the X-Sigil-Id header's. */
    private fun listsUser(call: Call): String? =
        call.user?.str("id") ?: call.request.getHeader("X-Sigil-Id")?.takeIf { store.find("users", it) != null }

    private fun lists(s: StandIn) {
        // save an item (to a list when list_id is given)
        s.route("POST", null, "$LISTS/lists/items") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val item = body["item"] as? JsonObject ?: return@route Call.error(400, "no item")
            val type = item.str("entity_type")
            val id = item.str("entity_id")
            val listId = body.str("list_id").takeIf { it.isNotEmpty() }
            if (entityRow(type, id) == null) return@route Call.error(404, "no $type $id")
            if (listId != null && store.find("lists", listId)?.str("user_id") != user) return@route Call.error(404, "no list $listId")
            val row = store.where("list_items") {
                it.str("user_id") == user && it.str("entity_type") == type && it.str("entity_id") == id && it.str("list_id") == listId.orEmpty()
            }.firstOrNull() ?: store.insert("list_items", buildJsonObject {
                put("user_id", user)
                put("entity_type", type)
                put("entity_id", id)
                put("list_id", listId.orEmpty())
                put("created_at", java.time.Instant.now().toString())
            })
            listId?.let { touchList(it) }
            Call.json(buildJsonObject { put("id", row.str("id")) })
        }
        // unsave an item (from one list, or everywhere when no list_id is given)
        s.route("POST", null, "$LISTS/lists/items/remove") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val listId = body.str("list_id").takeIf { it.isNotEmpty() }
            store.remove("list_items") {
                it.str("user_id") == user && it.str("entity_type") == body.str("entity_type") &&
                    it.str("entity_id") == body.str("entity_id") && (listId == null || it.str("list_id") == listId)
            }
            Call.json(buildJsonObject {})
        }
        // the user's saved items of a type, newest first, paged by page_token
        s.route("POST", null, "$LISTS/lists/items/user") { call ->
            val body = call.jsonObject
            val user = body.str("user_id").ifEmpty { listsUser(call).orEmpty() }
            if (user.isEmpty()) return@route Call.error(401, "not signed in")
            val type = body.str("entity_type")
            val rows = store.where("list_items") { it.str("user_id") == user && (type.isEmpty() || it.str("entity_type") == type) }
                .reversed().distinctBy { it.str("entity_type") + it.str("entity_id") }
            val size = body["page_size"]?.let { (it as JsonPrimitive).content.toIntOrNull() } ?: 20
            val (items, next) = page(rows, body.str("page_token"), size)
            Call.json(buildJsonObject {
                putJsonArray("items") { items.forEach { add(savedItemJson(it)) } }
                next?.let { put("next_page_token", it) }
                put("has_more", next != null)
            })
        }
        // which of the given items the user saved
        s.route("POST", null, "$LISTS/lists/items/saved") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val asked = (call.jsonObject["items"] as? JsonArray).orEmpty().map { it as JsonObject }
            Call.json(buildJsonObject {
                putJsonArray("items") {
                    asked.forEach { ref ->
                        val saved = store.where("list_items") {
                            it.str("user_id") == user && it.str("entity_type") == ref.str("entity_type") && it.str("entity_id") == ref.str("entity_id")
                        }.firstOrNull()
                        add(buildJsonObject {
                            put("entity_type", ref.str("entity_type"))
                            put("entity_id", ref.str("entity_id"))
                            put("saved", saved != null)
                            saved?.let { put("created_at", it.str("created_at")) }
                        })
                    }
                }
            })
        }
        s.route("POST", null, "$LISTS/lists/items/lists_for_item") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val ids = store.where("list_items") {
                it.str("user_id") == user && it.str("entity_type") == body.str("entity_type") && it.str("entity_id") == body.str("entity_id") && it.str("list_id").isNotEmpty()
            }.map { it.str("list_id") }.distinct()
            Call.json(buildJsonObject { putJsonArray("list_ids") { ids.forEach { add(it) } } })
        }
        // make a list
        s.route("POST", null, "$LISTS/lists") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val name = body.str("name").trim()
            if (name.isEmpty()) return@route Call.error(400, "a list needs a name")
            val now = java.time.Instant.now().toString()
            val row = store.insert("lists", buildJsonObject {
                put("user_id", user)
                put("name", name)
                put("description", body.str("description"))
                put("public", body["public"] ?: JsonPrimitive(false))
                put("created_at", now)
                put("updated_at", now)
            })
            Call.json(buildJsonObject { put("id", row.str("id")) })
        }
        s.route("POST", null, "$LISTS/lists/user") { call ->
            val user = call.jsonObject.str("user_id").ifEmpty { listsUser(call).orEmpty() }
            if (user.isEmpty()) return@route Call.error(401, "not signed in")
            val rows = store.where("lists") { it.str("user_id") == user }.sortedByDescending { it.str("updated_at") }
            Call.json(buildJsonObject { putJsonArray("lists") { rows.forEach { add(listJson(it)) } } })
        }
        s.route("GET", null, "$LISTS/lists/{id}") { call ->
            val row = store.find("lists", call.param("id")) ?: return@route Call.error(404, "no list ${call.param("id")}")
            Call.json(buildJsonObject {
                put("list", listJson(row))
                putJsonArray("items") { listItems(row).forEach { add(savedItemJson(it)) } }
            })
        }
        s.route("PUT", null, "$LISTS/lists/{id}") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val id = call.param("id")
            val body = call.jsonObject
            if (body.str("name").isBlank()) return@route Call.error(400, "a list needs a name")
            store.update("lists", id) { row ->
                if (row.str("user_id") != user) row
                else row.with("name" to JsonPrimitive(body.str("name").trim()), "description" to JsonPrimitive(body.str("description")),
                    "public" to (body["public"] ?: JsonPrimitive(false)), "updated_at" to JsonPrimitive(java.time.Instant.now().toString()))
            } ?: return@route Call.error(404, "no list $id")
            Call.json(buildJsonObject {})
        }
        s.route("DELETE", null, "$LISTS/lists/{id}") { call ->
            val user = listsUser(call) ?: return@route Call.error(401, "not signed in")
            val id = call.param("id")
            if (store.remove("lists") { it.str("id") == id && it.str("user_id") == user } == 0) return@route Call.error(404, "no list $id")
            store.remove("list_items") { it.str("list_id") == id }
            Call.json(buildJsonObject {})
        }
    }

    private fun entityRow(type: String, id: String): JsonObject? = when (type) {
        "E_POST" -> store.find("posts", id)
        "E_PRODUCT" -> store.find("products", id)
        else -> null
    }

    private fun touchList(id: String) {
        store.update("lists", id) { it.with("updated_at" to JsonPrimitive(java.time.Instant.now().toString())) }
    }

    private fun listItems(list: JsonObject) = store.where("list_items") { it.str("list_id") == list.str("id") }.reversed()

    private fun listJson(row: JsonObject): JsonObject = buildJsonObject {
        val items = listItems(row)
        put("id", row.str("id"))
        put("name", row.str("name"))
        put("public", row["public"] ?: JsonPrimitive(false))
        put("description", row.str("description"))
        put("created_at", row.str("created_at"))
        put("updated_at", row.str("updated_at"))
        put("count", items.size.toString())
        putJsonArray("preview_items") { items.take(4).forEach { add(savedItemJson(it)) } }
    }

    private fun savedItemJson(row: JsonObject): JsonObject = buildJsonObject {
        put("entity_type", row.str("entity_type"))
        put("entity_id", row.str("entity_id"))
        put("created_at", row.str("created_at"))
    }

    // endregion

    // region liked posts (likes), liked products (wishes) and wish lists (wish collections)

    /** The two clients' bases: the Retrofit one (ltk/v2) and the Ktor one (API_URL). */
    private val legacyBases = listOf(LTK_V2, V2)

    private fun wishes(s: StandIn) {
        for (base in legacyBases) {
            // likes of posts
            s.route("GET", null, "$base/likes") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val ids = call.qs("ltk_ids")
                val rows = store.where("likes") { it.str("user_id") == user.str("id") && (ids.isEmpty() || it.str("post_id") in ids) }.reversed()
                val (list, next) = page(rows, call.q("next") ?: call.q("cursor"), call.qInt("limit", 20))
                Call.json(JsonObject(withPosts(list.mapNotNull { store.find("posts", it.str("post_id")) }) + buildJsonObject {
                    putJsonArray("likes") { list.forEach { add(likeJson(it)) } }
                    putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull); put("total_results", rows.size) }
                }))
            }
            s.route("POST", null, "$base/likes") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val postId = call.jsonObject.str("ltk_id")
                if (store.find("posts", postId) == null) return@route Call.error(404, "no post $postId")
                val row = store.where("likes") { it.str("user_id") == user.str("id") && it.str("post_id") == postId }.firstOrNull()
                    ?: store.insert("likes", buildJsonObject { put("user_id", user.str("id")); put("post_id", postId); put("created_at", java.time.Instant.now().toString()) })
                Call.json(buildJsonObject { put("like", likeJson(row)) }, 201)
            }
            s.route("DELETE", null, "$base/likes/{postId}") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val postId = call.param("postId")
                val row = store.where("likes") { it.str("user_id") == user.str("id") && it.str("post_id") == postId }.firstOrNull()
                    ?: return@route Call.error(404, "post $postId is not liked")
                store.remove("likes") { it.str("id") == row.str("id") }
                Call.json(buildJsonObject { put("like", likeJson(row)) })
            }
            // wishes: the products the user saved (liked)
            s.route("GET", null, "$base/wishes") { call -> wishesAnswer(call) }
            s.route("POST", null, "$base/wishes") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val productId = call.jsonObject.str("ltk_product_id").ifEmpty { call.jsonObject.str("product_id") }
                val product = store.find("products", productId) ?: return@route Call.error(404, "no product $productId")
                Call.json(buildJsonObject { put("wish", wishJson(wish(user.str("id"), product))) }, 201)
            }
            // by the wish's id, or by its product's id
            s.route("DELETE", null, "$base/wishes/{id}") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val id = call.param("id")
                val row = store.where("wishes") { it.str("user_id") == user.str("id") && (it.str("id") == id || it.str("product_id") == id) }.firstOrNull()
                    ?: return@route Call.error(404, "no wish $id")
                store.remove("wishes") { it.str("id") == row.str("id") }
                store.remove("wish_collection_items") { it.str("wish_id") == row.str("id") }
                Call.json(buildJsonObject { put("wish", wishJson(row.with("removed" to JsonPrimitive(true)))) })
            }
            // wish lists
            s.route("GET", null, "$base/wish_collections") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val wishId = call.q("wish_id")
                val rows = (store.where("wish_collections") { it.str("user_id") == user.str("id") } + userLists(user.str("id"))).filter { c ->
                    wishId == null || collectionWishes(c).any { it.str("id") == wishId }
                }.sortedByDescending { it.str("updated_at") }
                val (list, next) = page(rows, call.q("cursor"), call.qInt("limit", 20))
                Call.json(buildJsonObject {
                    putJsonArray("wish_collections") { list.forEach { add(wishCollectionJson(it)) } }
                    putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull); put("total_results", rows.size) }
                })
            }
            s.route("POST", null, "$base/wish_collections") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val name = call.jsonObject.str("display_name").trim()
                if (name.isEmpty()) return@route Call.error(400, "a list needs a name")
                if (store.where("wish_collections") { it.str("user_id") == user.str("id") && it.str("display_name").equals(name, true) }.isNotEmpty()) {
                    return@route Call.error(409, "a list named $name exists")
                }
                val now = java.time.Instant.now().toString()
                val row = store.insert("wish_collections", buildJsonObject {
                    put("user_id", user.str("id")); put("display_name", name); put("created_at", now); put("updated_at", now)
                })
                Call.json(buildJsonObject { put("wish_collection", wishCollectionJson(row)) }, 201)
            }
            s.route("GET", null, "$base/wish_collections/{id}") { call ->
                val row = readableCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                Call.json(buildJsonObject { put("wish_collection", wishCollectionJson(row)) })
            }
            s.route("PATCH", null, "$base/wish_collections/{id}") { call ->
                val row = ownCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                val name = call.jsonObject.str("display_name").trim()
                if (name.isEmpty()) return@route Call.error(400, "a list needs a name")
                val changed = store.update("wish_collections", row.str("id")) {
                    it.with("display_name" to JsonPrimitive(name), "updated_at" to JsonPrimitive(java.time.Instant.now().toString()))
                }!!
                Call.json(buildJsonObject { put("wish_collection", wishCollectionJson(changed)) })
            }
            s.route("DELETE", null, "$base/wish_collections/{id}") { call ->
                val row = ownCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                store.remove("wish_collections") { it.str("id") == row.str("id") }
                store.remove("wish_collection_items") { it.str("collection_id") == row.str("id") }
                Call.json(buildJsonObject { put("deleted", row.str("id")) })
            }
            s.route("DELETE", null, "$base/wish_collections") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val ids = call.qs("ids")
                val gone = store.where("wish_collections") { it.str("id") in ids && it.str("user_id") == user.str("id") }.map { it.str("id") }
                if (call.q("delete_wishes") == "true") {
                    val wishIds = store.where("wish_collection_items") { it.str("collection_id") in gone }.map { it.str("wish_id") }
                    store.remove("wishes") { it.str("id") in wishIds }
                }
                store.remove("wish_collection_items") { it.str("collection_id") in gone }
                store.remove("wish_collections") { it.str("id") in gone }
                Call.json(buildJsonObject { putJsonArray("deleted") { gone.forEach { add(it) } } })
            }
            s.route("GET", null, "$base/wish_collections/{id}/wishes") { call ->
                val row = readableCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                wishesPage(collectionWishes(row), call.q("cursor"), call.qInt("limit", 20))
            }
            s.route("POST", null, "$base/wish_collections/{id}/wishes") { call ->
                val user = call.user ?: return@route Call.error(401, "not signed in")
                val row = ownCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                val wishIds = (call.jsonObject["wish_ids"] as? JsonArray).orEmpty().map { (it as JsonPrimitive).content }
                if (wishIds.isEmpty()) return@route Call.error(400, "no wish_ids")
                val mine = wishIds.mapNotNull { id -> store.find("wishes", id)?.takeIf { it.str("user_id") == user.str("id") } }
                if (mine.size != wishIds.size) return@route Call.error(404, "no wish ${wishIds.joinToString()}")
                val added = mine.map { w ->
                    store.where("wish_collection_items") { it.str("collection_id") == row.str("id") && it.str("wish_id") == w.str("id") }.firstOrNull()
                        ?: store.insert("wish_collection_items", buildJsonObject {
                            put("collection_id", row.str("id")); put("wish_id", w.str("id")); put("created_at", java.time.Instant.now().toString())
                        })
                }
                store.update("wish_collections", row.str("id")) { it.with("updated_at" to JsonPrimitive(java.time.Instant.now().toString())) }
                Call.json(buildJsonObject {
                    putJsonArray("wishes_collections") {
                        added.forEach { i -> add(buildJsonObject { put("id", i.str("id")); put("collection_id", i.str("collection_id")); put("wish_id", i.str("wish_id")); put("created_at", i.str("created_at")) }) }
                    }
                }, 201)
            }
            s.route("DELETE", null, "$base/wish_collections/{id}/wishes/{wishId}") { call ->
                val row = ownCollection(call) ?: return@route Call.error(404, "no list ${call.param("id")}")
                val n = store.remove("wish_collection_items") { it.str("collection_id") == row.str("id") && it.str("wish_id") == call.param("wishId") }
                if (n == 0) return@route Call.error(404, "wish ${call.param("wishId")} is not in list ${row.str("id")}")
                Call.json(buildJsonObject { put("deleted", call.param("wishId")) })
            }
        }
        // the v3 wishes: sortable, with price data side-loaded; a saved product's post (and its creator) the app reads from the v2 wishes
        s.route("GET", null, "/api/ltk/v3/wishes") { call -> wishesAnswer(call, v3 = true) }
    }

    private fun ownCollection(call: Call): JsonObject? =
        store.find("wish_collections", call.param("id"))?.takeIf { it.str("user_id") == call.user?.str("id") }

    /** A wish list to read: the user's own, or one of their lists in the lists service (changed there, through its own API). */
    private fun readableCollection(call: Call): JsonObject? =
        ownCollection(call) ?: userLists(call.user?.str("id")).firstOrNull { it.str("id") == call.param("id") }

    /** The lists service's lists of [userId] as wish lists (one store of lists: the app makes and fills lists there, and reads them here). */
    private fun userLists(userId: String?): List<JsonObject> =
        store.where("lists") { it.str("user_id") == userId }.map { it.with("display_name" to JsonPrimitive(it.str("name")), "from_lists" to JsonPrimitive(true)) }

    /** A wish list's wishes, newest first: its own items, or a lists-service list's product items (the item's id is the wish's, as the app's add answers it). */
    private fun collectionWishes(c: JsonObject): List<JsonObject> =
        if (c.str("from_lists") == "true") listItems(c).filter { it.str("entity_type") == "E_PRODUCT" }
            .map { it.with("product_id" to JsonPrimitive(it.str("entity_id"))) }
        else store.where("wish_collection_items") { it.str("collection_id") == c.str("id") }.reversed().mapNotNull { store.find("wishes", it.str("wish_id")) }

    /** The user's wishes, newest first (or oldest first when asked), by product ids, cursor-paged. */
    private fun wishesAnswer(call: Call, v3: Boolean = false): okhttp3.mockwebserver.MockResponse {
        val user = call.user ?: return Call.error(401, "not signed in")
        val products = call.qs("ltk_product_ids")
        val details = call.q("product_id")
        var rows = store.where("wishes") {
            it.str("user_id") == user.str("id") && (products.isEmpty() || it.str("product_id") in products) && (details == null || it.str("product_id") == details)
        }.sortedByDescending { it.str("created_at") }
        if (call.q("order") == "asc") rows = rows.reversed()
        return wishesPage(rows, call.q("cursor"), call.qInt("limit", 20), v3)
    }

    /**
     * Wishes with their products, the posts they were saved from, those posts' creators, and the products' details.
     * The [v3] answer names no post (its wishes and products have no ltk_id, and it side-loads no posts): the app then
     * looks the saved products' posts and creators up in the v2 wishes (FavoriteProductsViewModel.enrichContentIdsThenPublish).
     */
    private fun wishesPage(rows: List<JsonObject>, cursor: String?, limit: Int, v3: Boolean = false): okhttp3.mockwebserver.MockResponse {
        val (list, next) = page(rows, cursor, limit)
        val products = list.mapNotNull { store.find("products", it.str("product_id")) }.distinctBy { it.str("id") }
        val posts = list.mapNotNull { w -> store.find("posts", w.str("post_id")) ?: postOfProduct(w.str("product_id")) }.distinctBy { it.str("id") }
        fun postless(o: JsonObject) = if (v3) JsonObject(o - "ltk_id") else o
        return Call.json(JsonObject((if (v3) emptyMap() else withPosts(posts)) + buildJsonObject {
            putJsonArray("wishes") { list.forEach { add(postless(wishJson(it))) } }
            putJsonArray("products") { list.forEach { w -> store.find("products", w.str("product_id"))?.let { add(postless(productJson(it, w))) } } }
            putJsonArray("product_details") { products.forEach { add(productDetailsJson(it)) } }
            putJsonArray("price_histories") {
                products.forEach { p ->
                    add(buildJsonObject {
                        put("product_details_id", p.str("id")); put("currency", p.str("currency"))
                        p.str("price").toDoubleOrNull()?.let { put("current_price", it); put("previous_price", it) }
                    })
                }
            }
            putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull); put("cursor", next?.let { JsonPrimitive(it) } ?: JsonNull); put("total_results", rows.size) }
        }))
    }

    /** The wish of [userId] for [product] (made when there is none), from the newest post that tags it. */
    private fun wish(userId: String, product: JsonObject): JsonObject =
        store.where("wishes") { it.str("user_id") == userId && it.str("product_id") == product.str("id") }.firstOrNull()
            ?: java.time.Instant.now().toString().let { now ->
                store.insert("wishes", buildJsonObject {
                    put("user_id", userId); put("product_id", product.str("id"))
                    postOfProduct(product.str("id"))?.let { put("post_id", it.str("id")) }
                    put("created_at", now); put("updated_at", now)
                })
            }

    private fun postOfProduct(productId: String): JsonObject? =
        store.where("posts") { productId in it.strs("product_ids") }.maxByOrNull { it.str("date_published") }

    /** "posts" (also as "ltks"), "profiles" and "media_objects" of [posts], as the LTK lists read them. */
    private fun withPosts(posts: List<JsonObject>): JsonObject {
        val page = AuthRoutes.postsPage(posts, emptyList(), null, posts.size.coerceAtLeast(1))
        return buildJsonObject {
            page["posts"]?.let { put("posts", it); put("ltks", it) }
            page["profiles"]?.let { put("profiles", it) }
            page["media_objects"]?.let { put("media_objects", it) }
        }
    }

    private fun likeJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id")); put("ltk_id", row.str("post_id")); put("like_type", "like"); put("type", "like")
        put("date_liked", row.str("created_at"))
    }

    private fun wishJson(row: JsonObject): JsonObject = buildJsonObject {
        val product = store.find("products", row.str("product_id"))
        put("id", row.str("id"))
        row.str("post_id").takeIf { it.isNotEmpty() }?.let { put("ltk_id", it) }
        put("ltk_product_id", row.str("product_id"))
        put("product_id", row.str("product_id"))
        put("user_id", row.str("user_id"))
        product?.let {
            put("retailer_id", it.str("retailer_id")); put("currency", it.str("currency"))
            it.str("price").toDoubleOrNull()?.let { price -> put("current_price", price) }
        }
        put("created_at", row.str("created_at")); put("updated_at", row.str("updated_at").ifEmpty { row.str("created_at") })
        put("removed", row.str("removed") == "true")
    }

    /** A product as the LTK and wish lists read it (with the post it was wished from). */
    private fun productJson(row: JsonObject, wish: JsonObject?): JsonObject = buildJsonObject {
        put("id", row.str("id"))
        put("image_url", row.str("image_url"))
        put("hyperlink", row.str("hyperlink"))
        (wish?.str("post_id")?.takeIf { it.isNotEmpty() } ?: postOfProduct(row.str("id"))?.str("id"))?.let { put("ltk_id", it) }
        put("product_details_id", row.str("id"))
        put("retailer_id", row.str("retailer_id"))
        put("retailer_display_name", row.str("retailer_display_name"))
        put("name", row.str("name"))
    }

    private fun productDetailsJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id"))
        put("name", row.str("name"))
        put("advertiser_name", row.str("retailer_display_name"))
        row.str("price").toDoubleOrNull()?.let { put("price", it); put("current_price", it) }
        put("currency", row.str("currency"))
        put("retailer_id", row.str("retailer_id"))
        put("has_variants", row["variants"] is JsonArray)
        put("available", true)
        put("image_url", row.str("image_url"))
    }

    private fun wishCollectionJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id"))
        put("name", row.str("display_name"))
        put("display_name", row.str("display_name"))
        put("wishes_count", collectionWishes(row).size)
        put("shared_by_me", false)
        put("created_at", row.str("created_at"))
        put("updated_at", row.str("updated_at"))
    }

    // endregion

    // region the products the user went to a retailer for (recently shopped), kept per user

    private fun recentProducts(s: StandIn) {
        // newest first, each product once, with the products, the posts they were shopped from and their creators
        s.route("GET", null, "$LTK_V2/recent_products") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val rows = store.where("recent_products") { it.str("user_id") == user.str("id") }.reversed().take(call.qInt("limit", 20))
            Call.json(JsonObject(withPosts(rows.mapNotNull { store.find("posts", it.str("post_id")) }.distinctBy { it.str("id") }) + buildJsonObject {
                putJsonArray("recent_products") { rows.forEach { add(recentProductJson(it)) } }
                putJsonArray("products") { rows.forEach { r -> store.find("products", r.str("product_id"))?.let { add(productJson(it, r)) } } }
            }))
        }
        // a product shopped from a creator's post: it moves to the front of the user's list
        s.route("POST", null, "$LTK_V2/recent_products") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val productId = body.str("ltk_product_id")
            val profileId = body.str("profile_id")
            if (store.find("products", productId) == null) return@route Call.error(404, "no product $productId")
            if (store.find("profiles", profileId) == null) return@route Call.error(404, "no profile $profileId")
            store.remove("recent_products") { it.str("user_id") == user.str("id") && it.str("product_id") == productId }
            val row = store.insert("recent_products", buildJsonObject {
                put("user_id", user.str("id")); put("product_id", productId); put("profile_id", profileId)
                AuthRoutes.newestFirst(store.where("posts") { it.str("profile_id") == profileId && productId in it.strs("product_ids") })
                    .firstOrNull()?.let { put("post_id", it.str("id")) }
                put("created_at", java.time.Instant.now().toString())
            })
            Call.json(buildJsonObject { put("recent_product", recentProductJson(row)) }, 201)
        }
    }

    private fun recentProductJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id")); put("ltk_product_id", row.str("product_id")); put("profile_id", row.str("profile_id"))
        store.find("products", row.str("product_id"))?.let { put("rstyle_link", it.str("hyperlink")) }
        put("date_created", row.str("created_at"))
    }

    // endregion

    // region comments

    private const val COMMENTING = "/api/ltk/commenting/v1"

    private fun comments(s: StandIn) {
        s.route("GET", null, "$COMMENTING/posts/{postId}/comments") { call ->
            val all = store.where("comments") { it.str("post_id") == call.param("postId") }
            val depth = call.qInt("depth", 1)
            val top = all.filter { it.str("parent_comment_id").isEmpty() }
            val (list, next) = page(top, call.q("next"), call.qInt("limit", 20))
            val shown = list + if (depth > 0) all.filter { c -> list.any { it.str("id") == c.str("parent_comment_id") } } else emptyList()
            Call.json(buildJsonObject {
                putJsonArray("comments") { shown.forEach { add(commentJson(it)) } }
                putJsonArray("commenters") { shown.map { it.str("commenter_id") }.distinct().mapNotNull { store.find("users", it) }.forEach { add(commenterJson(it)) } }
                putJsonArray("comment_thread_count") {
                    list.forEach { c -> add(buildJsonObject { put("id", c.str("id")); put("reply_count", all.count { it.str("parent_comment_id") == c.str("id") }) }) }
                }
                putJsonObject("meta") { put("next", next?.let { JsonPrimitive(it) } ?: JsonNull) }
            })
        }
        s.route("POST", null, "$COMMENTING/comments") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val text = body.str("text").trim()
            val postId = body.str("post_id")
            if (text.isEmpty()) return@route Call.error(400, "a comment needs text")
            if (store.find("posts", postId) == null) return@route Call.error(404, "no post $postId")
            val row = store.insert("comments", buildJsonObject {
                put("post_id", postId)
                put("commenter_id", user.str("id"))
                put("comment", text)
                body.str("parent_id").takeIf { it.isNotEmpty() }?.let { put("parent_comment_id", it) }
                put("created_at", java.time.Instant.now().toString())
            })
            Call.json(buildJsonObject {
                putJsonArray("comments") { add(commentJson(row)) }
                putJsonArray("commenters") { add(commenterJson(user)) }
            }, 201)
        }
        s.route("DELETE", null, "$COMMENTING/posts/{postId}/comments/{commentId}") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val id = call.param("commentId")
            val n = store.remove("comments") { (it.str("id") == id && it.str("commenter_id") == user.str("id")) || it.str("parent_comment_id") == id }
            if (n == 0) return@route Call.error(404, "no comment $id of this user")
            Call.json(buildJsonObject { put("deletedCount", n); put("status", "deleted") })
        }
        // a report of a comment (or of a post or profile, by type)
        s.route("POST", null, "$COMMENTING/flags") { call ->
            val user = call.user ?: return@route Call.error(401, "not signed in")
            val body = call.jsonObject
            val id = body.str("comment_id")
            if (body.str("type").ifEmpty { "comment" } == "comment" && store.find("comments", id) == null) return@route Call.error(404, "no comment $id")
            val row = store.insert("flags", buildJsonObject {
                put("user_id", user.str("id"))
                put("comment_id", id)
                put("reason", body.str("reason"))
                put("type", body.str("type").ifEmpty { "comment" })
            })
            Call.json(buildJsonObject { put("id", row.str("id")); put("status", "received") }, 201)
        }
    }

    private fun commentJson(row: JsonObject): JsonObject = buildJsonObject {
        put("id", row.str("id"))
        put("post_id", row.str("post_id"))
        put("comment", row.str("comment"))
        put("commenter_id", row.str("commenter_id"))
        row.str("parent_comment_id").takeIf { it.isNotEmpty() }?.let { put("parent_comment_id", it) }
        put("created_at", row.str("created_at"))
        put("like_count", 0)
    }

    /** A user as the comment and liker lists show them (their username, else their name). */
    private fun commenterJson(user: JsonObject): JsonObject = buildJsonObject {
        put("id", user.str("id"))
        put("display_name", user.str("username").ifEmpty { user.str("first_name") })
        user.str("avatar_url").takeIf { it.isNotEmpty() }?.let { put("avatar_image", it) }
    }

    // endregion

    // region the creator shop's search (its hits and facets)

    /** A post's media type as the shop's search filters and counts it. */
    private fun mediaType(post: JsonObject) = if (post.str("video_url").isNotEmpty()) "video" else "picture"

    private fun shopFacets(s: StandIn) {
        // the creator's posts (caption) and their products (name) that hold the query, of the types asked, in the filters'
        // retailers and media types, one page at a time; a product is a product reference with its product and newest post
        s.route("POST", null, "/api/consumer_search/v1/creator-shop/profiles/{id}/search/ids") { call ->
            val body = call.jsonObject
            val query = body.str("search_query").trim().lowercase()
            val types = body.strs("types")
            val filters = (body["filter"] as? JsonArray).orEmpty().flatMap { (it as? JsonArray).orEmpty() }.map { it as JsonObject }
            fun chosen(field: String) = filters.filter { it.str("field") == field }.flatMap { it.strs("values") }
            val retailers = chosen("retailer_names")
            val media = chosen("media_type")
            val posts = AuthRoutes.newestFirst(store.where("posts") { it.str("profile_id") == call.param("id") })
            fun children(post: JsonObject) = post.strs("product_ids").map { id -> buildJsonObject { put("type", "product_reference"); put("id", id) } }
            fun hit(type: String, id: String, children: List<JsonObject>) = buildJsonObject {
                put("type", type); put("id", id); put("is_exact_match", false); put("children", JsonArray(children))
            }
            val postHits = if ("post" !in types) emptyList() else posts.filter { post ->
                (query.isEmpty() || query in post.str("caption").lowercase()) &&
                    (media.isEmpty() || mediaType(post) in media) &&
                    (retailers.isEmpty() || post.strs("product_ids").any { store.find("products", it)?.str("retailer_display_name") in retailers })
            }.map { hit("post", it.str("id"), children(it)) }
            val productType = if ("product_reference" in types) "product_reference" else "product".takeIf { it in types }
            val productHits = if (productType == null) emptyList() else posts.flatMap { it.strs("product_ids") }.distinct()
                .mapNotNull { store.find("products", it) }
                .filter { (query.isEmpty() || query in it.str("name").lowercase()) && (retailers.isEmpty() || it.str("retailer_display_name") in retailers) }
                .map { product ->
                    val post = posts.first { product.str("id") in it.strs("product_ids") }
                    hit(productType, product.str("id"), listOf(
                        buildJsonObject { put("type", "product"); put("id", product.str("id")) },
                        buildJsonObject { put("type", "post"); put("id", post.str("id")) },
                    ))
                }
            val hits = postHits + productHits
            val size = body.str("page_size").toIntOrNull() ?: 20
            val pageNo = (body.str("current_page").toIntOrNull() ?: 1).coerceAtLeast(1)
            val (items, next) = page(hits, ((pageNo - 1) * size).toString(), size)
            Call.json(buildJsonObject { put("items", JsonArray(items)); put("total", hits.size); put("complete", next == null) })
        }
        // the facet fields asked for, counted over the creator's posts (index post) or their posts' products (index product)
        s.route("POST", null, "/api/consumer_search/v1/creator-shop/profiles/{id}/search/facets") { call ->
            val body = call.jsonObject
            val query = body.str("query").lowercase()
            val posts = store.where("posts") { it.str("profile_id") == call.param("id") }
            val products = posts.flatMap { it.strs("product_ids") }.distinct().mapNotNull { store.find("products", it) }
                .filter { query.isEmpty() || query in it.str("name").lowercase() }
            val indexes = body.strs("indexes")
            Call.json(buildJsonObject {
                putJsonArray("facets") {
                    body.strs("facet_fields").forEach { field ->
                        val values = when {
                            "product" in indexes && field == "retailer_names" -> products.map { it.str("retailer_display_name") }
                            "post" in indexes && field == "media_type" -> posts.filter { query.isEmpty() || query in it.str("caption").lowercase() }
                                .map { mediaType(it) }
                            else -> emptyList()
                        }
                        add(buildJsonObject {
                            put("field", field)
                            putJsonArray("values") {
                                values.filter { it.isNotEmpty() }.groupingBy { it }.eachCount().forEach { (value, n) ->
                                    add(buildJsonObject { put("value", value); put("occurrences", n) })
                                }
                            }
                        })
                    }
                }
            })
        }
    }

    // endregion

}
