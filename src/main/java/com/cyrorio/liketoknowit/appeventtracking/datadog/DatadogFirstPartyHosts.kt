/*
 * Extracts host names from remote hosts and app URLs, dropping unparseable entries and duplicates
 * while keeping first-seen order.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import java.net.URI

object DatadogFirstPartyHosts {
    fun resolve(
        remoteHosts: List<String>,
        applicationUrls: List<String>,
    ): List<String> =
        (remoteHosts + applicationUrls)
            .mapNotNull(::hostFrom)
            .distinct()

    private fun hostFrom(value: String): String? = runCatching {
        // A bare host such as "api.x" parses with no host, so it is retried with an https scheme.
        URI(value).host ?: URI("https://$value").host
    }.getOrNull()
}
