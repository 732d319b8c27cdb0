/*
 * Acts as the app's single network gateway: it owns two Ktor clients that share one platform
 * engine, one without OAuth and one with OAuth token handling plus retries. It also holds every
 * feature service object and the helpers that build query strings and user-agent text. The CRUD
 * wrappers move work onto a coroutine dispatcher and hand off to request functions. When the cache
 * flag is set, responses go through processNetworkResponse, which keeps the persistent cache in
 * applicationStorage in step with the HTTP status. Bearer tokens are read from the stored account
 * auth each time a request is built.
 */
package common.api

import api.OAuthFeature
import api.brands.BrandsApi
import api.cart.Cart
import api.collections.Collections
import api.comments.CommentsApi
import api.contacts.ContactSyncApi
import api.createpost.CreatePost
import api.creatoranalytics.CreatorAnalytics
import api.creatoranalytics.ModernCreatorAnalytics
import api.dailydrops.DailyDrops
import api.deal.Deal
import api.deeplink.DeeplinkTracker
import api.follow.Follow
import api.interests.InterestsApi
import api.ltksetting.LtkSetting
import api.matchmaking.Matchmaking
import api.notifications.Notifications
import api.posts.Posts
import api.presentationservice.PresentationService
import api.sales.Sales
import api.searchassistservice.SearchAssistService
import api.settings.Settings
import api.shopstats.ShopStats
import api.shortlink.ShortLink
import api.socialproof.PostStars
import api.subscribe.Subscribe
import api.user.User
import api.wishlists.WishList
import applicationstorage.ApplicationStorage
import common.PRESENTATION_SERVICE_PLATFORM
import common.PlatformServiceLocator
import common.Repo
import common.extensions.KotlinExtensions
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCache
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal const val DEFAULT_LIMIT = 20
internal const val AUTHORIZATION = "Authorization"
internal const val BEARER = "Bearer"
/**
 * Base of the token endpoint that Authentication posts its password-grant form to.
 */
internal const val API_AUTH_URL = "https://auth.storefront.example"

internal const val LANGUAGE_HEADER_KEY = "Accept-Language"
internal const val LANGUAGE_HEADER_VALUE = "en-US,en;q=0.9"

class Api : KoinComponent {
    /**
     * Optional hooks for response and request-exception events; they stay null until something
     * assigns them.
     */
    internal var onNetworkResponse: ((HttpResponse) -> Unit)? = null
    internal var onNetworkException: ((ClientRequestException) -> Unit)? = null

    /**
     * One engine from the platform locator backs both noOAuthClient and client.
     */
    private val clientEngine = PlatformServiceLocator().httpClientEngine
    // Application Level Dependency Injections
    val applicationStorage: ApplicationStorage by inject()
    val api: Api by inject()
    val repo: Repo by inject()

    /**
     * Feature service objects are created eagerly, once per Api instance, when the class is
     * constructed.
     */
    val account = Account()
    val activities = Activities()
    val authentication = Authentication()
    val ltk = Ltk()
    val product = Product()
    val profile = Profile()
    val ltkSetting = LtkSetting()
    val amazonS3 = AmazonS3()
    val matchMaking = Matchmaking()
    val giftGuides = GiftGuides()
    val createPost = CreatePost()
    val deeplink = DeeplinkTracker()
    val sales = Sales()
    val wishList = WishList()
    val creatorAnalytics = CreatorAnalytics()
    val modernCreatorAnalytics = ModernCreatorAnalytics()
    val presentationService = PresentationService()
    val dailyDrops = DailyDrops()
    val deal = Deal()
    val cart = Cart()
    val follow = Follow()
    val search = Search()
    val creatorService = CreatorService()
    val posts = Posts()
    val shortLink = ShortLink()
    val refinements = Refinements()
    val suggestions = Suggestions()
    val collections = Collections()
    val settings = Settings()
    val subscribe = Subscribe()
    val user = User()
    val postStats = PostStars()
    val notifications = Notifications()
    val shopStats = ShopStats()
    val searchAssistService = SearchAssistService()
    val brandsApi = BrandsApi()
    val contactSyncApi = ContactSyncApi()
    val commentsApi = CommentsApi()
    val interests = InterestsApi()

    /**
     * Must stay declared above the two clients, because their builders call RsUserAgent, which
     * reads buildConfig while the property initializers run.
     */
    var buildConfig = BuildConfig()

    /**
     * Caches built user-agent strings keyed by network version, so each version's string is built
     * at most once.
     */
    private val userAgents = mutableMapOf<String, String>()

