/*
 * Stand-in (not the real service): the server stand-in's handlers for the shopper's browsing: feed, discover, watch, search, post viewer, product card, brands, gift guides, interests, deals.
 * Answers are computed from StandIn.store and from what the app sent.
 */
package server

import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

object BrowseRoutes {
    fun register(s: StandIn) {
        registerFingerprint(s)
    }

    // region the screenshot search (job 35)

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
