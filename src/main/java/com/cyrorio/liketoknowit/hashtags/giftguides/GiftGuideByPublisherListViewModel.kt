/*
 * Keeps a cursor (the id of the last loaded LTK), a more-data flag and an in-flight flag. Each
 * fetch asks LtksRepository for a page after the cursor and observes the Rx result on the main
 * thread. It merges unseen LTKs into data and pushes data to the attached adapter. Callers should
 * check isThereMoreData before asking for the next page.
 */
package com.cyrorio.liketoknowit.hashtags.giftguides

import android.annotation.SuppressLint
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Pages through one creator's posts under a gift-guide hashtag. [data] holds the pages loaded so
 * far; the attached [adapter] is redrawn after each page.
 */
class GiftGuideByPublisherListViewModel : KoinComponent {

    private val ltksRepository: LtksRepository by inject()
    /**
     * Owned by this object and handed to the repository on every fetch.
     */
    private val scope: CoroutineScope = MainScope()

    var adapter: GiftGuidesByPublisherListAdapter? = null

    /**
     * Shared with the adapter, which reads its rows directly from this list.
     */
    val data: MutableList<LtkWithPublisher> = mutableListOf()

    private var lastLtkId: String? = null
    private var moreData = true
    private var isFetching = false

    /**
     * False while a fetch runs, which keeps scrolling from starting a second fetch for the same
     * cursor.
     */
    fun isThereMoreData(): Boolean = moreData && !isFetching

    /**
     * Fetches the next page (or the first, with [refresh]) of [publisherId]'s posts tagged
     * [hashTag]. [runWhenDone] runs on the main thread once the page is in, or after a failure.
     */
    @SuppressLint("CheckResult")
    fun fetchAllGiftGuideLtks(
        publisherId: String,
        hashTag: String,
        refresh: Boolean = false,
        runWhenDone: () -> Unit = {}
    ) {
        // A refresh resets the cursor to ask for the first page; data is cleared only when that
        // page arrives, so the old list stays on screen meanwhile.
        if (refresh) {
            lastLtkId = null
            moreData = true
        }
        isFetching = true
        ltksRepository.fetchLtksByProfileIdAndHashtagWithLikesAndFollow(
            scope = scope,
            publisherId = publisherId,
            hashtag = hashTag,
            lastLtkId = lastLtkId,
            limit = PAGE_SIZE
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val page = response.ltksWithPublisher.orEmpty()
                if (refresh) data.clear()
                // Ids already in data are skipped, so overlapping pages do not add duplicates.
                page.forEach { item -> if (data.none { it.ltk.id == item.ltk.id }) data.add(item) }
                // For example, with PAGE_SIZE 20 a page of 20 keeps moreData true, while a page of
                // 7 sets it false.
                moreData = page.size >= PAGE_SIZE
                // The cursor is taken from data rather than the page, so an empty page keeps the
                // previous cursor.
                lastLtkId = data.lastOrNull()?.ltk?.id
                isFetching = false
                adapter?.update(data)
                runWhenDone()
            }, { error ->
                Timber.e(error, "gift guide ltks for $publisherId and $hashTag failed")
                isFetching = false
                // On failure the cursor and moreData are unchanged, so the same page can be asked
                // for again; only the loading row is removed.
                adapter?.loader?.stopLoading()
                runWhenDone()
            })
    }

    companion object {
        /**
         * Also the smallest page length that counts as full.
         */
        const val PAGE_SIZE = 20
    }
}
