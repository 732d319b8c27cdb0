/*
 * Rewrites bare rstyle.me and on.ltk.com / on.qa.ltk.com short URLs in a caption into
 * "[title](url)" links, where the title is the target page's HTML <title>. Each link family gets
 * its own pass: it collects the URLs already written as Markdown links, then walks the bare
 * matches from last to first. For each URL not already linked, it fetches the page, escapes the
 * title and splices the link in. A failed or blank fetch uses a localized fallback title instead.
 * The fetch client is one object-wide instance shared by every call.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Normalizes community chat composer text before it is published.
 * Bare rstyle / on.ltk short links are turned into Markdown-style links titled with the fetched
 * page title, falling back to a generic retailer title.
 */
object CommunityChatCaptionFormatter {

    /**
     * Stops at whitespace, ')' or ']', so a URL inside "(...)" matches without its closing
     * parenthesis and equals the URL captured by rStyleMarkdown.
     */
    private val rStyleBare = Regex(
        """https?:\/\/(?:[a-zA-Z0-9.-]+\.)?rstyle\.me[^\s\)\]]*"""
    )
    private val rStyleMarkdown = Regex(
        """\[.*?\]\((https?:\/\/(?:[a-zA-Z0-9.-]+\.)?rstyle\.me[^\s]*)\)"""
    )
    private val onLtkBare = Regex(
        """https?:\/\/(?:[a-zA-Z0-9.-]+\.)?(?:on\.ltk\.com|on\.qa\.ltk\.com)\/\+[^\s\)\]]*"""
    )
    private val onLtkMarkdown = Regex(
        """\[.*?\]\((https?:\/\/(?:[a-zA-Z0-9.-]+\.)?(?:on\.ltk\.com|on\.qa\.ltk\.com)\/\+[^\s]*)\)"""
    )
    private val onLtkShortWholeUrl = Regex(
        """https?:\/\/(?:[a-zA-Z0-9-]+\.)?(?:on\.ltk\.com|on\.qa\.ltk\.com)\/\+([^?\"\s]+)"""
    )

    /**
     * Lazy and DOT_MATCHES_ALL, so only the first title is taken, even when it spans lines.
     */
    private val htmlTitle = Regex("<title>(.*?)</title>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))

    private val fetchClient: OkHttpClient = OkHttpClient.Builder()
        .apply { FS.okhttp_addInterceptors(this) }
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .callTimeout(5, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /** Apply processing for standalone URLs to be published; skip URLs that are already [label](url). */
    suspend fun formatForPublish(trimmedCaption: String): String {
        // Empty input returns before any network work.
        if (trimmedCaption.isEmpty()) return trimmedCaption
        var t = formatRStyleLinks(trimmedCaption)
        t = formatOnLtkShortLinks(t)
        return t
    }

    private suspend fun formatRStyleLinks(text: String): String {
        var current = text
        // Skipping is by URL string, so a bare copy of a URL that is also linked elsewhere in the
        // text is left unchanged.
        val existing = rStyleMarkdown.findAll(current)
            .mapNotNull { it.groups[1]?.value?.trim() }
            .toSet()
        // Replace from the end so earlier match ranges stay valid.
        val matches = rStyleBare.findAll(current).toList().asReversed()
        for (m in matches) {
            val urlString = m.value.trim()
            if (urlString in existing) continue
            val fetched = fetchWebpageTitleBestEffort(urlString)
            // A null, blank or whitespace-only title falls back to the localized string.
            val displayTitle = fetched?.trim()?.takeIf { it.isNotEmpty() } ?: retailerFallbackTitle()
            val safeTitle = escapeMarkdownLinkText(displayTitle)
            val formatted = "[$safeTitle]($urlString)"
            // Each replacement only changes text at or after m.range; earlier ranges in the
            // reversed list stay correct.
            current = current.replaceRange(m.range, formatted)
        }
        return current
    }

    private suspend fun formatOnLtkShortLinks(text: String): String {
        var current = text
        val existing = onLtkMarkdown.findAll(current)
            .mapNotNull { it.groups[1]?.value?.trim() }
            .toSet()
        // Replace from the end so earlier match ranges stay valid.
        val matches = onLtkBare.findAll(current).toList().asReversed()
        for (m in matches) {
            val urlString = m.value.trim()
            if (urlString in existing) continue
            // Skips hosts matched by onLtkBare with nothing after "/+".
            if (!isOnLtkShortLink(urlString)) continue
            val fetched = fetchWebpageTitleBestEffort(urlString)
            val displayTitle = fetched?.trim()?.takeIf { it.isNotEmpty() } ?: retailerFallbackTitle()
            val safeTitle = escapeMarkdownLinkText(displayTitle)
            val formatted = "[$safeTitle]($urlString)"
            current = current.replaceRange(m.range, formatted)
        }
        return current
    }

    private fun isOnLtkShortLink(urlString: String): Boolean =
        onLtkShortWholeUrl.containsMatchIn(urlString)

    /**
     * Caps the whole fetch at 5000 ms and yields null on timeout. The blocking execute runs on the
     * IO dispatcher.
     */
    private suspend fun fetchWebpageTitleBestEffort(urlString: String): String? = withTimeoutOrNull(5000) {
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url(urlString)
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36",
                    )
                    .build()
                fetchClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext null
                    val html = response.body?.string() ?: return@withContext null
                    extractHtmlTitle(html)
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun extractHtmlTitle(html: String): String? {
        val m = htmlTitle.find(html) ?: return null
        // May return an empty string for "<title></title>"; callers treat that like null.
        return m.groups[1]?.value?.trim()
    }

    private fun retailerFallbackTitle(): String =
        RsApplication.appContext.getString(R.string.group_chat_retailer_short_link_fallback_title)

    /**
     * Backslashes are escaped first so the ones added for brackets are not doubled. For example,
     * "a[b]" becomes "a\[b\]".
     */
    private fun escapeMarkdownLinkText(text: String): String =
        text
            .replace("\\", "\\\\")
            .replace("[", "\\[")
            .replace("]", "\\]")
}
