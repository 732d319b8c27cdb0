/*
 * Both public methods take the same steps: trim each string, parse it with java.net.URI, require a
 * scheme and host on both, compare those ignoring case, then compare paths exactly.
 * samePageForLoad also compares the canonicalQuery output of each side. A null argument, a parse
 * failure or a missing scheme or host gives false rather than an exception. Neither method
 * compares ports or fragments.
 */
package com.cyrorio.liketoknowit.compose.collabs

import java.net.URI

/**
 * Comparison of Collabs web URLs.
 * Treats query param order as equivalent.
 */
object CollabsWebUrlMatch {
    /** Same scheme + host + path + same sorted query pairs, ignoring param order. */
    fun samePageForLoad(
        a: String?,
        b: String?
    ): Boolean {
        // Null on either side is never a match, even when both are null.
        if (a == null || b == null) return false
        val uriA =
            try {
                URI(a.trim())
            } catch (_: Exception) {
                return false
            }
        val uriB =
            try {
                URI(b.trim())
            } catch (_: Exception) {
                return false
            }
        // Relative URIs have no scheme and opaque ones such as mailto: have no host, so both kinds
        // are rejected here.
        val schemeA = uriA.scheme ?: return false
        val schemeB = uriB.scheme ?: return false
        if (!schemeA.equals(schemeB, ignoreCase = true)) return false

        val hostA = uriA.host ?: return false
        val hostB = uriB.host ?: return false
        if (!hostA.equals(hostB, ignoreCase = true)) return false

        val pathA = (uriA.path ?: "").trimEnd(*charArrayOf())
        val pathB = (uriB.path ?: "").trimEnd(*charArrayOf())
        // Paths are compared case-sensitively, unlike scheme and host.
        if (pathA != pathB) return false

        val qA = canonicalQuery(uriA.query)
        val qB = canonicalQuery(uriB.query)
        return qA == qB
    }

    /**
     * Same scheme + host + path (query ignored).
     */
    fun sameDocumentPathIgnoringQuery(
        a: String?,
        b: String?
    ): Boolean {
        if (a == null || b == null) return false
        val uriA =
            try {
                URI(a.trim())
            } catch (_: Exception) {
                return false
            }
        val uriB =
            try {
                URI(b.trim())
            } catch (_: Exception) {
                return false
            }
        val schemeA = uriA.scheme ?: return false
        val schemeB = uriB.scheme ?: return false
        if (!schemeA.equals(schemeB, ignoreCase = true)) return false

        val hostA = uriA.host ?: return false
        val hostB = uriB.host ?: return false
        if (!hostA.equals(hostB, ignoreCase = true)) return false

        val pathA = (uriA.path ?: "").trimEnd(*charArrayOf())
        val pathB = (uriB.path ?: "").trimEnd(*charArrayOf())
        return pathA == pathB
    }

    /**
     * canonicalQuery sorts pairs by key, then by value, so "b=2&a=1" and "a=1&b=2" both become
     * "a=1&b=2". Duplicate pairs are kept.
     */
    internal fun canonicalQuery(query: String?): String {
        if (query.isNullOrEmpty()) return ""
        return query
            .split(*charArrayOf())
            .asSequence()
            .mapNotNull { part ->
                if (part.isEmpty()) return@mapNotNull null
                val eq = part.indexOf('=')
                if (eq < 0) {
                    // A bare key "flag" becomes the pair ("flag", ""), so "flag" and "flag="
                    // compare equal.
                    part to ""
                } else {
                    // The split is at the first '=' only, so "a=b=c" gives key "a" and value
                    // "b=c".
                    part.substring(0, eq) to part.substring(eq + 1)
                }
            }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { (k, v) -> "$k=$v" }
    }
}
