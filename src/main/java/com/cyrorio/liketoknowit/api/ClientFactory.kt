/*
 * Builds and caches Retrofit proxies for the app's HTTP API interfaces, on top of one shared
 * OkHttpClient with a 20 s connect timeout and a 60 s read timeout. Each interface class is routed
 * by its canonical name to a prebuilt Retrofit whose base URL and adapters fit it. By default that
 * is a LiveData call adapter with Gson, the Rx getters use RxJava2 with Gson, and the patcher
 * content uses a scalars-only converter. Proxies are made on first property read and kept in two
 * maps keyed by class, one per adapter flavor, so one interface can have both a LiveData and an Rx
 * instance. Upload services are built fresh per call over a small round-robin pool of separate
 * OkHttpClients.
 */
package com.cyrorio.liketoknowit.api

import com.cyrorio.liketoknowit.account.InstagramApiClient
import com.cyrorio.liketoknowit.account.api.AuthApiClient
import com.cyrorio.liketoknowit.account.api.AuthTokenApiClient
import com.cyrorio.liketoknowit.account.api.UserApiClient
import com.cyrorio.liketoknowit.discover.api.LtksApiClient
import com.cyrorio.liketoknowit.discover.api.ProductsApiClient
import com.cyrorio.liketoknowit.feed.api.ActivitiesApiClient
import com.cyrorio.liketoknowit.likes.api.LikesApiClient
import com.cyrorio.liketoknowit.patcher.api.PatcherItemsApiClient
import com.cyrorio.liketoknowit.productcard.api.ProductDetailsApiClient
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.AlgoliaApiClient
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.RetailerProductsApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.AnalyticsApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.CoApiV1ApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.CoApiV2ApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebV1ApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.PubV1ApiClient
import com.cyrorio.liketoknowit.publishers.api.PublishersApiClient
import com.cyrorio.liketoknowit.publishers.api.RecommendationsApiClient
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersApiClient
import com.cyrorio.liketoknowit.publishers.followers.api.FollowsStatisticsApiClient
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.api.RecentlyShoppedProductsApiClient
import com.cyrorio.liketoknowit.screenshots.api.FingerprintApiClient
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersApiClient
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsApiClient
import com.cyrorio.liketoknowit.settings.AccountSettingsApiClient
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceApiClient
import com.cyrorio.liketoknowit.utilities.LiveDataCallAdapterFactory
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionImageApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishListApiClient

import java.util.concurrent.ConcurrentHashMap

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import timber.log.Timber

/**
 * Holds no instance state; everything lives in the companion object, so callers read members as
 * ClientFactory.name.
 */
class ClientFactory {


