/*
 * Handles the detail step of a v3 posts search. It fetches the LTKs for the given ids, hands them
 * to processSearchPostsData and rebuilds the paging meta from the original search response. That
 * response arrives as a Ref.ObjectRef, so the counts read are whatever its element holds when the
 * fetch completes, not when this object was built. On both success and error it clears
 * retrievingPosts and then calls runWhenDone. The subscription joins the caller's
 * CompositeDisposable.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.jvm.internal.Ref
import models.searchservice.posts.SearchPostsResponse
import timber.log.Timber

/** Fetches the LTKs of a v3 posts search and updates the posts data and paging meta **/
private class GlobalSearchViewModelSearchPostsV3Update(private val viewModel: GlobalSearchViewModel,

                                                       private val ltkIds: List<String>,
                                                       private val disposable: CompositeDisposable,
                                                       private val query: String,
                                                       private val queryType: AutoCompleteQueryType,
                                                       private val runWhenDone: () -> Unit, private val response: Ref.ObjectRef<SearchPostsResponse>) {
    /**
     * The first-page flag given to processSearchPostsData is postsPage == 0 on success and always
     * true on error, where empty lists and a blank Meta are passed.
     */
    suspend operator fun invoke() {
        viewModel.fetchLtkWithProductDetails(ltkIds.toTypedArray())
                .subscribeBy(
                        onError = { error ->
                            Timber.e(error, "GlobalSearch searchPostsv3API: fetchLtkWithProductDetails failed count=%d", ltkIds.size)
                            viewModel.processSearchPostsData(listOf(), listOf(), true, Meta(), query, queryType)
                            viewModel._resultsPostsMeta = null
                            viewModel.retrievingPosts = false
                            runWhenDone()
                        },
                        onSuccess = { response ->
                            viewModel.processSearchPostsData(
                                response.ltksWithPublisher, response.ltksMainDelta.mediaObjects ?: emptyList(), viewModel.postsPage == 0, response.ltksMainDelta.meta, query, queryType
                            )
                            if (viewModel._resultsPostsMeta == null) {
                                // A missing meta is created so that the counts below always have a
                                // target.
                                viewModel._resultsPostsMeta = Meta()
                            }
                            viewModel._resultsPostsMeta?.let { meta ->
                                meta.nbHits = this.response.element.nbHits ?: 0
                                // The counts come from the outer search response (this.response),
                                // not from the detail response that shadows that name inside the
                                // lambda; a null count becomes 0.
                                meta.nbPages = this.response.element.nbPages ?: 0
                                meta.hitsPerPage = this.response.element.hitsPerPage ?: 0
                                // The page is read from postsPage at completion time, so postsPage
                                // 2 gives meta.page 2.
                                meta.page = viewModel.postsPage
                            }

                            Timber.d("0res: page: " + viewModel.postsPage)
                            viewModel.retrievingPosts = false
                            runWhenDone()
                        }
                )
                .addTo(disposable)
    }
}
