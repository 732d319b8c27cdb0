package com.cyrorio.liketoknowit.utilities.images

import android.net.UrlQuerySanitizer
import android.text.TextUtils

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.app.KotlinExtensions.toHttps
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import java.net.URI
import java.util.HashMap

import kotlin.math.roundToInt

import timber.log.Timber

/**
 * Builds sized image URLs. Known S3 bucket hosts are rewritten to their imgix equivalents
 * before the sizing query parameters (`q`, `w`, `h`, `fm`) are appended.
 */
object NetworkImageHelper {

    /**
     * Keys are compared against URI host, so an entry containing a path such as
     * "s3.amazonaws.com/mswidg" never matches there.
     */
    private val sUrls: MutableMap<String, String> = HashMap()

    init {
        sUrls["liketoknowit.s3.amazonaws.com"] = "com-cyrorio-ltk-prod.imgix.net"
        sUrls["s3.amazonaws.com/mswidg"] = "com-cyrorio-mswidg.imgix.net"
        sUrls["liketoknowit-qa.s3.amazonaws.com"] = "com-cyrorio-ltk-qa.imgix.net"
        sUrls["somehowitworks.s3.amazonaws.com"] = "com-cyrorio-somehowitworks.imgix.net"
    }

    /**
     * Returns an imgix-rewritten, sized URL for [url] at the given [width]. Does not mutate the
     * caller's state — useful for callers that want the URL string itself.
     */
    fun getSizedImageUrl(url: String, width: Int): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        // Zero width returns the URL unsized and unrewritten, unlike
        // getSizedImageWithFixedScaleURL, which returns "" for zero.
        if (width == 0) {
            return url
        }
        // With low-data on, e.g. width 1000 on a slow network gives q=55 and w=600.
        val (quality, targetWidth) = lowDataAdjust(
            fastQ = 85,
            slowQ = 55,
            moderateQ = 70,
            originalW = width,
            slowWFactor = 0.6,
            moderateWFactor = 0.8,
        )