    companion object {

        /**
         * Both timeouts are in seconds and are applied by createOkHttpClient to every client it
         * builds, shared or upload.
         */
        private const val CONNECT_TIMEOUT = 20L
        private const val READ_TIMEOUT = 60L
        var hasHttpInterceptor = false
        /**
         * Upper bound on the upload pool; the round-robin index wraps modulo this value.
         */
        private const val MAX_CURRENT_UPLOAD_CLIENTS = 5
        /**
         * Grows from empty to at most MAX_CURRENT_UPLOAD_CLIENTS entries and is only read or
         * changed inside getNextUploadClient under the companion lock.
         */
        private val sUploadOkHttpsLients = ArrayList<OkHttpClient>()
        /**
         * -1 means no upload client has been handed out yet, so the first increment yields index
         * 0.
         */
        private var currentUploadClient = -1

        /**
         * Exposes the same instance that every Retrofit built in buildRetrofit and buildRetrofitRx
         * uses, so outside requests share its connection pool.
         */
        val okHttpClient: OkHttpClient
            get() {
                return _okHttpClient
            }

        /**
         * Companion properties initialize top to bottom, and the Retrofit fields below read
         * _okHttpClient while building; moving this line below them would pass null into
         * Retrofit.Builder.client and fail at startup.
         */
        private val _okHttpClient = createOkHttpClient()

        /**
         * Every Retrofit field is built once, when the companion is first touched. Here (false,
         * false) selects the v2 gateway with the LiveData adapter and is the fallback for any
         * interface getApiClient does not match.
         */
        private val sRetrofit = getRetrofit(false, false)

        private val sRetrofitRx = getRetrofitRx(false, false)

        /**
         * Serves only RecommendationsApiClient, the one interface routed to the v1 gateway.
         */
        private val sRetrofitV1 = getRetrofit(false, true)

        private val sRetrofitV1Rx = getRetrofitRx(false, true)

        /**
         * Config Retrofit: the static content URL with only a scalars converter and no extra call
         * adapter, so interfaces bound to it must return plain Retrofit calls of strings or
         * primitives.
         */
        private val sConfigRetrofit = getRetrofit(true, false)

        private val sRetrofitCoApiV1 = getRetrofitCoApi(true)

        private val sRetrofitCoApiV2 = getRetrofitCoApi(false)

        /**
         * These Rx variants go through buildRetrofit with isRx true, which yields the same RxJava2
         * and Gson setup as buildRetrofitRx.
         */
        private val sRetrofitCoApiV1Rx = getRetrofitCoApiRx(true)

        private val sRetrofitCoApiV2Rx = getRetrofitCoApiRx(false)

        private val sRetrofitPubV1 = getRetrofitPub()

        private val sRetrofitLtkWebV1 = getRetrofitLtkWeb()

        private val sRetrofitAlgolia1 = getRetrofitAlgolia()

        private val sRetrofitAnalytics = getRetrofitAnalytics()

        private fun getRetrofit(isConfig: Boolean, isV1: Boolean): Retrofit {
            // isConfig is checked first, so (true, true) still gives the static content URL rather
            // than v1.
            val baseUrl = if (isConfig) {
                "https://static-content.example/ios/production/consumer/patch/v3/content/"
            } else if (isV1) {
                "https://api-gateway.example/api/ltk/v1/"
            } else {
                "https://api-gateway.example/api/ltk/v2/"
            }
            // The two-argument overload forwards with isRx false, so any non-config URL gets the
            // LiveData adapter.
            return buildRetrofit(isConfig, baseUrl)
        }

        private fun getRetrofitRx(isConfig: Boolean, isV1: Boolean): Retrofit {
            // buildRetrofitRx has no scalars branch, so even the config URL would get Gson and
            // RxJava2 here; both callers pass false for isConfig.
            val baseUrl = if (isConfig) {
                "https://static-content.example/ios/production/consumer/patch/v3/content/"
            } else if (isV1) {
                "https://api-gateway.example/api/ltk/v1/"
            } else {
                "https://api-gateway.example/api/ltk/v2/"
            }
            return buildRetrofitRx(baseUrl)
        }

        private fun getRetrofitAlgolia(): Retrofit {
            val baseUrl = "https://YOUR_ALGOLIA_APP_ID-dsn.algolia.net/1/indexes/"
            // Built like any non-config Retrofit: shared client, LiveData adapter, Gson.
            return buildRetrofit(false, baseUrl)
        }

        private fun getRetrofitCoApi(isV1: Boolean): Retrofit {
            // Only the version segment of the path differs between the two co-api Retrofits.
            val baseUrl = if (isV1) {
                "https://api-gateway.example/api/co-api/v1/"
            } else {
                "https://api-gateway.example/api/co-api/v2/"
            }
            return buildRetrofit(false, baseUrl)
        }

        private fun getRetrofitCoApiRx(isV1: Boolean): Retrofit {
            val baseUrl = if (isV1) {
                "https://api-gateway.example/api/co-api/v1/"
            } else {
                "https://api-gateway.example/api/co-api/v2/"
            }
            // Argument order differs from the two-argument overload: URL first, then isConfig,
            // then isRx.
            return buildRetrofit(baseUrl, false, true)
        }

        private fun getRetrofitPub(): Retrofit {
            // Shared by RetailerProductsApiClient and PubV1ApiClient in getApiClient.
            val baseUrl = "https://api-gateway.example/api/pub/v1/"
            return buildRetrofit(false, baseUrl)
        }

        private fun getRetrofitLtkWeb(): Retrofit {
            val baseUrl = "https://api-gateway.example/api/ltk-web/v1/"
            return buildRetrofit(false, baseUrl)
        }

        private fun getRetrofitAnalytics(): Retrofit {
            val baseUrl = "https://api-gateway.example/analytics/"
            return buildRetrofit(false, baseUrl)
        }

        private fun buildRetrofit(isConfig: Boolean, url: String): Retrofit {
            // Overload that swaps argument order and fixes isRx to false.
            return buildRetrofit(url, isConfig, false)
        }

        private fun buildRetrofit(url: String, isConfig: Boolean, isRx: Boolean): Retrofit {
            val builder: Retrofit.Builder = Retrofit.Builder()
            builder.client(_okHttpClient).baseUrl(url)

            // Branches are exclusive and isConfig wins over isRx, so a config Retrofit never gets
            // the RxJava2 adapter or Gson.
            if (isConfig) {
                builder.addConverterFactory(ScalarsConverterFactory.create())
            } else if (isRx) {
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
            } else {
                // Default path: LiveDataCallAdapterFactory lets interface methods return LiveData,
                // with Gson turning JSON bodies into objects.
                builder.addCallAdapterFactory(LiveDataCallAdapterFactory()).addConverterFactory(GsonConverterFactory.create())
            }

            return builder.build()
        }

        private fun buildRetrofitRx(url: String): Retrofit {
            val builder = Retrofit.Builder()

            builder.client(_okHttpClient).baseUrl(url).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())

            return builder.build()
        }

