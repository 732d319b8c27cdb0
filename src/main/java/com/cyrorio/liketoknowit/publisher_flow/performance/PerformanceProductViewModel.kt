/*
 * Loads daily product sales stats for a date range and publishes them to observers. fetchProducts
 * moves the LiveData onto the caller's lifecycle scope and cancels any earlier fetch. It then
 * reads from the repository on the IO dispatcher and converts the response on the Default
 * dispatcher. The result is stored in mProductStats and posted to productStatLiveData; on failure
 * both are emptied. When the debug flag injectAmazonIntoPerformance is set, placeholder-only days
 * are replaced by random entries from injectAmazon, whose images come from injectAmazonLink.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.toPerformanceProductStats
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.ProductDetailsDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.model.ProductStatModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.ToastFactory
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.creatoranalytics.modern.DailyProductsSoldResponse
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class PerformanceProductViewModel(application: Application) : RsViewModel<DraftDataModel>(application), KoinComponent {
    companion object {
        private const val DEBUG_ADVERTISER_AMAZON = "Amazon"
        private const val DEBUG_ADVERTISER_OTHER = "Other"
    }

    private val applicationStorage: ApplicationStorage by inject()
    private val toastFactory: ToastFactory by inject()
    private val mPublisherFlowRepository: PublisherFlowRepository by inject()

    /**
     * Tied to viewModelScope until fetchProducts moves it to the owner's lifecycle scope; it
     * receives the same list that is appended to mProductStats.
     */
    val productStatLiveData = MainThreadMediatorLiveData<List<ProductStatModel>>(viewModelScope)
    private val mProductStats = mutableListOf<ProductStatModel>()
    /**
     * Exposes the mutable list itself, so readers see it emptied when each fetch starts and filled
     * only once conversion finishes.
     */
    val productStats get() = mProductStats

    // The running fetch; cancelled when a new fetch starts.
    private var fetchProductsJob: Job? = null

    fun fetchProducts(
        startDate: DateTime,
        endDate: DateTime,
        owner: LifecycleOwner,
        productDetailsDelegate: ProductDetailsDelegate
    ) {
        // Rebinding happens on every call, so the most recent owner's lifecycle scope governs
        // delivery.
        productStatLiveData.changeScope(owner.lifecycleScope)

        // Cancelling before the clear below keeps an older job from adding its results to the list
        // meant for this fetch.
        fetchProductsJob?.cancel()

        mProductStats.clear()
        fetchProductsJob = viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // The upper bound is one day past endDate, so a start and end one week apart
                    // request a span of eight days in millis.
                    mPublisherFlowRepository.fetchProductsSoldDaily(
                        startDate.millis,
                        endDate.plusDays(1).millis
                    )
                }

                // A null response is treated as an empty one, so conversion still runs for the
                // requested range.
                val stats = withContext(Dispatchers.Default) { // Convert DailyProductsSoldResponse->List<ProductStatModel>
                    (response ?: DailyProductsSoldResponse()).toPerformanceProductStats(
                        startDate,
                        endDate,
                        productDetailsDelegate
                    ).let {
                        if (applicationStorage.debugConfig.injectAmazonIntoPerformance) {
                            // Replace any placeholder-only ProductStatModels with an injected set of valid ProductStatModels
                            it.flatMap {
                                // Entries are kept as they are unless they are placeholders with a
                                // date; injectAmazon needs that date to build its replacements.
                                if (it.isPlaceholderOnly != true || it.dateMillis == null) {
                                    listOf(it)
                                } else {
                                    injectAmazon(DateTime(it.dateMillis, DateTimeZone.UTC))
                                }
                            }
                        } else {
                            it
                        }
                    }
                }
                // mProductStats was cleared before launch, so it holds only this fetch's results.
                mProductStats.addAll(stats)
                productStatLiveData.postValue(stats)
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so a superseded job ends without clearing the list and
                // posting an empty result over the newer fetch.
                if (throwable is CancellationException) {
                    throw throwable
                }

                // Empty out content previously displayed.
                Timber.w(throwable, "Failed to load performance product stats")
                mProductStats.clear()
                productStatLiveData.postValue(emptyList())
            } finally {
                // A newer fetch may already have replaced the reference, and nulling it regardless
                // would lose the handle needed to cancel that newer job.
                if (fetchProductsJob === coroutineContext.job) { // Clear the reference if this is still the current job
                    fetchProductsJob = null
                }
            }
        }
    }

    /**
     * Builds one placeholder for the date, followed by randomly generated advertiser entries for
     * the same date.
     */
    private fun injectAmazon(date: DateTime): List<ProductStatModel> {
        val debugPlaceholder = mutableListOf<ProductStatModel>()
        val debugAdvertiserLinks = mutableListOf<ProductStatModel>()
        val dailyStats = mutableListOf<ProductStatModel>()

        val rsIdBase = abs(Random.nextInt() / 10000f).toString()
        ProductStatModel(
            dateMillis = date.millis,
            published = date.toString(),
            isPlaceholderOnly = true
        ).let { debugPlaceholder.add(it) }
        // n = abs(nextInt()) % 4 lies in 0..3, and 0..n runs n + 1 times, so this adds one to four
        // entries; for example, n = 2 yields three.
        for (index in 0..abs(Random.nextInt()) % 4) {
            // Each entry gets one of the two debug advertiser names with equal chance; its click
            // callback later picks a toast by whether AdvertiserInfo.isAmazon accepts that name.
            val advertiserName = if (Random.nextBoolean()) { DEBUG_ADVERTISER_AMAZON } else { DEBUG_ADVERTISER_OTHER }
            // Sales come from abs(nextInt() / 100000), at most 21474, and clicks from
            // abs(nextInt() / 1000), at most 2147483.
            ProductStatModel(
                advertiser = advertiserName,
                sales = abs(Random.nextInt() / 100000),
                clicks = abs(Random.nextInt() / 1000),
                heroImage = injectAmazonLink(),
                published = date.toString(),
                dateMillis = date.millis,
                isPlaceholderOnly = false,
                runOnProductClicked = {
                    if (AdvertiserInfo.isAmazon(advertiserName)) {
                        toastFactory.showMessage("Imagine a dead click on an Amazon product. Sad!")
                    } else {
                        toastFactory.showMessage("Imagine Product Details coming into view! WOW!")
                    }
                }
            ).let { debugAdvertiserLinks.add(it) }
        }

        // The placeholder is added first, so it precedes the generated entries for that day.
        dailyStats.addAll(debugPlaceholder)
        dailyStats.addAll(debugAdvertiserLinks)

        return dailyStats
    }

    /**
     * Returns one of six image URLs at random; nextInt() % 6 lies in -5..5, and abs maps it to a
     * valid index in 0..5.
     */
    private fun injectAmazonLink(): String {
        return mutableListOf<String>().apply {
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=139534428")
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=138840838")
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=139339577")
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=133183930")
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=139721347")
            add("https://images.cdn.example/img?v=1&width=256&height=256&crop&p=138768549")
        }.let {
            return@injectAmazonLink it[abs(Random.nextInt() % it.size)]
        }
    }
}
