/*
 * Remembers up to 500 recommended post IDs, moving a repeated ID to the newest end and dropping
 * the oldest past the cap, and reports whether a non-blank ID is among them. A
 * ConcurrentModificationException is swallowed: recording stops partway and the lookup answers
 * false.
 */
package common.api

import java.util.ConcurrentModificationException

object RecommendationsDemoImpressionTracker {
  private const val MAX_TRACKED_IDS = 500

  private val recommendedPostIds = linkedSetOf<String>()

  fun recordRecommendedPostIds(postIds: Collection<String>) {
    safely {
      postIds.forEach { postId ->
        if (postId.isNotBlank()) {
          recommendedPostIds.remove(postId)
          recommendedPostIds.add(postId)
        }
      }
      while (recommendedPostIds.size > MAX_TRACKED_IDS) {
        val first = recommendedPostIds.firstOrNull() ?: break
        recommendedPostIds.remove(first)
      }
    }
  }

  fun hasMatchingRecommendationsCall(postId: String): Boolean =
    postId.isNotBlank() && (safely { postId in recommendedPostIds } ?: false)

  private inline fun <T> safely(block: () -> T): T? = try {
    block()
  } catch (e: ConcurrentModificationException) {
    null
  }
}
