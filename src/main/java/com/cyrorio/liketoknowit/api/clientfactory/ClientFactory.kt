/*
 * Builds and caches the Retrofit API interfaces the app uses for its backend endpoints, and hands
 * them out through static getters. When the companion loads, its init block calls init(). That
 * creates one shared OkHttpClient, then one Retrofit per base URL and call style, then two empty
 * client caches. getApiClient (LiveDataCallAdapterFactory) and getApiClientRx (RxJava2 adapter)
 * route each interface class to its Retrofit, create the proxy once and reuse it from a
 * ConcurrentHashMap. Upload calls build a fresh Retrofit over a rotating pool of separate
 * OkHttpClients, and the Auth0 token client has its own lazily built Retrofit and client.
 */
package com.cyrorio.liketoknowit.api.clientfactory

import android.content.Context

import com.fullstory.FS
import com.cyrorio.liketoknowit.account.InstagramApiClient
import com.cyrorio.liketoknowit.account.api.AuthApiClient
import com.cyrorio.liketoknowit.account.api.AuthTokenApiClient
import com.cyrorio.liketoknowit.account.api.UserApiClient
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.network.ClientFactoryOkHttpInterceptor
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ChatFeedbackApi
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatService
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsKtorApi
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsSigilIdInterceptor
import com.cyrorio.liketoknowit.discover.api.GiftGuidesApiClient
import com.cyrorio.liketoknowit.discover.api.LtksApiClient
import com.cyrorio.liketoknowit.discover.api.ProductsApiClient
import com.cyrorio.liketoknowit.feed.api.ActivitiesApiClient
import com.cyrorio.liketoknowit.likes.api.LikesApiClient
import com.cyrorio.liketoknowit.productcard.api.ProductDetailsApiClient
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.AlgoliaApiClient
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.RetailerProductsApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.AnalyticsApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.CreatorAccountApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebV1ApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.PubV1ApiClient
import com.cyrorio.liketoknowit.publisher_flow.api.PubV1RetailerProductLinksKtorApi
import com.cyrorio.liketoknowit.publisher_flow.api.PubV2ApiClient
import com.cyrorio.liketoknowit.publishers.api.PublishersApiClient
import com.cyrorio.liketoknowit.publishers.api.RecommendationsApiClient
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersApiClient
import com.cyrorio.liketoknowit.publishers.followers.api.FollowsStatisticsApiClient
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.api.RecentlyShoppedProductsApiClient
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersApiClient
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsApiClient
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceApiClient
import com.cyrorio.liketoknowit.utilities.LiveDataCallAdapterFactory
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionImageApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishListApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishListSearchApiClient
import com.cyrorio.liketoknowit.wishcollection.api.WishV3ApiClient
import com.cyrorio.liketoknowit.zendesk.ZendeskApiClient

import common.DatadogKtorInstrumentation

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import timber.log.Timber

/**
 * Holds no instance state; everything lives in the companion, so callers reach it as
 * ClientFactory.member without creating an object.
 */
class ClientFactory {

