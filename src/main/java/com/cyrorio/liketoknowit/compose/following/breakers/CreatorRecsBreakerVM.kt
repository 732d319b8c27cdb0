package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.RecommendedCreatorsPostsLoader
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import common.CoroutineScope
import common.api.Api
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * [VM: CreatorRecsBreakerVM]
 *
 * Backs the creator-recommendation breaker. Thin VM that owns a `MutableState`,
 * triggers a single load via CoroutineScope.ioScope, and routes the result
 * onto the main scope via CoroutineScope.mainScope.
 *
 *   Step 1 - `PublishersRepository.fetchRecommendedCreators()` returns the
 *            recommended `Publisher` entities. Up to
 *            [RECOMMENDED_CREATORS_LIMIT] of them are surfaced right away.
 *   Step 2 - `RecommendedCreatorsPostsLoader.enrichWithPostsAndStats`
 *            fills in posts and stats for those creators.
 */
class CreatorRecsBreakerVM : KoinComponent {

    companion object {
        /**
         * Caps both the rows shown first and the publishers passed to enrichment.
         */
        private const val RECOMMENDED_CREATORS_LIMIT = 10
    }

    private val api: Api by inject()
    private val publishersRepository: PublishersRepository by inject()

    /** Up to [RECOMMENDED_CREATORS_LIMIT] recommended creators. Empty until load resolves. */
    val creators = mutableStateOf<List<CreatorWithPosts>>(emptyList())

    /** One-shot guard so [load] can be called from LaunchedEffect without thrashing the API. */
    private var hasLoaded = false

    /**
     * Two-step load:
     *
     *  1. Publisher fetch - `fetchRecommendedCreators()` returns the
     *     recommended set. We surface up to [RECOMMENDED_CREATORS_LIMIT]
     *     rows immediately so the carousel populates before enrichment.
     *
     *  2. Background enrichment - `enrichWithPostsAndStats` runs on the IO
     *     scope and replaces the rows with the enriched result. On failure
     *     the rows are cleared.
     */
    fun load(force: Boolean = false) {
        if (hasLoaded && !force) return
        // Set before the launch so a second call during the fetch returns early instead of
        // starting a parallel load.
        hasLoaded = true
        CoroutineScope.ioScope.launch {
            try {
                // Step 1 - recommended creators; a missing source or result counts as empty.
                val publishers = publishersRepository
                    .fetchRecommendedCreators()
                    ?.await()
                    .orEmpty()
                    .take(RECOMMENDED_CREATORS_LIMIT)

                // Surface the publisher-only rows immediately while enrichment runs.
                CoroutineScope.mainScope.launch {
                    // Rows are marked loading until enrichment replaces them; state writes go
                    // through the main scope.
                    creators.value = publishers.map { CreatorWithPosts(publisher = it, isLoading = true) }
                }

                // Step 2 - product + stats enrichment.
                enrich(publishers)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not logged as a fetch failure or reset the
                // guard.
                throw e
            } catch (e: Exception) {
                // Clearing the guard lets the next load() retry after the publisher fetch fails;
                // rows already shown are left as they were.
                hasLoaded = false
                Timber.e(e, "Failed to fetch home-feed recommended creators")
            }
        }
    }

    /**
     * Background pass that fills in posts and stats on top of the
     * publisher-only rows loaded by [load]. A non-empty result replaces
     * [creators]; on failure [creators] is cleared.
     */
    private fun enrich(publishers: List<Publisher>) {
        // Runs as its own coroutine, so load()'s try block has finished by now and cannot catch
        // enrichment errors; this block handles them itself.
        CoroutineScope.ioScope.launch {
            try {
                val enriched = RecommendedCreatorsPostsLoader.enrichWithPostsAndStats(
                    api = api,
                    publishers = publishers
                )
                CoroutineScope.mainScope.launch {
                    // An empty enrichment result keeps the publisher-only rows instead of blanking
                    // the carousel.
                    if (enriched.isEmpty()) return@launch
                    creators.value = enriched
                }
            } catch (e: CancellationException) {
                // Same cancellation rule as in load(): rethrow so the rows are not cleared on
                // cancel.
                throw e
            } catch (e: Exception) {
                // Allow a retry on the next load() call by clearing the loaded
                // guard, then drop the rows so the carousel collapses.
                hasLoaded = false
                // The list is cleared on the main scope, while the guard reset above happens
                // directly on the IO thread.
                CoroutineScope.mainScope.launch { creators.value = emptyList() }
                Timber.e(e, "Failed to hydrate home-feed recommended creators")
            }
        }
    }

    fun clear() {
        // Nothing to release - VM is a thin state holder.
    }
}
