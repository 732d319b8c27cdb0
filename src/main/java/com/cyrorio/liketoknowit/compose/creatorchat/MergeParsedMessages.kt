/*
 * Folds a parsed community feed page into the view model's message list. On success it records the
 * next token and sets hasMorePages only when that token is non-null. It then either replaces the
 * list or prepends older messages not yet shown, logs the counts and persists the cache. On
 * failure it logs, and flags an error only when the load would have replaced the list.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import timber.log.Timber

internal fun CreatorChatVM.mergeParsedMessages(
    parsed: Result<CreatorChatVM.ParsedCommunityFeedPage>,
    clearExisting: Boolean,
) {
    parsed.fold(
        onSuccess = { page ->
            nextToken = page.nextToken
            hasMorePages = nextToken != null

            if (clearExisting) {
                messages.clear()
                messages.addAll(page.sortedMessages)
            } else {
                // Older page: prepend only messages that are not already shown
                val existingIds = messages.map { it.id }.toHashSet()
                val olderDeduped = page.sortedMessages.filter { it.id !in existingIds }
                if (olderDeduped.isNotEmpty()) {
                    // Inserting at index 0 keeps the page's order ahead of the current list: shown
                    // ids 3,4 and page 1,2,3 give 1,2,3,4.
                    messages.addAll(0, olderDeduped)
                }
            }

            Timber.d(
                "Creator chat parsed: typed=%d manualRaw=%d mergedSorted=%d totalInVm=%d hasMore=%s",
                page.typedRawCount,
                page.manualRawCount,
                page.sortedMessages.size,
                messages.size,
                hasMorePages,
            )
            persistCommunityFeedCache()
        },
        onFailure = { error ->
            Timber.e(error, "Failed to parse chat messages response")
            if (clearExisting) {
                hasError = true
                errorMessage = "Unable to parse chat messages"
            }
        },
    )
}