        val newUrl = rewriteUrl(url)
        val sb = StringBuilder(newUrl)
            .append(getSizingQuerySeparator(newUrl))
            .append("q=").append(quality)
            .append("&w=").append(targetWidth)
            .append("&fm=pjpg")
        // The scheme is forced to HTTPS after sizing, so imgix rewrites of http S3 URLs also end
        // up secure.
        return sb.toString().toHttps()
    }

    /**
     * Returns an imgix-rewritten, sized URL for [url] at the given [width] and fixed [height].
     * Does not mutate the caller's state.
     */
    fun getThumbnailUrl(url: String, width: Int, height: Int): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        val (quality, targetWidth) = lowDataAdjust(
            fastQ = 35,
            slowQ = 25,
            moderateQ = 30,
            originalW = width,
            slowWFactor = 0.5,
            moderateWFactor = 0.75,
        )
        // The separator is chosen from the rewritten URL, since its query string decides between
        // "?" and "&".
        val sb = StringBuilder(rewriteUrl(url))
            .append(getSizingQuerySeparator(rewriteUrl(url)))
            .append("q=").append(quality)
            .append("&fm=pjpg")
            .append("&w=").append(targetWidth)
            .append("&h=").append(height)
            .append("&fit=max")
        return sb.toString().toHttps()
    }

    private fun getSizingQuerySeparator(url: String): String {
        // Only the presence of '?' is checked; a URL already holding a query gets "&".
        return if (url.contains('?')) "&" else "?"
    }

    private fun rewriteUrl(url: String): String {
        try {
            // A malformed URL throws here and is logged, and the original string is returned
            // unchanged; a null host simply misses the map.
            val host = URI(url).host
            if (sUrls.containsKey(host)) {
                // Every occurrence of the host text in the URL is replaced, not only the authority
                // part.
                return url.replace(host, sUrls[host] ?: host)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return url
    }

    /**
     * Returns a sized URL at the given [width], and at a fixed [height] when it is positive.
     * Returns an empty string for an empty [url] or a zero [width].
     * Does not mutate the caller's state.
     */
    fun getSizedImageWithFixedScaleURL(url: String, width: Int, height: Int = -1): String {
        if (TextUtils.isEmpty(url) || width == 0) {
            return ""
        }

        val (quality, targetWidth) = lowDataAdjust(
            fastQ = 75,
            slowQ = 50,
            moderateQ = 65,
            originalW = width,
            slowWFactor = 0.6,
            moderateWFactor = 0.8,
        )

        val sb = StringBuilder(rewriteUrl(url))
        sb.append(getSizingQuerySeparator(rewriteUrl(url)))
        sb.append("q=")
        sb.append(quality)
        sb.append("&fm=pjpg&w=")
        sb.append(targetWidth)
        // Height is added with fit=max only when positive; the default -1 yields a width-only URL.
        if (height > 0) {
            sb.append("&h=")
            sb.append(height)
            sb.append("&fit=max")
        }
        return sb.toString().toHttps()
    }

    fun unsizeSizedImageWithFixedScaleURL(url: String): String {
        // Only URLs sized with a numeric q in this exact order are stripped; other parameter
        // orders are returned as-is. idx must be above 0, so a match at index 0 is kept.
        val sizingQuery = Regex("\\?q=\\d+&fm=pjpg&w=")
        val idx = sizingQuery.find(url)?.range?.first ?: -1
        return if (idx > 0) url.substring(0, idx) else url
    }

    /**
     * Product helper for replay-style product URLs:
     * - adds quality + resize parameters
     * - preserves product id
     * - enforces HTTPS
     */
    fun getProductImageUrl(productImageUrl: String, width: Int): String {
        return buildProductImageUrl(
            productImageUrl = productImageUrl,
            width = width,
            fastQ = 75,
            slowQ = 50,
            moderateQ = 65,
            slowWFactor = 0.6,
            moderateWFactor = 0.8,
        )
    }

    /**
     * Product thumbnail helper with lower quality defaults than full product imagery.
     */
    fun getProductThumbnailImageUrl(productImageUrl: String, width: Int): String {
        return buildProductImageUrl(
            productImageUrl = productImageUrl,
            width = width,
            fastQ = 35,
            slowQ = 25,
            moderateQ = 30,
            slowWFactor = 0.5,
            moderateWFactor = 0.75,
        )
    }

    private fun buildProductImageUrl(
        productImageUrl: String,
        width: Int,
        fastQ: Int,
        slowQ: Int,
        moderateQ: Int,
        slowWFactor: Double,
        moderateWFactor: Double,
    ): String {
        if (productImageUrl.isEmpty()) return ""
        val replayBaseUrl = "cyrorio.com/img"
        // Only replay-style URLs are rebuilt; others keep their query and are just forced to
        // HTTPS.
        val newUrl = if (productImageUrl.contains(replayBaseUrl)) {
            val (quality, targetWidth) = lowDataAdjust(
                fastQ = fastQ,
                slowQ = slowQ,
                moderateQ = moderateQ,
                originalW = width,
                slowWFactor = slowWFactor,
                moderateWFactor = moderateWFactor,
            )
            val productId = UrlQuerySanitizer(productImageUrl).getValue("p")
            val host = URI.create(productImageUrl).host
            "https://$host/img?v=2.14&p=$productId&fm=pjpg&q=$quality&width=$targetWidth&fit=max"
        } else {
            productImageUrl
        }
        return newUrl.toHttps()
    }

    /**
     * Sizes the URL returned by [get] to [side] unless it already carries sizing parameters,
     * passing the sized URL to [set]. Returns null when [get] does not return a String.
     */
    fun setSizedImageUrl(
        get: () -> Any?,
        set: (String) -> Unit,
        side: Dp,
        density: Density,
    ): String? {
        val current = get() as? String ?: return null
        // Any substring such as "w=" counts as already sized, including parameters that only end
        // in those letters.
        if (!current.contains("width=") &&
            !current.contains("w=") &&
            !current.contains("height=") &&
            !current.contains("h=")
        ) {
            // Dp is converted to pixels and truncated toward zero; a side under one pixel gives
            // width 0 and so an empty string is passed to set.
            val sized = getSizedImageWithFixedScaleURL(current, with(density) { side.toPx() }.toInt())
            set(sized)
            return sized
        }
        return current
    }

    /**
     * Internal low-data adjuster. `FAST` keeps the given defaults, `SLOW` and `MODERATE`
     * use their own quality and scale the width by their factor. When the low-data images
     * flag is off the helper short-circuits and returns the original values.
     */
    private fun lowDataAdjust(
        fastQ: Int,
        slowQ: Int,
        moderateQ: Int,
        originalW: Int,
        slowWFactor: Double,
        moderateWFactor: Double,
    ): Pair<Int, Int> {
        val flagOn: Boolean = IsFeatureFlag.lowDataImages()
        if (!flagOn) {
            return fastQ to originalW
        }
        // SLOW and MODERATE scale the width, rounding and then floor at 1; e.g. 300 at factor 0.75
        // gives 225.
        return when (CoilNetworkOptimizer.networkSpeed.value) {
            CoilNetworkOptimizer.NetworkSpeed.FAST -> fastQ to originalW
            CoilNetworkOptimizer.NetworkSpeed.SLOW ->
                slowQ to (originalW * slowWFactor).roundToInt().coerceAtLeast(1)
            CoilNetworkOptimizer.NetworkSpeed.MODERATE ->
                moderateQ to (originalW * moderateWFactor).roundToInt().coerceAtLeast(1)
        }
    }

    /**
     * Returns the singleton itself.
     */
    fun get() = NetworkImageHelper
}
