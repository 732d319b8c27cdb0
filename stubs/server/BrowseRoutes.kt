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
            Call.json(postsPage(rows, call.q("next"), call.qInt("limit", 20)))
        }
        // the posts API: by ids, by creators, by hashtag; or one post by id
        s.route("GET", SHOP, "/api/shop/v3/posts") { call -> Call.json(postsQuery(call, null)) }
        s.route("GET", SHOP, "/api/shop/v3/posts/{id}") { call ->
            val post = store.find("posts", call.param("id")) ?: return@route Call.error(404, "no post ${call.param("id")}")
            Call.json(postsQuery(call, post))
        }
    }

    // region posts, as the app's PostsV3Response / UserActivitiesVM read them

    /** Posts newest first. */
    private fun newestFirst(rows: List<JsonObject>) = rows.sortedByDescending { it.str("date_published") }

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
        if (one != null) return postsPage(listOf(one), null, 1)
        val ids = call.qs("ids")
        val profiles = call.qs("profiles")
        val hashtags = call.qs("hashtags")
        var rows = store.all("posts")
        if (ids.isNotEmpty()) rows = ids.mapNotNull { id -> rows.firstOrNull { it.str("id") == id } }
        else rows = newestFirst(rows)
        if (profiles.isNotEmpty()) rows = rows.filter { it.str("profile_id") in profiles }
        if (hashtags.isNotEmpty()) rows = rows.filter { p -> hashtags.any { h -> postsWithTag(h).any { it.str("id") == p.str("id") } } }
        return postsPage(rows, call.q("next"), call.qInt("limit", rows.size.coerceAtLeast(1)))
    }

    /**
     * One page of [all] posts in the side-loaded layout the app reads: posts with the ids of their
     * products, media and cover photos, and flat lists in the same order (each product's image
     * before the post's own media, one product reference per product), the creators, comment
     * counts, and meta.next (the cursor of the next page, null at the end).
     */
    fun postsPage(all: List<JsonObject>, cursor: String?, limit: Int): JsonObject {
        val (rows, next) = page(all, cursor?.takeIf { it.isNotBlank() }, limit)
        val products = mutableListOf<JsonObject>()
        val references = mutableListOf<JsonObject>()
        val details = mutableListOf<JsonObject>()
        val media = mutableListOf<JsonObject>()
        val covers = mutableListOf<JsonObject>()
        val posts = rows.map { post ->
            val id = post.str("id")
            val productRows = post.strs("product_ids").mapNotNull { store.find("products", it) }
            productRows.forEachIndexed { i, product ->
                products += postProduct(id, product, i)
                references += buildJsonObject { put("id", "ref-${product.str("id")}"); put("product_detail_id", product.str("id")) }
                if (details.none { it.str("id") == product.str("id") }) details += productDetail(product)
                media += picture("pm-${product.str("id")}", product.str("image_url"), 600, 600)
            }
            val ownMedia = buildList {
                if (isVideo(post)) add(buildJsonObject {
                    put("id", "mv-$id"); put("type", "video"); put("state", "processed")
                    put("media_cdn_url", post.str("video_url"))
                    put("type_properties", buildJsonObject {
                        put("mime_type", "video/mp4"); put("width", post.int("hero_image_width")); put("height", post.int("hero_image_height"))
                        put("duration_milliseconds", 15000)
                    })
                })
                add(picture("mp-$id", post.str("hero_image"), post.int("hero_image_width"), post.int("hero_image_height")))
            }
            media += ownMedia
            covers += buildJsonObject {
                put("id", "cp-$id"); put("media_cdn_url", post.str("hero_image")); put("state", "processed")
            }
            buildJsonObject {
                put("id", id)
                put("profile_id", post.str("profile_id"))
                put("caption", post.str("caption"))
                put("hero_image", post.str("hero_image"))
                put("hero_image_width", post.int("hero_image_width"))
                put("hero_image_height", post.int("hero_image_height"))
                put("published_at", post.str("date_published"))
                put("date_published", post.str("date_published"))
                put("created_at", post.str("date_published"))
                put("state", "published")
                put("type", if (isVideo(post)) "video" else "ltk")
                put("share_url", "https://www.shopltk.com/explore/${profileName(post.str("profile_id"))}/posts/$id")
                put("tags", JsonArray(post.strs("hashtags").map { JsonPrimitive(it) }))
                put("post_product_count", productRows.size)
                put("post_product_ids", JsonArray(productRows.map { JsonPrimitive(postProductId(id, it)) }))
                put("media_object_ids", JsonArray(ownMedia.map { it["id"]!! }))
                put("cover_photo_ids", buildJsonArray { add(JsonPrimitive("cp-$id")) })
                put("mention_ids", JsonArray(emptyList()))
            }
        }
        val profileIds = rows.map { it.str("profile_id") }.distinct()
        return buildJsonObject {
            put("activities", JsonArray(rows.map { post ->
                buildJsonObject {
                    put("id", "act-${post.str("id")}"); put("post_id", post.str("id"))
                    put("profile_id", post.str("profile_id")); put("published_at", post.str("date_published"))
                }
            }))
            put("posts", JsonArray(posts))
            put("products", JsonArray(products))
            put("post_products", JsonArray(products))
            put("product_references", JsonArray(references))
            put("product_details", JsonArray(details))
            put("media_objects", JsonArray(media))
            put("cover_photos", JsonArray(covers))
            put("profiles", JsonArray(profileIds.mapNotNull { store.find("profiles", it) }.map { profileJson(it) }))
            put("mentions", JsonArray(emptyList()))
            put("comment_counts", JsonArray(rows.map { post ->
                buildJsonObject {
                    put("post_id", post.str("id"))
                    put("comment_count", store.where("comments") { it.str("post_id") == post.str("id") }.size)
                }
            }))
            put("meta", buildJsonObject {
                put("next", next); put("limit", limit); put("num_results", rows.size); put("total_results", all.size)
            })
        }
    }

    private fun postProductId(postId: String, product: JsonObject) = "$postId-${product.str("id")}"

    /** A product as tagged in post [postId] (ProductV3): its link, retailer, image and details id. */
    private fun postProduct(postId: String, product: JsonObject, position: Int) = buildJsonObject {
        put("id", postProductId(postId, product))
        put("post_id", postId)
        put("position", position)
        put("match_type", "exact")
        put("product_reference_id", "ref-${product.str("id")}")
        put("product_details_id", product.str("id"))
        put("link_url", product.str("hyperlink"))
        put("hyperlink", product.str("hyperlink"))
        put("retailer_id", product.str("retailer_id"))
        put("retailer_display_name", product.str("retailer_display_name"))
        put("media_object_ids", buildJsonArray { add(JsonPrimitive("pm-${product.str("id")}")) })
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
    }

    private fun picture(id: String, url: String, width: Int, height: Int) = buildJsonObject {
        put("id", id); put("type", "picture"); put("state", "processed"); put("media_cdn_url", url)
        put("type_properties", buildJsonObject { put("mime_type", "image/png"); put("width", width); put("height", height) })
    }

    /** A creator profile (Profile). */
    fun profileJson(p: JsonObject) = buildJsonObject {
        put("id", p.str("id"))
        put("display_name", p.str("display_name"))
        put("full_name", p.str("full_name"))
        put("bio", p.str("bio"))
        put("avatar_url", p.str("avatar_url"))
        put("bg_image_url", p.str("bg_image_url"))
        put("rs_account_id", p.str("account_id").toIntOrNull())
        put("searchable", true)
    }

    private fun profileName(id: String) = store.find("profiles", id)?.str("display_name").orEmpty()

    private fun JsonObject.int(name: String): Int = (this[name] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0

    // endregion
}