    /**
     * Property initializers and the init block below run in textual order when the companion is
     * first touched. The fields used by init() must therefore stay declared above that block.
     */
    companion object {
        /**
         * Upper bound on the upload client pool; getNextUploadClient wraps its index modulo this
         * value, so indices run 0..4.
         */
        private const val MAX_CURRENT_UPLOAD_CLIENTS = 5
        /**
         * Timeouts are in seconds and applied identically by createOkHttpClient and
         * createListsOkHttpClient; callTimeout caps the whole call at 70 s even though a read
         * alone may take up to 60 s.
         */
        private const val CONNECT_TIMEOUT = 20L
        private const val READ_TIMEOUT = 60L
        private const val WRITE_TIMEOUT = 60L
        private const val CALL_TIMEOUT = 70L

        /**
         * Keyed by interface Class and filled lazily by getApiClient; values are Retrofit proxies
         * typed Any and cast back on the way out.
         */
        private lateinit var sClients: ConcurrentHashMap<Class<*>, Any>
        /**
         * Rx counterpart of sClients, so the same interface can have one LiveData-style proxy and
         * one Rx proxy built on different Retrofits; auth0TokenApiClientRx also stores an entry
         * here under Auth0::class.java.
         */
        private lateinit var sRxClients: ConcurrentHashMap<Class<*>, Any>

        /**
         * Nullable rather than lateinit because the auth0 getter builds it on first use; init()
         * never resets it.
         */
        private var sAuth0RetrofitRx: Retrofit? = null

        /**
         * Each lateinit Retrofit here is assigned once per init() call; reading one before init()
         * has run throws UninitializedPropertyAccessException.
         */
        private lateinit var sRetrofit: Retrofit
        private lateinit var sRetrofitRx: Retrofit
        private lateinit var sRetrofitV1: Retrofit
        private lateinit var sRetrofitV1Rx: Retrofit
        private lateinit var sRetrofitPubV1Rx: Retrofit
        private lateinit var sConfigRetrofit: Retrofit
        private lateinit var sRetrofitPubV1: Retrofit
        private lateinit var sRetrofitPubV2: Retrofit
        private lateinit var sRetrofitCreatorAccounts: Retrofit

        private lateinit var sRetrofitPubWishesV3: Retrofit
        private lateinit var sRetrofitPubWishesV3Rx: Retrofit
        private lateinit var sRetrofitLtkWebV1: Retrofit
        private lateinit var sRetrofitAlgolia1: Retrofit
        private lateinit var sRetrofitAnalytics: Retrofit
        private lateinit var sRetrofitGiftGuides: Retrofit
        private lateinit var sZendeskRequests: Retrofit

        var hasHttpInterceptor: Boolean = false

        /**
         * Each read returns whatever client init() last assigned, so a caller that kept an earlier
         * reference still uses the previous client after init() runs again.
         */
        val okHttpClient: OkHttpClient
            get() = _okHttpClient
        /**
         * Every client built in this file adds the retry interceptor from this instance. It must
         * be initialized before the init block runs, because init() calls createOkHttpClient.
         */
        val okHttpInterceptor: ClientFactoryOkHttpInterceptor = ClientFactoryOkHttpInterceptor()
        /**
         * Grows one entry at a time up to MAX_CURRENT_UPLOAD_CLIENTS and is not cleared by init(),
         * so pooled clients outlive a re-init.
         */
        private val sUploadOkHttpsLients: ArrayList<OkHttpClient> = ArrayList()
        /**
         * Both Ktor APIs are created on first read of their getters and set back to null by
         * init(), so the next read after a re-init creates new ones.
         */
        private var sConsumerListsKtorApi: ConsumerListsKtorApi? = null
        private var sPubV1RetailerProductLinksKtorApi: PubV1RetailerProductLinksKtorApi? = null

        /**
         * Backing field for okHttpClient; buildRetrofit and buildRetrofitRx read it at call time,
         * which is why init() assigns it first.
         */
        private lateinit var _okHttpClient: OkHttpClient


        private val auth0: Retrofit?
            get() {
                if (sAuth0RetrofitRx == null) {
                    val okHttpClientLocal = createOkHttpClient()
                    sAuth0RetrofitRx = Retrofit.Builder()
                            .client(okHttpClientLocal)
                            .baseUrl("https://" + (Auth0.getAuth0().config.configs?.comAuth0Domain
                                    ?: ""))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                }
                return sAuth0RetrofitRx
            }

        private fun getRetrofit(isConfig: Boolean, isV1: Boolean): Retrofit {
            // isConfig is checked before isV1, so getRetrofit(true, true) still gets the config
            // URL; passing both false selects the v2 gateway.
            val baseUrl = when {
                isConfig -> "https://static.example/ios/production/consumer/patch/v3/"
                isV1 -> "https://prod-api-gateway.example/api/ltk/v1/"
                else -> "https://api-gateway.example/api/ltk/v2/"
            }
            // isConfig is passed through, so the config Retrofit gets only the Scalars converter
            // and no custom call adapter, while the other two get LiveData + Gson.
            return buildRetrofit(baseUrl, isConfig = isConfig, isRx = false)
        }

        private fun getRetrofitRx(isConfig: Boolean, isV1: Boolean): Retrofit {
            // Same URL choice as getRetrofit, but buildRetrofitRx ignores the config flag, so even
            // the config URL would get the RxJava2 adapter and Gson.
            val baseUrl = when {
                isConfig -> "https://static.example/ios/production/consumer/patch/v3/"
                isV1 -> "https://prod-api-gateway.example/api/ltk/v1/"
                else -> "https://api-gateway.example/api/ltk/v2/"
            }
            return buildRetrofitRx(baseUrl)
        }

        /**
         * Each of these getters builds a new Retrofit on every read. init() reads each one once
         * and stores the result, so the stored field, not the getter, is what the client lookups
         * use.
         */
        private val retrofitPubRx: Retrofit
            get() = buildRetrofitRx("https://prod-api-gateway.example/api/pub/v1/")

        private val retrofitPubV3: Retrofit
            get() = buildRetrofit(false, "https://api-gateway.example/api/ltk/v3/")

        private val retrofitPubV3Rx: Retrofit
            get() = buildRetrofitRx("https://api-gateway.example/api/ltk/v3/")

        private val retrofitAlgolia: Retrofit
            get() = buildRetrofit(false, "https://YOUR_ALGOLIA_APP_ID-dsn.algolia.net/1/indexes/")

        /**
         * Uses the three-argument overload with isRx true. Because getApiClient and getApiClientRx
         * both read the stored sRetrofitGiftGuides, GiftGuidesApiClient comes from an Rx-adapted
         * Retrofit on both paths.
         */
        private val retrofitGiftGuidesRx: Retrofit
            get() = buildRetrofit("https://prod-api-gateway.example/api/gift_guides/v1/", false, true)

        private val retrofitPubV1: Retrofit
            get() = buildRetrofit(false, "https://prod-api-gateway.example/api/pub/v1/")

        private val retrofitPubV2: Retrofit
            get() = buildRetrofit(false, "https://prod-api-gateway.example/api/pub/v2/")

        private val retrofitLtkWebV1: Retrofit
            get() = buildRetrofit(false, "https://prod-api-gateway.example/api/ltk-web/v1/")

        private val retrofitAnalytics: Retrofit
            get() = buildRetrofit(false, "https://prod-api-gateway.example/analytics/")

        private val retrofitCreatorAccounts: Retrofit
            get() = buildRetrofit(false, "https://api-gateway.example/api/creator-account-service/v1/")

        private val retroZendeskRequests: Retrofit
            get() = buildRetrofitRx("https://support.zendesk.example")

        /**
         * Shorthand for the non-Rx case: config gets Scalars, anything else gets
         * LiveDataCallAdapterFactory with Gson.
         */
        private fun buildRetrofit(isConfig: Boolean, baseUrl: String): Retrofit {
            return buildRetrofit(baseUrl, isConfig, false)
        }

        private fun buildRetrofit(baseUrl: String,
                                  isConfig: Boolean,
                                  isRx: Boolean): Retrofit {
            val builder = Retrofit.Builder()
            builder.client(_okHttpClient).baseUrl(baseUrl)
            // Branches are tested in order, so isConfig wins over isRx; buildRetrofit(url, true,
            // true) gets only the Scalars converter and Retrofit's default call adapter.
            when {
                isConfig -> builder.addConverterFactory(ScalarsConverterFactory.create())
                isRx -> builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                else -> builder.addCallAdapterFactory(LiveDataCallAdapterFactory()).addConverterFactory(GsonConverterFactory.create())
            }
            return builder.build()
        }

        /**
         * Equivalent to buildRetrofit(baseUrl, false, true), and it also binds to the current
         * _okHttpClient.
         */
        private fun buildRetrofitRx(baseUrl: String): Retrofit {
            val builder = Retrofit.Builder()
            builder.client(_okHttpClient).baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            return builder.build()
        }

        /**
         * Builds a separate client with the same interceptors and timeouts as createOkHttpClient,
         * plus ConsumerListsSigilIdInterceptor. That interceptor is added before the retry
         * interceptor, so application interceptors run in add order and each retried request has
         * already passed through it.
         */
        internal fun createListsOkHttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            FS.okhttp_addInterceptors(builder)
            builder.addInterceptor(DatadogKtorInstrumentation.createInterceptor())
            builder.addInterceptor(DatadogKtorInstrumentation.createTracingInterceptor())
            builder.addInterceptor(ConsumerListsSigilIdInterceptor())
            builder.addInterceptor(okHttpInterceptor.createOkHttpRetryInterceptor())
            return builder
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
                .build()
        }

