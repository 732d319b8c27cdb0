/*
 * Decides whether a link's host belongs to an allowed domain list, which can be widened with
 * QA-only hosts. urlHostAllowed parses the string and keeps only http or https URLs with a
 * non-blank host. It then passes the lowercased host to isHostAllowed, which accepts the exact
 * domain or any subdomain of it.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import java.net.URI
import java.net.URISyntaxException

internal object ChatLinkDomains {
    private val sharedDomainSuffixes = listOf(
        "store-alpha.example",
        "links-beta.example",
        "redirect-gamma.example",
        "go.delta.example"
    )

    private val qaOnlyDomainSuffixes = listOf(
        "qastore-alpha.example",
        "go.qa.delta.example"
    )

    private val nonProdDomains = sharedDomainSuffixes + qaOnlyDomainSuffixes

    fun allowedDomains(includeQaOnlyHosts: Boolean): List<String> =
        if (includeQaOnlyHosts) nonProdDomains else sharedDomainSuffixes

    fun isHostAllowed(host: String, includeQaOnlyHosts: Boolean): Boolean {
        val normalizedHost = host.lowercase()
        // Matching needs a dot boundary, so a.store-alpha.example passes while
        // xstore-alpha.example fails.
        return allowedDomains(includeQaOnlyHosts).any { domain ->
            normalizedHost == domain || normalizedHost.endsWith(".$domain")
        }
    }

    fun urlHostAllowed(url: String, includeQaOnlyHosts: Boolean): Boolean {
        val host = httpUrlHostOrNull(url) ?: return false
        return isHostAllowed(host, includeQaOnlyHosts)
    }

    /**
     * Returns null rather than throwing for unparsable input, non-web schemes or missing hosts.
     */
    private fun httpUrlHostOrNull(raw: String): String? = try {
        val uri = URI(raw.trim())
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") null else uri.host?.takeIf { it.isNotBlank() }?.lowercase()
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: NullPointerException) {
        null
    } catch (_: URISyntaxException) {
        null
    }
}