    fun clearAllCaches() {
        applicationStorage.clearLocalStorage()
    }

    /**
     * Returns the stored access token with surrounding whitespace trimmed, or an empty string when
     * no auth is saved; callers test isNotBlank before adding a header.
     */
    internal fun returnToken(): String {
        return applicationStorage.account.loadAuth()?.accessToken?.trim() ?: ""
    }

    /**
     * Builds a query string from the map, skipping null values and any value the nullIfBlank
     * extension turns to null; e.g. a=1, b=null, ids[]2=x gives "?a=1&ids[]=x".
     */
    fun setParams(map: Map<String, *>): String {
        var isFirst = true
        return map.entries
            .mapNotNull {
                // Returning null here drops the entry, so isFirst is still true and the next kept
                // entry gets the "?".
                val value = with(KotlinExtensions) { it.value?.toString()?.nullIfBlank() } ?: return@mapNotNull null
                "${if (isFirst) "?" else "&"}${if (it.key.contains("[]")) {
                    "${it.key.substringBeforeLast("[]")}[]"
                } else {
                    it.key
                }}=$value".also {
                    // isFirst flips only after an entry is actually emitted, which keeps a skipped
                    // first entry from costing the "?".
                    isFirst = false
                }
            }
            .joinToString("")
    }

    /**
     * Repeats one key for each value, e.g. prefix id with [a, b] gives "?id=a&id=b"; an empty list
     * gives "".
     */
    fun setParams(prefix: String, args: List<String>): String {
        var isFirst = true
        return args.joinToString("") {
            "${if (isFirst) "?" else "&"}$prefix=$it".also {
                isFirst = false
            }
        }
    }

    fun getNetworkVersion(): String {
        return buildConfig.KTOR_VERSION + " ktor"
    }

    /**
     * Installs the UserAgent plugin; the agent string is computed once, when the client is built,
     * from buildConfig as it is at that moment.
     */
    fun HttpClientConfig<*>.RsUserAgent() {
        install(UserAgent) {
            agent = getUserAgent(getNetworkVersion(), buildConfig.SDK_VERSION, buildConfig.APP_VERSION)
        }
    }

    fun setUserAgent() {
        noOAuthClient.config {
            install(UserAgent) {
                agent = getUserAgent(getNetworkVersion(), buildConfig.SDK_VERSION, buildConfig.APP_VERSION)
            }
        }
        client.config {
            install(UserAgent) {
                agent = getUserAgent(getNetworkVersion(), buildConfig.SDK_VERSION, buildConfig.APP_VERSION)
            }
        }
    }

    /**
     * Returns the cached string for networkVersion if there is one; otherwise it builds, stores
     * and returns it, so later calls with other SDK or app versions get the first string.
     */
    fun getUserAgent(networkVersion: String, androidSdkVersion: String, appVersion: String): String {
        // Only the value "android" selects the Android format; any other platform value falls
        // through to the iOS format.
        return userAgents[networkVersion] ?: if (PRESENTATION_SERVICE_PLATFORM == "android") {
            "LTK Consumer/$networkVersion/$androidSdkVersion Android/$appVersion".let {
                userAgents[networkVersion] = it
                userAgents[networkVersion]!!
            }
        } else {
            "LTK /$networkVersion/$androidSdkVersion iOS/$appVersion".let {
                userAgents[networkVersion] = it
                userAgents[networkVersion]!!
            }
        }
    }

    /**
     * Goes through noOAuthClient, so no bearer token is sent; runCatching turns any failure into a
     * null result.
     */
    suspend fun s3get(url: String, parameters: Parameters) =
        withContext(Dispatchers.Default) {
            runCatching {
                noOAuthClient.get(url) {
                    header("Accept-Language", "en-US,en;q=0.9")
                }
            }.getOrNull()
        }

    suspend fun getImage(url: String, size: Int): ByteArray? {
        return withContext(Dispatchers.Default) {
            runCatching {
                // The size becomes the last query value, e.g. size 300 ends the URL with w=300;
                // the authenticated client is used, and a failed request or body read gives null.
                val response = client.get("$url${"?q=75&fm=pjpg&w=$size"}")
                response.body<ByteArray>()
            }.getOrNull()
        }
    }

    /* Standardized Api Wrapper; Main JSON Api funcs based on CRUD */

    suspend fun get(
        url: String,
        parameters: List<ApiGetQueryParameter> = listOf(),
        locale: String = "",
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        useCacheFeatureFlag: Boolean,
        applicationContext: PersistentCacheApplicationContext,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        // Runs the cache-aware getBody on Dispatchers.Default and returns whatever text it
        // produces.
        return withContext(Dispatchers.Default) {
            getBody(useCacheFeatureFlag, applicationContext, url, parameters, processStatus, locale, includeToken, headers)
        }
    }

    /**
     * Syncs the persistent cache with the outcome: on success it refreshes an existing entry or
     * stores a new one keyed with requestBody; on failure it removes the matching cached entry.
     */
    internal suspend fun processNetworkResponse(
        resp: HttpResponse,
        cachedResponse: PersistentCache?,
        applicationContext: PersistentCacheApplicationContext,
        requestBody: String?,
        processStatus: ((String?, String?) -> Unit)?
    ): String {
        if (resp.status.isSuccess()) {
            if (cachedResponse != null) {
                applicationStorage.cache.update(cachedResponse, applicationContext)
            } else {
                applicationStorage.cache.store(resp, requestBody, applicationContext)
            }
        } else {
            if (cachedResponse != null) {
                applicationStorage.cache.removeErroredRequest(cachedResponse, applicationContext)
            }
        }
        // Reports the numeric status as text, e.g. "404", together with the body before returning
        // that same body.
        processStatus?.invoke(resp.status.value.toString(), resp.bodyAsText())
        return resp.bodyAsText()
    }

    internal suspend fun networkGet(
        url: String,
        parameters: List<ApiGetQueryParameter> = listOf(),
        locale: String = "",
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        applicationContext: PersistentCacheApplicationContext,
        cachedResponse: PersistentCache? = null,
        useCacheFeatureFlag: Boolean,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            // Named arguments carry the values to networkGetRequest, whose parameter names differ
            // from this wrapper's.
            networkGetRequest(
                url = url,
                queryParameters = parameters,
                applicationContext = applicationContext,
                cachedResponse = cachedResponse,
                headers = headers,
                includeToken = includeToken,
                locale = locale,
                useCacheFeatureFlag = useCacheFeatureFlag,
                processStatus = processStatus,
            )
        }
    }

    suspend fun patch(
        url: String,
        jsonBody: String,
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
    ): String {
        return withContext(Dispatchers.Default) {
            patchBody(includeToken, url, jsonBody, headers)
        }
    }

    suspend fun patchStrict(
        url: String,
        jsonBody: String,
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        debugLabel: String = "PATCH-STRICT"
    ): String {
        // Unlike the other wrappers, the strict variants run on Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            // Not recursive: the leading Boolean argument resolves to the other patchStrict
            // overload.
            patchStrict(includeToken, url, debugLabel, jsonBody, headers)
        }
    }

    suspend fun postJsonBodyStrict(
        url: String,
        jsonBody: String,
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        debugLabel: String = "POST-STRICT"
    ): String {
        return withContext(Dispatchers.IO) {
            // Any failure surfaces as an exception from postJsonBodyStrictRequest rather than as
            // fallback text.
            postJsonBodyStrictRequest(includeToken, url, debugLabel, jsonBody, headers)
        }
    }

    /**
     * Returns the raw response, or null, from deleteBody instead of body text.
     */
    suspend fun delete(url: String, parameters: Parameters, includeToken: Boolean = true): HttpResponse? {
        return withContext(Dispatchers.Default) {
            deleteBody(includeToken, url, parameters)
        }
    }

    suspend fun postForm(
        url: String,
        formData: Parameters,
        includeToken: Boolean = true,
        useCacheFeatureFlag: Boolean,
        applicationContext: PersistentCacheApplicationContext,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            // The leading Boolean resolves to a different postForm overload, not to this function.
            postForm(useCacheFeatureFlag, applicationContext, url, formData, includeToken, processStatus)
        }
    }

    internal suspend fun networkPostForm(
        url: String,
        formData: Parameters,
        includeToken: Boolean = true,
        applicationContext: PersistentCacheApplicationContext,
        cachedResponse: PersistentCache? = null,
        useCacheFeatureFlag: Boolean,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            networkPostFormBody(includeToken, url, useCacheFeatureFlag, cachedResponse, applicationContext, formData, processStatus)
        }
    }

    suspend fun postJsonBody(
        url: String,
        jsonBody: String?,
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        useCacheFeatureFlag: Boolean,
        applicationContext: PersistentCacheApplicationContext,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            postJsonBodyCached(useCacheFeatureFlag, applicationContext, url, jsonBody, processStatus, includeToken, headers)
        }
    }

    internal suspend fun networkPostJsonBody(
        url: String,
        jsonBody: String?,
        includeToken: Boolean = true,
        headers: Map<String, String> = mapOf(),
        applicationContext: PersistentCacheApplicationContext,
        cachedResponse: PersistentCache? = null,
        useCacheFeatureFlag: Boolean,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            // Passing this@Api first selects the other networkPostJsonBody signature, not this
            // member.
            networkPostJsonBody(this@Api, includeToken, url, useCacheFeatureFlag, cachedResponse, applicationContext, jsonBody, processStatus, headers)
        }
    }

    suspend fun postJsonBodyNoAuth(
        url: String,
        jsonBody: String?,
        headers: Map<String, String> = mapOf(),
        useCacheFeatureFlag: Boolean,
        applicationContext: PersistentCacheApplicationContext,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            postJsonBodyNoAuthCached(useCacheFeatureFlag, applicationContext, url, jsonBody, processStatus, headers)
        }
    }

    internal suspend fun networkPostJsonBodyNoAuth(
        url: String,
        jsonBody: String?,
        headers: Map<String, String> = mapOf(),
        applicationContext: PersistentCacheApplicationContext,
        cachedResponse: PersistentCache? = null,
        useCacheFeatureFlag: Boolean,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        return withContext(Dispatchers.Default) {
            try {
                // Goes through the client without OAuth, and no Authorization header is added
                // here.
                val response = noOAuthClient.post(url) {
                    contentType(ContentType.Application.Json)
                    setBody(jsonBody)
                    headers { headers.forEach { append(it.key, it.value) } }
                }
                // With the flag off the cache is untouched, and the plain body text is returned.
                if (useCacheFeatureFlag) {
                    processNetworkResponse(response, cachedResponse, applicationContext, jsonBody, processStatus)
                } else {
                    response.body<String>()
                }
            } catch (e: Throwable) {
                "{}"
            }
        }
    }

    suspend fun put(
        url: String,
        body: String?,
        headers: Map<String, String> = mapOf(),
        useCacheFeatureFlag: Boolean,
        cachedResponse: PersistentCache? = null,
        applicationContext: PersistentCacheApplicationContext,
        processStatus: ((String?, String?) -> Unit)? = null
    ): String {
        // Runs on the caller's dispatcher; there is no withContext here.
        return try {
            val resp = client.put(url) {
                contentType(ContentType.Application.Json)
                setBody(body)
                headers {
                    // The bearer header is added only for a non-blank token; caller headers are
                    // appended after it.
                    if (returnToken().isNotBlank()) append(AUTHORIZATION, "$BEARER ${returnToken()}")
                    headers.forEach { append(it.key, it.value) }
                }
            }
            if (useCacheFeatureFlag) {
                processNetworkResponse(resp, cachedResponse, applicationContext, body, processStatus)
            } else {
                resp.bodyAsText()
            }
        } catch (e: Exception) {
            "{}"
        }.also {
            // In debug builds the final text is logged, including the "{}" fallback.
            if (api.buildConfig.IS_DEBUG) {
                repo.onConsoleLog("<-- PUT: ", it)
            }
        }
    }

    /**
     * Sends without token handling, and its exception handler and response validator come from the
     * noOAuth helpers bound to this Api.
     */
    val noOAuthClient = HttpClient(clientEngine) {
        install(Logging)
        RsUserAgent()
        HttpResponseValidator {
            handleResponseExceptionWithRequest(noOAuthClientExceptionHandler(this@Api))
            validateResponse(noOAuthClientResponseValidator(this@Api))
        }
    }

    fun setupHttpClients() {
        // noop
    }

    /**
     * Authenticated client: OAuthFeature supplies, refreshes and identifies the token through
     * helpers bound to this Api.
     */
    val client = HttpClient(clientEngine) {
        install(Logging)
        install(HttpRequestRetry) {
            maxRetries = 2
            // The retry number starts at 1, so the two retries wait 2000 ms and then 4000 ms.
            delayMillis { retry -> retry * 2000L }
        }
        install(OAuthFeature.Feature) {
            getToken = clientGetToken(this@Api)
            refreshToken = clientRefreshToken(this@Api)
            userId = clientUserId(this@Api)
        }

        RsUserAgent()
        HttpResponseValidator {
            handleResponseExceptionWithRequest(clientExceptionHandler(this@Api))
            validateResponse(clientResponseValidator(this@Api))
        }
    }
}
