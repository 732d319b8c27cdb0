package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Queries
import common.CoroutineScope
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {

    private val _clickInSearchTerms: MutableList<String> = mutableListOf()
    internal val _clickInPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    internal val _clickInRecentInfluencers: MutableList<Publisher> = mutableListOf()

    private var publisher: Publisher? = null

    private val _suggestedKeywords: MutableList<String> = mutableListOf()

    private val composeUiTick: MutableIntState = mutableIntStateOf(0)
    private val isInitialSearchRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    fun markInitialSearchRevealComplete() {
        isInitialSearchRevealComplete.value = true
    }

    /**
     * Content counts as ready once any of the four lists has items; after
     * markInitialSearchRevealComplete it stays true even if the lists are cleared later.
     */
    fun isInitialSearchRevealContentReady(): Boolean {
        if (isInitialSearchRevealComplete.value) {
            return true
        }
        return _clickInSearchTerms.isNotEmpty() ||
            _suggestedKeywords.isNotEmpty() ||
            _clickInRecentInfluencers.isNotEmpty() ||
            _clickInPublishers.isNotEmpty()
    }

    private var adapter: GlobalSearchAdapter? = null

    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    fun fetchClickIn(lifeCycleScope: kotlinx.coroutines.CoroutineScope) {
        mode = Mode.CLICK_IN
        CoroutineScope.mainScope.launch {
            // Clearing before the loads keeps a repeat call from showing the previous terms and
            // publishers next to the new ones.
            _clickInSearchTerms.clear()
            _clickInPublishers.clear()
            globalSearchScreenDelegate?.loader?.setLoading(true)
            getClickInSearchTerms()
            getClickInPublishers()
            // This runs once both loads have been launched on the io scope, before their results
            // are applied, so it does not mean the data has arrived.
            searchDone = true
        }
    }

    internal fun fetchRecommendedPublishers() {

        val disposables = CompositeDisposable()

        val user = User.currentUser
        val auth = user?.authToken
        if (auth != null) {
            val disposable = publishersRepository.fetchRecommendedPublishers(50)?.subscribeBy(
                onError = { error ->
                    fetchRecommendedPublishersError(error)
                },
                onSuccess = { publishers ->
                    fetchRecommendedPublishersSuccess(publishers)
                })
            // A null disposable means the repository returned no Single, so nothing was
            // subscribed; report that as an error so the loader stops and the UI still gets an
            // empty list.
            if (disposable?.addTo(disposables) != null) {
                return
            }

            recommendedPublishersError(Throwable("unable to fetch recommended publishers"))
            return
        }

        // Without an auth token the recommended publishers come from the for-you response instead
        // of the publishers endpoint; both paths end in the same success and error handlers.
        ltksRepository.fetchForYouRx()
            .subscribeBy(
                onError = { error ->
                    fetchRecommendedPublishersError(error)
                },
                onSuccess = { apiResponse ->
                    fetchRecommendedPublishersSuccess(apiResponse.publishers)
                })
            .addTo(disposables)


    }

    private fun fetchRecommendedPublishersSuccess(publishers: List<Publisher>) {
        globalSearchScreenDelegate?.loader?.stopLoading()

        Timber.d("globalsearch: fetchRecommendedPublishers(): " + publishers.size)

        // The mode is read when fetchLtks calls back, not when the request started, so a mode
        // switch in between routes the result to the current screen.
        fetchLtks(publishers) {
            if (mode == Mode.CLICK_IN) {
                updateUiWithClickInPublishers(it)
            } else {
                updateUiWithResultsNoResults(it)
            }
        }
    }

    private fun fetchRecommendedPublishersError(e: Throwable) {

        recommendedPublishersError(e)
    }

    private fun recommendedPublishersError(e: Throwable) {
        globalSearchScreenDelegate?.loader?.stopLoading()

        Timber.e("globalsearch: fetchRecommendedPublishers() error: Message: " + e.message)
        // Both branches get an empty list, so every failure still updates the active screen.
        if (mode == Mode.CLICK_IN) {
            updateUiWithClickInPublishers(listOf())
        } else {
            updateUiWithResultsNoResults(listOf())
        }
        e.printStackTrace()
    }

    internal fun fetchPublishers(profileIds: List<String>) {


        val compositeDisposable = CompositeDisposable()

        val disposable =
            publishersRepository.fetchPublishersByIdsRx(profileIds.toTypedArray())
                .subscribeBy(onSuccess = { pair ->
                    val publishers = pair.first
                    val followers = pair.second
                    globalSearchScreenDelegate?.loader?.setLoading(false)

                    updateUiWithClickInRecentInfluencers(
                        updatePublishersWithFollowers(
                            publishers.publishers,
                            followers.followers
                        )
                    )
                }, onError = {

                    globalSearchScreenDelegate?.loader?.stopLoading()

                    updateUiWithClickInRecentInfluencers(listOf())
                })
        disposable.addTo(compositeDisposable)
    }

    /**
     * Mutates the given Publisher objects in place and returns the same list. A publisher with no
     * matching follower gets null, which clears any earlier value.
     */
    private fun updatePublishersWithFollowers(
        publishers: List<Publisher>,
        followers: List<Follower>?
    ): List<Publisher> {
        if (!publishers.isNullOrEmpty()) {
            for (publisher in publishers) {
                // Profile ids are matched ignoring case; with several matches the first follower
                // wins.
                val follower = followers?.firstOrNull {
                    it.profileId.equals(
                        publisher.profile.id,
                        ignoreCase = true
                    )
                }
                publisher.follower = follower
            }
        }
        return publishers
    }

    private fun getClickInPublishers() {
        CoroutineScope.ioScope.launch {
            // Read on the io scope; the update then runs on the main scope, where the lists read
            // by the UI are changed.
            val gi = globalSearchRepository.globalRecentInfluencers
            CoroutineScope.mainScope.launch {
                updateClickInPublishersFrom(gi)
            }
        }
    }

    private fun getClickInSearchTerms() {
        // Loads search terms off the main thread, then updates on the main thread
        CoroutineScope.ioScope.launch {
            val terms = globalSearchRepository.globalSearchTerms
            CoroutineScope.mainScope.launch {
                updateClickInSearchTermsFrom(terms)
            }
        }
    }

    internal fun fetchTrendingSearches() {

        val disposable = CompositeDisposable()

        // Subscribed on io and observed on the main thread, so both callbacks below may change
        // _suggestedKeywords and trigger UI updates.
        val single: Single<Queries> =
            searchProductsHelper.fetchSearchTrendsRx().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Terms are trimmed, blank ones dropped and duplicates removed before taking 15, so the
        // list holds up to 15 distinct non-empty terms. For example, " Nike", "Nike" and "" become
        // just "Nike".
        single.subscribeBy(
            onSuccess = { queriesResponse ->
                // want first 15 terms.
                val terms = queriesResponse.queries
                    .map { it.query.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                    .take(15)
                _suggestedKeywords.clear()
                if (terms.isNotEmpty()) {
                    _suggestedKeywords.addAll(terms)
                } else {
                    // An empty result after filtering is treated like a failure, so the section is
                    // never left blank.
                    _suggestedKeywords.addAll(FALLBACK_TRENDING_TERMS)
                }
                notifyChange()
            },
            onError = {
                Timber.e("fetchTrendingSearches error: " + it.message)
                // Fallback keywords when trends API is empty or fails (user-visible labels).
                _suggestedKeywords.clear()
                _suggestedKeywords.addAll(FALLBACK_TRENDING_TERMS)
                notifyChange()
            }).addTo(disposable)
    }

    /**
     * Bumping composeUiTick is a state write that tells Compose readers to recompose. The adapter,
     * if set, is refreshed with an empty list.
     */
    fun notifyChange() {
        adapter?.update(listOf())
        composeUiTick.intValue = composeUiTick.intValue + 1
    }

    /**
     * Fire-and-forget write on the io scope; the caller does not wait for it and failures are not
     * reported back.
     */
    fun addGlobalSearchTerm(query: String) {
        CoroutineScope.ioScope.launch {
            globalSearchRepository.addGlobalSearchTerm(query)
        }
    }

    companion object {
        // Used when [fetchSearchTrendsRx] returns no queries or fails.
        private val FALLBACK_TRENDING_TERMS = listOf(
            "Anine Bing jeans",
            "Revolve",
            "Vuori",
            "Aritzia",
            "Target Jeans",
            "American Eagle Fall",
            "Amazon Fall Favorites",
            "Outfit Inspo",
            "Abercrombie",
            "Free People",
            "Winter Fashion",
            "Nike",
            "Alice + Olivia Spring",
            "Abercrombie Womens",
            "Anthropologie",
        )
    }
}
