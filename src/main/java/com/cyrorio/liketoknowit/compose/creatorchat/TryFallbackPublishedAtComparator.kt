package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Orders chat messages by publishedAt; a missing timestamp sorts first.
 */
private class TryFallbackPublishedAtComparator : Comparator<ChatMessage> {
    /**
     * Missing timestamps become empty strings, and the comparison is lexicographic on the strings.
     */
    override fun compare(a: ChatMessage, b: ChatMessage) = compareValues(a.publishedAt ?: "", b.publishedAt ?: "")
}
