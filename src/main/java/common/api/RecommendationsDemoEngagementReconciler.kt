/*
 * Keeps two insertion-ordered sets of post IDs, impressions and flushed IDs, and lists the
 * impressions not yet flushed, ordered by when each ID was last recorded. Recording an ID again
 * moves it to the newest end, and trim then drops the oldest until at most 500 remain. A
 * ConcurrentModificationException inside safely turns into null, so the readers return an empty
 * list or zero, and a record call keeps only the changes it made before the exception.
 */
package common.api

import java.util.ConcurrentModificationException
import java.util.LinkedHashSet

object RecommendationsDemoEngagementReconciler {
  private const val MAX_TRACKED_IDS = 500

  private val impressedPostIds = linkedSetOf<String>()

  private val flushedPostIds = linkedSetOf<String>()

  fun recordImpression(postId: String) {
    if (postId.isBlank()) return

    safely {
      impressedPostIds.remove(postId)
      impressedPostIds.add(postId)
      trim(impressedPostIds)
    }
  }

  fun recordFlushed(postIds: Collection<String>) {
    safely {
      postIds.forEach { postId ->
        if (postId.isNotBlank()) {
          flushedPostIds.remove(postId)
          flushedPostIds.add(postId)
        }
      }
      trim(flushedPostIds)
    }
  }

  fun pendingImpressions(): List<String> = safely {
    impressedPostIds.filter { postId -> postId !in flushedPostIds }
  } ?: emptyList()

  fun impressedCount(): Int = safely { impressedPostIds.size } ?: 0

  fun flushedCount(): Int = safely { flushedPostIds.size } ?: 0

  private fun trim(set: LinkedHashSet<String>) {
    while (set.size > MAX_TRACKED_IDS) {
      val first = set.firstOrNull() ?: return
      set.remove(first)
    }
  }

  private inline fun <T> safely(block: () -> T): T? = try {
    block()
  } catch (e: ConcurrentModificationException) {
    null
  }
}