        /**
         * Unlike the cached clients, each call builds a new Retrofit and proxy for the given URL
         * on the next pool client, using the LiveData adapter and Gson.
         */
        fun <T> getUploadClient(url: String, clazz: Class<T>): T {
            return Retrofit.Builder().baseUrl(url)
                    .client(getNextUploadClient())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(clazz) as T
        }

        /**
         * Same as getUploadClient but with the RxJava2 adapter; the two share one round-robin
         * index, so mixed calls still rotate through the same pool.
         */
        fun <T> getUploadClientRx(url: String, clazz: Class<T>): T {
            return Retrofit.Builder().baseUrl(url)
                    .client(getNextUploadClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(clazz) as T
        }

        // Round-robins over a pool of upload clients that grows lazily up to the limit.
        @Synchronized
        private fun getNextUploadClient(): OkHttpClient {
            // With the limit 5, calls yield indexes 0, 1, 2, 3, 4, then 0 again, since (4 + 1) % 5
            // = 0.
            currentUploadClient = (currentUploadClient + 1) % MAX_CURRENT_UPLOAD_CLIENTS

            // The index moves forward by one and the list grows by one each time it lags, so size
            // equals index + 1 on every growth step. After five calls the list holds five clients
            // and this check stays false from then on.
            if (sUploadOkHttpsLients.size < currentUploadClient + 1) {
                Timber.d("uploadpip: getNextUploadClient: creating new client, size before: %d", sUploadOkHttpsLients.size)
                sUploadOkHttpsLients.add(createOkHttpClient())
                Timber.d("uploadpip: getNextUploadClient: created new client, size after: %d", sUploadOkHttpsLients.size)
            }

            Timber.d("uploadpip: getNextUploadClient: next client index: %d", currentUploadClient)
            return sUploadOkHttpsLients.get(currentUploadClient)
        }

        /**
         * Each call builds an independent client with its own dispatcher and connection pool, so
         * the five upload clients do not share OkHttp's per-client request limits with each other
         * or with the main client.
         */
        private fun createOkHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .build()
        }

        private fun createHttpLoggingInterceptor(): HttpLoggingInterceptor {
            // Log lines would go to Timber under the tag OkHttp, but with level NONE the
            // interceptor emits nothing until the level is raised.
            val interceptor = HttpLoggingInterceptor { message -> Timber.tag("OkHttp").d(message) }
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            return interceptor
        }

        /**
         * One map per adapter flavor, so the LiveData and Rx proxies for the same interface class
         * never overwrite each other.
         */
        private val sClients = ConcurrentHashMap<Class<*>, Any>()
        private val sRxClients = ConcurrentHashMap<Class<*>, Any>()

        @Synchronized
        private fun <T> getApiClient(clazz: Class<T>): T {
            // A hit returns the cached proxy, so each interface is created at most once in this
            // map for the life of the process.
            if (sClients.containsKey(clazz)) {
                return sClients[clazz] as T
            }

            // Routing compares canonical names instead of Class objects; a class with no canonical
            // name matches no branch and falls through to the default v2 Retrofit.
            val canonicalName = clazz.canonicalName

            if (canonicalName == PatcherItemsApiClient::class.java.canonicalName) {
                // PatcherItemsApiClient is the only interface bound to the scalars-only config
                // Retrofit. For example, a LikesApiClient request falls through to the v2 LiveData
                // Retrofit instead.
                sConfigRetrofit.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == RecommendationsApiClient::class.java.canonicalName) {
                sRetrofitV1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == RetailerProductsApiClient::class.java.canonicalName) {
                // RetailerProductsApiClient and PubV1ApiClient share the pub v1 base URL but stay
                // separate entries in the map.
                sRetrofitPubV1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == PubV1ApiClient::class.java.canonicalName) {
                sRetrofitPubV1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == CoApiV2ApiClient::class.java.canonicalName) {
                sRetrofitCoApiV2.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == CoApiV1ApiClient::class.java.canonicalName) {
                sRetrofitCoApiV1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == LtkWebV1ApiClient::class.java.canonicalName) {
                sRetrofitLtkWebV1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == AlgoliaApiClient::class.java.canonicalName) {
                sRetrofitAlgolia1.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == AnalyticsApiClient::class.java.canonicalName) {
                sRetrofitAnalytics.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            } else {
                sRetrofit.create(clazz)?.let { sClients.putIfAbsent(clazz, it) }
            }

            // putIfAbsent keeps the first stored proxy, and the lock means only one caller reaches
            // this point at a time.
            return sClients[clazz] as T
        }