        fun <T> getUploadClient(url: String, clazz: Class<T>): T {
            // Not cached: every call builds a new Retrofit and proxy against the given base URL,
            // taking the next pooled client so concurrent uploads spread over up to five clients.
            val retrofit = Retrofit.Builder().baseUrl(url)
                    .client(getNextUploadClient())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(clazz)
        }

        fun <T> getUploadClientRx(url: String, clazz: Class<T>): T {
            // Rx twin of getUploadClient; it shares the same pool and rotation index, so mixed
            // calls still advance one counter.
            val retrofit = Retrofit.Builder().baseUrl(url)
                .client(getNextUploadClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(clazz)
        }

        /**
         * Starts at -1 so the first increment in getNextUploadClient lands on index 0.
         */
        private var currentUploadClient = -1

        // Rotates through a small pool of upload clients, creating them lazily
        @Synchronized
        private fun getNextUploadClient(): OkHttpClient {
            // Rotation trace with a pool of 5: indices go 0,1,2,3,4,0,…; @Synchronized keeps the
            // increment and the pool growth atomic across threads.
            currentUploadClient = (currentUploadClient + 1) % MAX_CURRENT_UPLOAD_CLIENTS
            // Indices rise in order on the first pass, so when slot i is missing the list size is
            // exactly i and add appends at i. For example, the first call sees size 0 < 1 and
            // creates slot 0; the sixth call gets index 0 with size 5 and reuses it.
            if (sUploadOkHttpsLients.size < currentUploadClient + 1) {
                Timber.d("uploadpip: getNextUploadClient: creating new client, size before: %d", sUploadOkHttpsLients.size)
                sUploadOkHttpsLients.add(createOkHttpClient())
                Timber.d("uploadpip: getNextUploadClient: created new client, size after: %d", sUploadOkHttpsLients.size)
            }
            Timber.d("uploadpip: getNextUploadClient: next client index: %d", currentUploadClient)
            return sUploadOkHttpsLients[currentUploadClient]
        }

        fun createOkHttpClient(doNotFollowRedirects: Boolean = false): OkHttpClient {
            // Every call returns a new client with its own connection pool and dispatcher, so the
            // upload pool and the Auth0 client share no connections with _okHttpClient.
            val builder = OkHttpClient.Builder()
            // Interceptors run in the order added: those from FS.okhttp_addInterceptors, then the
            // two Datadog ones, then the retry interceptor, which is innermost and sees requests
            // last.
            FS.okhttp_addInterceptors(builder)
            builder.addInterceptor(DatadogKtorInstrumentation.createInterceptor())
            builder.addInterceptor(DatadogKtorInstrumentation.createTracingInterceptor())
            builder.addInterceptor(okHttpInterceptor.createOkHttpRetryInterceptor())

            // With redirects off, 3xx responses reach the caller as they are instead of being
            // followed; the default of false keeps OkHttp's normal redirect handling.
            if (doNotFollowRedirects) {
                builder.followRedirects(false)
            }
            return builder
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
                .build()
        }

        fun createHttpLoggingInterceptor(): Interceptor {
            // Logs through Timber under the OkHttp tag. Any Throwable thrown while logging is
            // swallowed, so a logging problem cannot fail the request it describes.
            val logging = HttpLoggingInterceptor { message ->
                    try {
                        Timber.tag("OkHttp").d(message ?: "")
                    } catch (e: Throwable) {
                        // Logging failures are ignored
                    }
                }.apply {
                    // At Level.NONE the interceptor passes the chain through without calling the
                    // logger, and the method returns the plain Interceptor type, so a caller must
                    // cast to change the level.
                    level = HttpLoggingInterceptor.Level.NONE
                }
            return logging
        }

        @Synchronized
        private fun <T : Any> getApiClient(clazz: Class<*>): T {
            // Only the side effect of this call is used; its result is not checked, and the lookup
            // continues whether or not the device is online.
            NetworkUtilities.isOnlineOrToast()
            // The check and insert run under the companion's monitor, so each class is created
            // once for callers of this method. Classes are matched by canonical name, and any
            // unlisted class, such as AuthApiClient or UserApiClient, falls to sRetrofit on the v2
            // gateway.
            if (!sClients.containsKey(clazz)) {
                when (clazz.canonicalName) {
                    RecommendationsApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitV1.create(clazz))
                    RetailerProductsApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitPubV1.create(clazz))
                    PubV1ApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitPubV1.create(clazz))
                    PubV2ApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitPubV2.create(clazz))
                    CreatorAccountApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitCreatorAccounts.create(clazz))
                    LtkWebV1ApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitLtkWebV1.create(clazz))
                    AlgoliaApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitAlgolia1.create(clazz))
                    AnalyticsApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitAnalytics.create(clazz))
                    GiftGuidesApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitGiftGuides.create(clazz))
                    WishV3ApiClient::class.java.canonicalName ->
                        sClients.putIfAbsent(clazz, sRetrofitPubWishesV3.create(clazz))
                    else -> sClients.putIfAbsent(clazz, sRetrofit.create(clazz))
                }
            }
            // The cast to T is unchecked; asking for T that differs from clazz only fails as a
            // ClassCastException where the caller uses the result.
            return sClients[clazz] as T
        }

        @Synchronized
        private fun <T : Any> getApiClientRx(clazz: Class<*>): T {
            NetworkUtilities.isOnlineOrToast()
            // Unlike getApiClient, there is no containsKey guard here, so each call builds a new
            // proxy. Once a client is cached, putIfAbsent drops that new proxy and the first
            // cached instance is returned. WishListSearchApiClient and RecommendationsApiClient
            // both resolve to sRetrofitV1Rx.
            when (clazz.canonicalName) {
                PubV1ApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sRetrofitPubV1Rx.create(clazz))
                RecommendationsApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sRetrofitV1Rx.create(clazz))
                GiftGuidesApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sRetrofitGiftGuides.create(clazz))
                ZendeskApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sZendeskRequests.create(clazz))
                WishListSearchApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sRetrofitV1Rx.create(clazz))
                WishV3ApiClient::class.java.canonicalName ->
                    sRxClients.putIfAbsent(clazz, sRetrofitPubWishesV3Rx.create(clazz))
                else -> sRxClients.putIfAbsent(clazz, sRetrofitRx.create(clazz))
            }
            // Unchecked cast, as in getApiClient; the value is whatever proxy was stored first for
            // clazz.
            return sRxClients[clazz] as T
        }

        /**
         * This caches its client in sRxClients under the Auth0 key, apart from the
         * AuthTokenApiClient key used by authTokenApiClientRx, so it is always backed by the
         * Auth0 domain Retrofit.
         */
        fun auth0TokenApiClientRx(context: Context): AuthTokenApiClient? {
            // The auth0 getter already builds on null; this assignment just stores what it
            // returns.
            if (sAuth0RetrofitRx == null) {
                sAuth0RetrofitRx = auth0
            }
            if (sAuth0RetrofitRx != null) {
                val client = sAuth0RetrofitRx!!.create(AuthTokenApiClient::class.java)
                if (client != null) {
                    // putIfAbsent returns the existing value or null. If another call already
                    // cached a client, that one is returned and the new proxy is dropped, so
                    // callers share one instance until init() replaces sRxClients.
                    val oldClient = sRxClients.putIfAbsent(Auth0::class.java, client)
                    return if (oldClient is AuthTokenApiClient) {
                        oldClient
                    } else {
                        client
                    }
                }
            }
            return null
        }

        /**
         * Both token getters fall to the default branches: this one goes to sRetrofit with
         * LiveData, and the Rx one goes to sRetrofitRx. Neither shares the cache entry or Retrofit
         * that auth0TokenApiClientRx uses.
         */
        val authTokenApiClient: AuthTokenApiClient
            get() = getApiClient(AuthTokenApiClient::class.java)

        val authTokenApiClientRx: AuthTokenApiClient
            get() = getApiClientRx(AuthTokenApiClient::class.java)

        val authApiClient: AuthApiClient
            get() = getApiClient(AuthApiClient::class.java)

        val userApiClient: UserApiClient
            get() = getApiClient(UserApiClient::class.java)

        val userApiClientRx: UserApiClient
            get() = getApiClientRx(UserApiClient::class.java)

        val postsApiClient: LtksApiClient
            get() = getApiClient(LtksApiClient::class.java)

        val postsApiClientRx: LtksApiClient
            get() = getApiClientRx(LtksApiClient::class.java)

        val likesApiClient: LikesApiClient
            get() = getApiClient(LikesApiClient::class.java)

        val likesApiClientRx: LikesApiClient
            get() = getApiClientRx(LikesApiClient::class.java)

        val instagramApiClient: InstagramApiClient
            get() = getApiClient(InstagramApiClient::class.java)

        val publishersApiClient: PublishersApiClient
            get() = getApiClient(PublishersApiClient::class.java)

        val publishersApiClientRx: PublishersApiClient
            get() = getApiClientRx(PublishersApiClient::class.java)

        /**
         * RecommendationsApiClient is one of the routed classes: the non-Rx getter uses
         * sRetrofitV1, and the Rx getter uses sRetrofitV1Rx.
         */
        val recommendationsApiClient: RecommendationsApiClient
            get() = getApiClient(RecommendationsApiClient::class.java)

        val recommendationsApiClientRx: RecommendationsApiClient
            get() = getApiClientRx(RecommendationsApiClient::class.java)

        val searchProductsApiClient: SearchProductsApiClient
            get() = getApiClient(SearchProductsApiClient::class.java)

        val searchProductsApiClientRx: SearchProductsApiClient
            get() = getApiClientRx(SearchProductsApiClient::class.java)

        val searchApiClient: SearchPublishersApiClient
            get() = getApiClient(SearchPublishersApiClient::class.java)

        val searchApiClientRx: SearchPublishersApiClient
            get() = getApiClientRx(SearchPublishersApiClient::class.java)

        val policyAcceptanceApiClient: PolicyAcceptanceApiClient
            get() = getApiClient(PolicyAcceptanceApiClient::class.java)

        val followsStatisticsApiClient: FollowsStatisticsApiClient
            get() = getApiClient(FollowsStatisticsApiClient::class.java)

        val followersApiClient: FollowersApiClient
            get() = getApiClient(FollowersApiClient::class.java)

        val followersApiClientRx: FollowersApiClient
            get() = getApiClientRx(FollowersApiClient::class.java)

        val activitiesApiClient: ActivitiesApiClient
            get() = getApiClient(ActivitiesApiClient::class.java)

        val productsApiClient: ProductsApiClient
            get() = getApiClient(ProductsApiClient::class.java)

        val productsApiClientRx: ProductsApiClient
            get() = getApiClientRx(ProductsApiClient::class.java)

        val productDetailsApiClient: ProductDetailsApiClient
            get() = getApiClient(ProductDetailsApiClient::class.java)

        val productDetailsApiClientRx: ProductDetailsApiClient
            get() = getApiClientRx(ProductDetailsApiClient::class.java)

        val recentlyViewedProductsApiClient: RecentlyShoppedProductsApiClient
            get() = getApiClient(RecentlyShoppedProductsApiClient::class.java)

        val recentlyViewedProductsApiClientRx: RecentlyShoppedProductsApiClient
            get() = getApiClientRx(RecentlyShoppedProductsApiClient::class.java)

        val wishlistApiClient: WishListApiClient
            get() = getApiClient(WishListApiClient::class.java)

        val wishlistApiClientRx: WishListApiClient
            get() = getApiClientRx(WishListApiClient::class.java)

        /**
         * Routed to sRetrofitPubWishesV3Rx on the v3 gateway, while a non-Rx lookup of the same
         * class would use sRetrofitPubWishesV3.
         */
        val wishV3ApiClientRx: WishV3ApiClient
            get() = getApiClientRx(WishV3ApiClient::class.java)

        /**
         * This class is routed only in getApiClientRx, to sRetrofitV1Rx; a getApiClient lookup
         * would fall to the v2 default.
         */
        val wishlistSearchApiClientRx: WishListSearchApiClient
            get() = getApiClientRx(WishListSearchApiClient::class.java)

        val wishCollectionsApiClient: WishCollectionApiClient
            get() = getApiClient(WishCollectionApiClient::class.java)

        val wishCollectionsApiClientRx: WishCollectionApiClient
            get() = getApiClientRx(WishCollectionApiClient::class.java)

        val consumerListsKtorApi: ConsumerListsKtorApi
            get() {
                // Not created through any Retrofit in this file; the instance persists until
                // init() nulls the field.
                if (sConsumerListsKtorApi == null) {
                    sConsumerListsKtorApi = ConsumerListsKtorApi()
                }
                return sConsumerListsKtorApi!!
            }

        val pubV1RetailerProductLinksKtorApi: PubV1RetailerProductLinksKtorApi
            get() {
                // Same lazy pattern as consumerListsKtorApi, with its own field reset by init().
                if (sPubV1RetailerProductLinksKtorApi == null) {
                    sPubV1RetailerProductLinksKtorApi = PubV1RetailerProductLinksKtorApi()
                }
                return sPubV1RetailerProductLinksKtorApi!!
            }

        /**
         * WishCollectionImageApiClient is not listed in getApiClient's mapping, so it goes to the
         * default v2 Retrofit.
         */
        val wishCollectionImageApiClient: WishCollectionImageApiClient
            get() = getApiClient(WishCollectionImageApiClient::class.java)

        val creatorAccountApiClient: CreatorAccountApiClient
            get() = getApiClient(CreatorAccountApiClient::class.java)

        val ltkWebV1ApiClient: LtkWebV1ApiClient
            get() = getApiClient(LtkWebV1ApiClient::class.java)

        val ltkWebV1ApiClientWithRx: LtkWebV1ApiClient
            get() {
                // Not cached: each read builds a new Rx Retrofit on the ltk-web v1 path and a new
                // proxy bound to the current shared client, separate from the cached non-Rx
                // ltkWebV1ApiClient.
                val retrofit = buildRetrofitRx("https://prod-api-gateway.example/api/ltk-web/v1/")
                return retrofit.create(LtkWebV1ApiClient::class.java)
            }

        /**
         * Served by sRetrofitAlgolia1 with the LiveData adapter; it uses the same shared client
         * and interceptors as the gateway calls.
         */
        val algoliaApiClient: AlgoliaApiClient
            get() = getApiClient(AlgoliaApiClient::class.java)

        val giftGuidesClientRx: GiftGuidesApiClient
            get() = getApiClientRx(GiftGuidesApiClient::class.java)

        val analyticsApiClient: AnalyticsApiClient
            get() = getApiClient(AnalyticsApiClient::class.java)

        val retailerProductsApiClientWithRx: RetailerProductsApiClient
            get() {
                // Same uncached pattern as ltkWebV1ApiClientWithRx, on the pub v1 path.
                // getApiClient maps RetailerProductsApiClient to sRetrofitPubV1 for its non-Rx
                // form.
                val retrofit = buildRetrofitRx("https://prod-api-gateway.example/api/pub/v1/")
                return retrofit.create(RetailerProductsApiClient::class.java)
            }

        /**
         * PubV1ApiClient has routes in both lookups: sRetrofitPubV1 here and sRetrofitPubV1Rx for
         * pubV1ApiClientRx. Both use the same pub v1 base URL with different call adapters.
         */
        val pubV1ApiClient: PubV1ApiClient
            get() = getApiClient(PubV1ApiClient::class.java)

        val pubV2ApiClient: PubV2ApiClient
            get() = getApiClient(PubV2ApiClient::class.java)

        val pubV1ApiClientRx: PubV1ApiClient
            get() = getApiClientRx(PubV1ApiClient::class.java)

        /**
         * Routed to sZendeskRequests, whose base URL is host-only; Retrofit accepts that without a
         * trailing path.
         */
        val zendeskApiClientRx: ZendeskApiClient
            get() = getApiClientRx(ZendeskApiClient::class.java)

        /** The Gen Chat module asks for these two in call form. */
        fun getConsumerChatService(): ConsumerChatService = getApiClient(ConsumerChatService::class.java)

        /**
         * Neither chat interface is listed in getApiClient, so both use sRetrofit on the v2
         * gateway with the LiveData adapter.
         */
        fun getChatFeedbackApi(): ChatFeedbackApi = getApiClient(ChatFeedbackApi::class.java)

        fun init() {
            // Must come first, because every buildRetrofit and buildRetrofitRx call below binds
            // the Retrofit to the current _okHttpClient.
            _okHttpClient = createOkHttpClient()
            sRetrofit = getRetrofit(false, false)
            sRetrofitRx = getRetrofitRx(false, false)
            sRetrofitV1 = getRetrofit(false, true)
            sRetrofitV1Rx = getRetrofitRx(false, true)
            // The config Retrofit gets the Scalars converter, so its interfaces deserialize bodies
            // as String or primitive values rather than through Gson.
            sConfigRetrofit = getRetrofit(true, false)
            sRetrofitGiftGuides = retrofitGiftGuidesRx
            sRetrofitPubV1 = retrofitPubV1
            sRetrofitPubV2 = retrofitPubV2
            sRetrofitCreatorAccounts = retrofitCreatorAccounts
            sRetrofitPubV1Rx = retrofitPubRx
            sRetrofitPubWishesV3 = retrofitPubV3
            sRetrofitPubWishesV3Rx = retrofitPubV3Rx
            sRetrofitLtkWebV1 = retrofitLtkWebV1
            sRetrofitAlgolia1 = retrofitAlgolia
            sRetrofitAnalytics = retrofitAnalytics
            sZendeskRequests = retroZendeskRequests
            // Fresh maps drop proxies built on the previous Retrofits, so lookups after a re-init
            // create new ones. The Auth0 Retrofit and the upload pool are not part of this reset.
            sClients = ConcurrentHashMap()
            sRxClients = ConcurrentHashMap()
            sConsumerListsKtorApi = null
            sPubV1RetailerProductLinksKtorApi = null
        }

        /**
         * Runs after every earlier property initializer in the companion, so okHttpInterceptor,
         * the upload list and currentUploadClient already hold values. Moving this block above
         * them would make createOkHttpClient read an uninitialized okHttpInterceptor.
         */
        init {
            init()
        }
    }

}
