/*
 * Shows a strip of promotional banner cards: nothing when the list is empty, one fixed card for a
 * single item, or a peeking pager that advances itself for two or more. Each card works out its
 * colors, text styling and image layout from the optional fields of its SalesBannerUiModel. Each
 * card also resolves a tap destination. A tap calls logClick on the item and then posts a
 * UrlRouter carrying that destination to MainBus.sBus. The destination is the item's url, then the
 * first non-blank extras entry, then a keyword match on the card's text, then a fixed discover
 * link.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus
import kotlinx.coroutines.delay

/**
 * Also used as the first wait, so the pager sits on page 0 for the full interval before its first
 * move.
 */
private const val AUTO_SCROLL_INTERVAL_MS = 10_000L
/**
 * Width divided by height, so a card 330dp wide is laid out 140dp tall.
 */
private const val BANNER_ASPECT_RATIO = 2.357143f
private const val BRAND_PROFILE_DEEPLINK_PREFIX = "ltk://brand-posts?brand="
private const val GEN_CHAT_FALLBACK_URL = "ltk://chatbot?startNewConversation=true"
private const val DISCOVER_FALLBACK_URL = "https://www.shopltk.com/featured/home"

/**
 * Used as the single banner's side padding, the pager's content padding and the gap between pages.
 */
private val BANNER_MARGIN = 10.dp
/**
 * Taken off each pager page's width so part of the next page shows.
 */
private val BANNER_PEEK = 30.dp

/**
 * A linked map keeps insertion order, so when the text contains several keywords the first entry
 * listed wins.
 */
private val BRAND_SLUG_BY_KEYWORD = linkedMapOf(
    "sephora" to "sephora",
)

@Composable
fun SalesBannerCarousel(
    bannerItems: List<SalesBannerUiModel>,
    modifier: Modifier = Modifier,
) {
    // An empty list emits no layout at all, including the tracked column and its spacers.
    if (bannerItems.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .UiTracking(
                testTag = "sales_banner_carousel",
                trackingAttrs = mapOf("type" to "Carousel", "screenId" to "FollowingScreen"),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(12.dp))
        // A single item skips the pager, so it has no auto-scroll and cannot be swiped.
        if (bannerItems.size == 1) {
            SingleBrazeBanner(bannerItem = bannerItems.first())
        } else {
            BrazeBannerPager(items = bannerItems)
        }
        Spacer(Modifier.height(12.dp))
    }
}

@Composable
private fun SingleBrazeBanner(bannerItem: SalesBannerUiModel) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BANNER_MARGIN)
            .clip(RoundedCornerShape(6.dp))
            .aspectRatio(BANNER_ASPECT_RATIO),
        contentAlignment = Alignment.TopStart,
    ) {
        BrazeSalesBannerCard(bannerItem = bannerItem)
    }
}

@Composable
private fun BrazeBannerPager(items: List<SalesBannerUiModel>) {
    val pagerState = rememberPagerState(initialPage = 0) { items.size }

    // Keyed on the pager state, so the loop starts once per pager and is cancelled when the pager
    // leaves composition.
    LaunchedEffect(pagerState) {
        delay(AUTO_SCROLL_INTERVAL_MS)
        while (true) {
            // The modulo wraps the last page back to the first: with 3 items, page 2 leads to page
            // 0.
            val nextPage = (pagerState.currentPage + 1) % items.size
            pagerState.animateScrollToPage(nextPage)
            delay(AUTO_SCROLL_INTERVAL_MS)
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("sales_banner_pager"),
        contentPadding = PaddingValues(horizontal = BANNER_MARGIN),
        pageSize = PeekPageSize,
        pageSpacing = BANNER_MARGIN,
    ) { page ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .aspectRatio(BANNER_ASPECT_RATIO),
            contentAlignment = Alignment.TopStart,
        ) {
            BrazeSalesBannerCard(bannerItem = items[page])
        }
    }
}

