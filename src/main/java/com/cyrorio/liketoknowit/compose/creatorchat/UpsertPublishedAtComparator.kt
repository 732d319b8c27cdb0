package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Orders chat messages by publishedAt; a missing timestamp sorts first.
 */
private class UpsertPublishedAtComparator : Comparator<ChatMessage> {
    /**
     * Missing timestamps become empty strings and so compare lowest.
     */
    override fun compare(a: ChatMessage, b: ChatMessage) = compareValues(a.publishedAt ?: "", b.publishedAt ?: "")
}