        @Synchronized
        private fun <T> getApiClientRx(clazz: Class<T>): T {
            // There is no cache check first, so every call builds a new proxy; putIfAbsent keeps
            // the first one, and callers always get that stored instance back.
            val canonicalName = clazz.canonicalName

            // Only the two co-api interfaces and RecommendationsApiClient have their own Rx
            // Retrofits; every other interface uses the v2 Rx Retrofit.
            if (canonicalName == CoApiV2ApiClient::class.java.canonicalName) {
                sRetrofitCoApiV2Rx.create(clazz)?.let { sRxClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == CoApiV1ApiClient::class.java.canonicalName) {
                sRetrofitCoApiV1Rx.create(clazz)?.let { sRxClients.putIfAbsent(clazz, it) }
            } else if (canonicalName == RecommendationsApiClient::class.java.canonicalName) {
                sRetrofitV1Rx.create(clazz)?.let { sRxClients.putIfAbsent(clazz, it) }
            } else {
                sRetrofitRx.create(clazz)?.let { sRxClients.putIfAbsent(clazz, it) }
            }

            return sRxClients[clazz] as T
        }

        /**
         * Each property below resolves through getApiClient or getApiClientRx on every read, so
         * the first read creates the proxy and later reads return the cached one.
         */
        val authTokenApiClient: AuthTokenApiClient
            get() {
                return getApiClient(AuthTokenApiClient::class.java)
            }

        val authApiClient: AuthApiClient
            get() {
                return getApiClient(AuthApiClient::class.java)
            }

        val userApiClient: UserApiClient
            get() {
                return getApiClient(UserApiClient::class.java)
            }

        val postsApiClient: LtksApiClient
            get() {
                return getApiClient(LtksApiClient::class.java)
            }

        /**
         * A separate proxy from postsApiClient, so the interface's methods here return RxJava2
         * types rather than LiveData.
         */
        val postsApiClientRx: LtksApiClient
            get() {
                return getApiClientRx(LtksApiClient::class.java)
            }

        val likesApiClient: LikesApiClient
            get() {
                return getApiClient(LikesApiClient::class.java)
            }

        val likesApiClientRx: LikesApiClient
            get() {
                return getApiClientRx(LikesApiClient::class.java)
            }

        val instagramApiClient: InstagramApiClient
            get() {
                return getApiClient(InstagramApiClient::class.java)
            }

        val publishersApiClient: PublishersApiClient
            get() {
                return getApiClient(PublishersApiClient::class.java)
            }

        val publishersApiClientRx: PublishersApiClient
            get() {
                return getApiClientRx(PublishersApiClient::class.java)
            }

        /**
         * Resolves to the v1 gateway in both flavors, unlike most interfaces, which default to v2.
         */
        val recommendationsApiClient: RecommendationsApiClient
            get() {
                return getApiClient(RecommendationsApiClient::class.java)
            }

        val recommendationsApiClientRx: RecommendationsApiClient
            get() {
                return getApiClientRx(RecommendationsApiClient::class.java)
            }

        val searchProductsApiClient: SearchProductsApiClient
            get() {
                return getApiClient(SearchProductsApiClient::class.java)
            }

        val searchProductsApiClientRx: SearchProductsApiClient
            get() {
                return getApiClientRx(SearchProductsApiClient::class.java)
            }

        val searchApiClient: SearchPublishersApiClient
            get() {
                return getApiClient(SearchPublishersApiClient::class.java)
            }

        val searchApiClientRx: SearchPublishersApiClient
            get() {
                return getApiClientRx(SearchPublishersApiClient::class.java)
            }

        val fingerprintApiClient: FingerprintApiClient
            get() {
                return getApiClient(FingerprintApiClient::class.java)
            }

        val accountSettingsApiClient: AccountSettingsApiClient
            get() {
                return getApiClient(AccountSettingsApiClient::class.java)
            }

        val policyAcceptanceApiClient: PolicyAcceptanceApiClient
            get() {
                return getApiClient(PolicyAcceptanceApiClient::class.java)
            }

        val followsStatisticsApiClient: FollowsStatisticsApiClient
            get() {
                return getApiClient(FollowsStatisticsApiClient::class.java)
            }

        val followersApiClient: FollowersApiClient
            get() {
                return getApiClient(FollowersApiClient::class.java)
            }

        val followersApiClientRx: FollowersApiClient
            get() {
                return getApiClientRx(FollowersApiClient::class.java)
            }

        val activitiesApiClient: ActivitiesApiClient
            get() {
                return getApiClient(ActivitiesApiClient::class.java)
            }

        val productsApiClient: ProductsApiClient
            get() {
                return getApiClient(ProductsApiClient::class.java)
            }

        val productsApiClientRx: ProductsApiClient
            get() {
                return getApiClientRx(ProductsApiClient::class.java)
            }

        val productDetailsApiClient: ProductDetailsApiClient
            get() {
                return getApiClient(ProductDetailsApiClient::class.java)
            }

        val productDetailsApiClientRx: ProductDetailsApiClient
            get() {
                return getApiClientRx(ProductDetailsApiClient::class.java)
            }

        val recentlyViewedProductsApiClient: RecentlyShoppedProductsApiClient
            get() {
                return getApiClient(RecentlyShoppedProductsApiClient::class.java)
            }

        val recentlyViewedProductsApiClientRx: RecentlyShoppedProductsApiClient
            get() {
                return getApiClientRx(RecentlyShoppedProductsApiClient::class.java)
            }

        val wishlistApiClient: WishListApiClient
            get() {
                return getApiClient(WishListApiClient::class.java)
            }

        val wishlistApiClientRx: WishListApiClient
            get() {
                return getApiClientRx(WishListApiClient::class.java)
            }

        val wishCollectionsApiClient: WishCollectionApiClient
            get() {
                return getApiClient(WishCollectionApiClient::class.java)
            }

        val wishCollectionsApiClientRx: WishCollectionApiClient
            get() {
                return getApiClientRx(WishCollectionApiClient::class.java)
            }

        val wishCollectionImageApiClient: WishCollectionImageApiClient
            get() {
                return getApiClient(WishCollectionImageApiClient::class.java)
            }

        /**
         * Bound to the config Retrofit, so its responses come back as raw strings from the static
         * content URL rather than Gson objects.
         */
        val patcherItemsApiClient: PatcherItemsApiClient
            get() {
                return getApiClient(PatcherItemsApiClient::class.java)
            }

        /**
         * Goes to the co-api v2 base URL; coApiV1ApiClient below goes to co-api v1, each with a
         * matching Rx variant.
         */
        val coApiV2ApiClient: CoApiV2ApiClient
            get() {
                return getApiClient(CoApiV2ApiClient::class.java)
            }

        val coApiV2ApiClientRx: CoApiV2ApiClient
            get() {
                return getApiClientRx(CoApiV2ApiClient::class.java)
            }

        val coApiV1ApiClient: CoApiV1ApiClient
            get() {
                return getApiClient(CoApiV1ApiClient::class.java)
            }

        val coApiV1ApiClientRx: CoApiV1ApiClient
            get() {
                return getApiClientRx(CoApiV1ApiClient::class.java)
            }

        val ltkWebV1ApiClient: LtkWebV1ApiClient
            get() {
                return getApiClient(LtkWebV1ApiClient::class.java)
            }

        val ltkWebV1ApiClientWithRx: LtkWebV1ApiClient
            get() {
                // Not cached: each read builds a new Rx Retrofit on the shared client and a new
                // proxy for the ltk-web v1 URL.
                return buildRetrofitRx("https://api-gateway.example/api/ltk-web/v1/").create(LtkWebV1ApiClient::class.java)
            }

        val algoliaApiClient: AlgoliaApiClient
            get() {
                // Uses the Algolia indexes URL with the LiveData adapter and Gson; there is no Rx
                // variant.
                return getApiClient(AlgoliaApiClient::class.java)
            }
        val analyticsApiClient: AnalyticsApiClient
            get() {
                // Bound to the gateway's analytics path rather than any versioned API path.
                return getApiClient(AnalyticsApiClient::class.java)
            }

        val retailerProductsApiClientWithRx: RetailerProductsApiClient
            get() {
                // Not cached: each read builds a new Rx Retrofit and proxy for the pub v1 URL,
                // separate from the LiveData instance getApiClient would return for the same
                // interface.
                return buildRetrofitRx("https://api-gateway.example/api/pub/v1/").create(RetailerProductsApiClient::class.java)
            }

        val pubV1ApiClient: PubV1ApiClient
            get() {
                // Shares the pub v1 Retrofit with RetailerProductsApiClient.
                return getApiClient(PubV1ApiClient::class.java)
            }
    }
}