@Composable
private fun BrazeSalesBannerCard(bannerItem: SalesBannerUiModel) {
    // A missing style counts as light, and only a case-insensitive "dark" switches to dark
    // styling.
    val style = bannerItem.style ?: "light"
    val buttonText = bannerItem.buttonText ?: "Shop Now"
    val parsedCardColor = bannerItem.cardColor?.let { parseHexColor(it) }
    val isDarkStyle = style.equals("dark", ignoreCase = true)
    // A parsed card color takes priority over the style default, but the text color below still
    // follows only the style. A light-text dark style on a pale custom color can therefore lose
    // contrast.
    val bgColor = parsedCardColor ?: if (isDarkStyle) TextColors.stronger else Color.White
    val textColor = if (isDarkStyle) Color.White else TextColors.stronger
    val title = bannerItem.title
    val description = bannerItem.description
    val imageUrl = bannerItem.imageUrl
    // Worked out on each recomposition from the item and the button text with its default applied.
    val deepLink = resolveTapDestination(bannerItem, buttonText)

    val hasText = title != null || description != null
    val hasImage = imageUrl != null

    // Banners with only an image are shown as the full-width image.
    val isImageOnly = !hasText && hasImage

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .clickable {
                // The click is logged before the route is posted, so it is recorded whatever the
                // destination does.
                bannerItem.logClick()
                MainBus.sBus.post(UrlRouter(deepLink))
            },
        contentAlignment = Alignment.TopStart,
    ) {
        if (isImageOnly) {
            val context = LocalContext.current
            val request = ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(true)
                .build()
            AsyncImage(
                model = request,
                contentDescription = if (buttonText.isNotBlank()) buttonText else "Sales banner",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
            // Ends the Box content early so the text row below is not drawn over the full image.
            return@Box
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(12.dp),
                verticalArrangement = Arrangement.SpaceEvenly,
            ) {
                if (title != null) {
                    Text(
                        text = title,
                        color = textColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                if (description != null) {
                    Text(
                        text = description,
                        color = if (title != null) textColor.copy(alpha = 0.8f) else textColor,
                        fontSize = if (title == null) 22.sp else 12.sp,
                        fontWeight = if (title == null) FontWeight.Bold else FontWeight.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                // The button swaps the card's colors: it fills with the text color and writes its
                // label in the background color.
                Box(
                    modifier = Modifier
                        .background(textColor, RoundedCornerShape(4.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = "$buttonText ›",
                        color = bgColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // The image is cropped to fill a fixed 120dp column at the card's end, while the text
            // column takes the remaining width.
            if (hasImage) {
                val context = LocalContext.current
                val request = ImageRequest.Builder(context)
                    .data(imageUrl)
                    .crossfade(true)
                    .build()
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = Modifier
                        .width(120.dp)
                        .fillMaxHeight(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * An explicit url wins. After that, the extras keys are checked in the listed order, and blank
 * values are treated as absent.
 */
private fun resolveDeepLink(item: SalesBannerUiModel): String? {
    item.url?.takeIf { it.isNotBlank() }?.let { return it }
    val keys = listOf("url", "deeplink", "deep_link", "action_url", "link", "destination")
    for (key in keys) {
        val value = item.extras[key]
        if (!value.isNullOrBlank()) return value
    }
    return null
}

private fun resolveTapDestination(item: SalesBannerUiModel, buttonText: String): String {
    resolveDeepLink(item)?.let { return it }
    // The title, description and non-blank button text are joined and lowercased. For example,
    // "Sephora Sale" with "Shop Now" gives "sephora sale shop now", which matches the sephora
    // keyword.
    val textCorpus = listOfNotNull(item.title, item.description, buttonText.takeIf { it.isNotBlank() })
        .joinToString(" ")
        .lowercase()
    // Checked before the brand keywords, so chat wording wins even if a brand is also named.
    if (textCorpus.contains("chat with ltk ai")) {
        return GEN_CHAT_FALLBACK_URL
    }
    for ((keyword, slug) in BRAND_SLUG_BY_KEYWORD) {
        if (textCorpus.contains(keyword)) {
            return BRAND_PROFILE_DEEPLINK_PREFIX + slug
        }
    }
    // Used when there is no link and no keyword matches.
    return DISCOVER_FALLBACK_URL
}

// Each page leaves room for the margin plus a peek of the next page.
private val PeekPageSize = object : PageSize {
    override fun Density.calculateMainAxisPageSize(availableSpace: Int, pageSpacing: Int): Int {
        // Peek and margin are converted to pixels at the current density. At density 2, 30dp +
        // 10dp is 80px, so 700px of space gives 620px pages. The pageSpacing argument is not used
        // here.
        val horizontalMarginsPx = (BANNER_PEEK + BANNER_MARGIN).roundToPx()
        return availableSpace - horizontalMarginsPx
    }
}

private fun parseHexColor(hex: String): Color? {
    return try {
        // Accepts RRGGBB, which is given full opacity by prefixing FF, or AARRGGBB. A leading # is
        // optional, so "#1A2B3C" becomes FF1A2B3C.
        val clean = hex.removePrefix("#")
        val argb = when (clean.length) {
            6 -> "FF$clean".toLong(16)
            8 -> clean.toLong(16)
            else -> return null
        }
        Color(argb)
    } catch (e: Exception) {
        null
    }
}
