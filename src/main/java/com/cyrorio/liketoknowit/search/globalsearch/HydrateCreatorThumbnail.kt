package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

import java.util.concurrent.CancellationException

import timber.log.Timber

/**
 * Fetches the LTKs for one creator (thumbnail on GlobalSearch).
 * Propagates cancellation; on other failures returns the publisher with empty LTK list.
 */
internal suspend fun GlobalSearchViewModel.hydratePublisher(publisher: Publisher): PublisherWithLtks {
    return try {
        fetchGlobalSearchCreatorThumbnailLtks(publisher)
    } catch (e: CancellationException) {
        // Rethrown so a cancelled search stops instead of being turned into an empty result and
        // logged as a failure.
        throw e
    } catch (ex: Exception) {
        Timber.w(ex, "GlobalSearch creator thumbnail hydration failed for profile=${publisher.profile.id}")
        // The publisher is kept with no LTKs, so one failed request does not fail the whole batch.
        PublisherWithLtks(publisher, emptyList(), emptyList())
    }
}
