package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import common.CoroutineScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Loads a short list of video posts from the watch feed for the home-feed video
 * recommendations breaker.
 */
class VideoRecsBreakerVM : KoinComponent {

  private val ltksFetcher: LtksFetcher by inject()

  val posts = mutableStateOf<List<LtkWithPublisher>>(emptyList())
  val isLoading = mutableStateOf(false)
  private var hasLoaded = false

  /**
   * Runs at most once unless force is true; a call while a fetch is in flight is ignored even when
   * forced.
   */
  fun load(force: Boolean = false) {
    if (hasLoaded && !force) return
    if (isLoading.value) return
    // Latched before the fetch starts so a second call made before the coroutine runs is already
    // rejected.
    hasLoaded = true
    isLoading.value = true
    CoroutineScope.ioScope.launch {
      try {
        val json = ltksFetcher.getWatchTabPostsInChronologicalOrder(
          WATCH_GEO,
          WATCH_INTEREST,
          null,
          null,
          emptyList(),
          false,
          "",
          FETCH_LIMIT,
          null
        )
        val delta = Gson().fromJson(json, LtksMainDelta::class.java)
        // Fetches up to 20 posts but keeps at most 6, since the fetched posts are not all kept.
        val recs = delta.getLtksWithPublisher(false).take(MAX_VIDEOS)
        // Compose state is written on the main scope, not the IO scope that fetched it.
        CoroutineScope.mainScope.launch { posts.value = recs }
        // Don't latch "loaded" on an empty result, so a later load() fetches again.
        if (recs.isEmpty()) hasLoaded = false
      } catch (e: CancellationException) {
        // Rethrown so cancellation is not logged as a failure or swallowed by the generic catch
        // below.
        throw e
      } catch (e: Exception) {
        // Reset so a later load() retries instead of leaving hasLoaded stuck true with an
        // empty `posts`.
        hasLoaded = false
        Timber.e(e, "Failed to fetch home-feed video recommendations")
      } finally {
        // Runs on success, failure and cancellation, so the spinner is always cleared.
        CoroutineScope.mainScope.launch { isLoading.value = false }
      }
    }
  }

  companion object {
    private const val FETCH_LIMIT = 20
    private const val MAX_VIDEOS = 6
    const val WATCH_INTEREST = "all"
    const val WATCH_GEO = "all"
  }
}
