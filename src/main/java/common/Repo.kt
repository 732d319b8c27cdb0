/*
 * Wraps the backend calls the app makes (auth, follows, interests, gift guides, wishes, carts,
 * deeplinks, profiles) and turns each raw response string into a ResponseDataObject, reporting
 * JSON decode failures through onSerializationError and other failures through onConsoleError.
 * Several reads check a cache first: MemoryCache, ApplicationStorage, or the recently-viewed SQL
 * table guarded by a TimeToLive entry. initializeTables must run before any table-backed call.
 * While the config table is missing, reading configTable starts one background coroutine. That
 * coroutine re-creates the tables and refreshes ConfigSettings every few seconds until the table
 * appears or time runs out, then notifies the IOnConfigTableData registrants.
 */
package common

import common.models.ProfileUser
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfiles
import applicationstorage.ApplicationStorage
import cache.DriverFactory
import cache.RecentlyViewProductsTable.RecentProductsTable
import common.api.Api
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import models.postlimits.PostLimitsRoot
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repo.CreatorAnalyticsRepo
import repo.IOnConfigTableData
import repo.ModernCreatorAnalyticsRepo
import repo.ProductRepo
import repo.WishListRepo
import io.ktor.http.HttpStatusCode
import models.AddWish
import models.Auth
import models.BrandProfile
import models.BrandProfileResponse
import models.CommissionProfileResponse
import models.CreatorServiceAccount
import models.CreatorServiceAccountWrapper
import models.FollowResponse
import models.FollowersRequestData
import models.Wish
import java.util.concurrent.CancellationException
import models.interests.InterestFollowingResponse
import models.interests.InterestGroup
import models.interests.InterestTranslation
import models.interests.InterestTranslationResponse
import models.interests.RecommendGroupedInterestsResponse
import models.interests.RecommendInterestsResponse
import api.interests.InterestsApi
import models.interests.Interest
import models.interests.ListPostsInterestsResponse
import models.interests.SearchInterestsResponse
import api.activities.BanditRecommendationsRequest
import common.extensions.KotlinExtensions
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.offsetAt
import models.FollowersStatistics
import models.Follows
import kotlin.DeprecationLevel
import memorycache.MemoryCache
import models.GiftGuide
import models.GiftGuideCategories
import models.GiftGuideCategory
import models.nextPageToken
import models.GiftGuidesByCategoryReturn
import models.GiftGuidesForCategories
import models.GiftGuidesReturn
import models.Profile
import kotlinx.serialization.decodeFromString
import memorycache.MemoryCacheType
import models.Likes
import models.LtkProfileRecommendations
import models.Ltks
import models.presentationservice.PresentationServicePage
import models.LtkSetting
import models.LtkSettings
import models.LtkSignedPolicies
import models.LtkSignedPolicy
import models.Product
import models.Products
import models.Profiles
import models.RecentProduct
import models.RecentProducts
import models.TimeToLive
import models.UserInfo
import cache.CacheData
import common.models.Login
import io.ktor.client.statement.HttpResponse
import models.RestUser
import models.Wishes
import api.cart.AddToCartPostRequest
import io.ktor.client.statement.bodyAsText
import models.MatchMakingSideLoad
import io.ktor.http.decodeURLQueryComponent
import models.RecommendationInteraction
import models.RecommendationInteractionResponse
import api.deeplink.NewSchemaDeeplinkRequest
import api.deeplink.NewSchemaV2DeeplinkSourcesRequest
import api.deeplink.QueryParams
import api.deeplink.RedirectStatusRequest

/**
 * Holds the shared repos and the local tables.
 * The tables are only available after initializeTables(driverFactory: DriverFactory) has been called.
 */
class Repo : KoinComponent {
    /**
     * Injected through Koin. It is the persistent store this class uses for saved auth, cached
     * profiles, user info, the follow flags and the debug date override.
     */
    private val applicationStorage: ApplicationStorage by inject()
    /**
     * Injected through Koin. It gives access to the per-service API clients; every network call in
     * this class goes through one of its sub-clients.
     */
    private val api: Api by inject()

    /**
     * Called with the decode exception whenever a response body fails to parse. Most methods still
     * return ResponseCode.Ok with null or default data in that case, so this hook is the only
     * signal that decoding failed.
     */
    var onSerializationError: ((SerializationException) -> Unit)? = null;
    /**
     * Called with a log tag and the exception by the interest, engagement and follow-interest
     * methods. Those methods turn failures into an Error code or false instead of throwing.
     */
    var onConsoleError: ((String, Throwable) -> Unit)? = null;
    /**
     * The background coroutine started by the configTable getter. The getter checks isActive on it
     * so that repeated reads while the table is missing start only one waiting job.
     */
    private var configTableJob: Job? = null;

    /**
     * Creates the tables once; calling this several times is ok, it remembers the latest DriverFactory instance.
     */
    fun initializeTables(driverFactory: DriverFactory) {
        // Stored on every call, even after the tables exist, so that the retry loop in
        // waitThenPublishConfigTable can rebuild the tables with the most recent factory.
        this.latestDriverFactory = driverFactory;
        if(!this.tablesInitialized){
            this.tablesInitialized = true;
            recentProductTable = RecentProductsTable(driverFactory)
            staticLocalizationTable = StaticLocalizationTable(driverFactory)
            // Goes through the configTable property setter, which only stores the value;
            // registrants are notified later, by the getter or by the waiting job.
            configTable = ConfigTable(driverFactory);
        }
    }

    /**
     * Backing value for configTable. It is read directly inside the wait loop so that those checks
     * do not trigger the getter's side effects (publishing or starting another job).
     */
    private var _configTable: ConfigTable? = null;
    /**
     * Maps each registrant to the predicate that decides when it should stop being notified. A
     * concurrent map is used because the waiting job on Dispatchers.Default iterates it while
     * callers may register from other threads.
     */
    private val configTableRegister: ConcurrentMap<IOnConfigTableData, () -> Boolean> =
        ConcurrentMap();
    /**
     * Last factory passed to initializeTables. It is null until the first call, and the retry loop
     * does nothing while it is null.
     */
    var latestDriverFactory: DriverFactory? = null
    /**
     * Once-only guard for initializeTables; the retry loop sets it back to false to force the
     * tables to be rebuilt.
     */
    var tablesInitialized = false;
    /**
     * Accessing this before initializeTables has run throws UninitializedPropertyAccessException;
     * fetchRecentlyViewedProducts depends on it.
     */
    lateinit var recentProductTable: RecentProductsTable
    lateinit var staticLocalizationTable: StaticLocalizationTable
    /**
     * Created on first access and then shared for the life of this Repo; productRepo below works
     * the same way.
     */
    val wishListRepo by lazy { WishListRepo() }
    val productRepo by lazy { ProductRepo() }

    /**
     * Returns the config table; while it is missing, a job is started that waits for it and then notifies the registrants.
     */
    var configTable: ConfigTable?
        get() {
            // When the table exists, every read with registrants present re-runs
            // publishConfigTable, so registrants keep being notified on each read until their
            // predicate returns true.
            _configTable?.let {
                if(configTableRegister.isNotEmpty())
                    publishConfigTable();
                return it;
            } ?: run {
                // we have no config table
                if(configTableJob?.isActive == true )
                    onConsoleLog("configTable:", "Already have waiting job started, returning null")
                else {
                    onConsoleLog("configTable:", "Starting job then waiting for 60  minutes");
                    // The job runs on Dispatchers.Default in a fresh CoroutineScope that is not
                    // tied to any caller, so it outlives the read that started it and is not
                    // cancelled with that caller.
                    configTableJob = CoroutineScope(Dispatchers.Default).launch {
                        waitThenPublishConfigTable()
                        onConsoleLog("configTable:", "Leaving job")
                    }
                }
                // The launched job runs asynchronously, so this nearly always returns null;
                // callers that need the table should register with registerOnConfigTableData
                // rather than poll.
                return _configTable
            }
        }
        set(value) {
            // Only stores the value: setting a table does not notify registrants and does not
            // cancel a waiting job.
            _configTable = value
        }

    /**
     * when this method is called, code should reinitialize and refresh() the ConfigSettings object, then when we get data, we should call publishConfigTable() to notify recipients of .onConfigTableData()
     */
    private suspend fun waitThenPublishConfigTable(useCacheFeatureFlag: Boolean = false) {
        onConsoleLog(
            "configTable:",
            "waitThenPublishConfigTable(), have configTable? ${_configTable != null}"
        );

        // The empty let returns Unit, which is not null, so the run block executes only when
        // _configTable is null at this moment.
        _configTable?.let {
        } ?: run {

            onConsoleLog("configTable:", "startup: calling waitFor(60m, 5s do every)");
            // With these arguments the wait lasts at most 300,000 ms (5 minutes), checking every
            // 500 ms and running the retry block every 5,000 ms, i.e. on every tenth tick; the log
            // text's figures differ from these values.
            waitFor_configTable(300_000, 500, 5000) {
                onConsoleLog("configTable:", "startup: in doEvery()");
                // The retry runs only while the table is still missing and a factory has been
                // supplied, so if initializeTables was never called this loop just waits out the
                // timeout.
                if(_configTable == null && latestDriverFactory != null){
                    onConsoleLog("configTable:", "startup: calling reinit and refresh()");
                    // Clearing the guard makes initializeTables construct all three tables again
                    // instead of returning early.
                    if(tablesInitialized) tablesInitialized = false;
                    initializeTables(latestDriverFactory!!)
                    onConsoleLog("configTable:", "startup: tablesInitialized: ${tablesInitialized}")

                    _onConsoleLog("startup:", "waitThenPublishConfigTable() calling refresh()");
                    // Asks ConfigSettings to reload for its stored country code; the loop relies
                    // on that refresh, or on the table construction above, eventually making
                    // _configTable non-null.
                    ConfigSettings.refresh(countryCode = ConfigSettings.configCountryCode, useCacheFeatureFlag = useCacheFeatureFlag);
                }
            }

            // Runs whether the wait ended by timeout or by the table appearing; after a timeout
            // with no table it only prunes registrants and notifies no one.
            publishConfigTable();

            onConsoleLog("configTable:", "cont.resume()")
        }
        
    }

    /**
     * Forwards to whatever onConsoleLog currently holds, so reassigning onConsoleLog later also
     * changes where this goes.
     */
    private fun _onConsoleLog(logtag: String, comment: String) {
        onConsoleLog(logtag, comment);
    }

    /**
     * Log sink for all the config-table tracing and a few request dumps; it defaults to a no-op
     * that drops the messages.
     */
    var onConsoleLog: (LogTag:String, Comment:String)->Unit = { _, _ ->  };

    /**
     * Polls every interval ms until ms have elapsed or _configTable is set, running doEvery each
     * time elapsedEvery ms have passed, and returns the elapsed total. With 300000, 500 and 5000
     * the first doEvery happens at tick 10 (5,000 ms) and the loop times out after 600 ticks. With
     * the default elapsedEvery of Long.MAX_VALUE the timer never reaches zero, so doEvery would
     * run only on the early-exit path.
     */
    private suspend fun waitFor_configTable(
        ms: Long,
        interval: Long,
        elapsedEvery: Long = Long.MAX_VALUE,
        doEvery: () -> Unit = {}
    ): Long {
        var elapsed: Long = 0
        var elapsedEveryTimer = elapsedEvery;

        // The first delay comes before the loop, so the table is first checked after one interval
        // rather than immediately.
        delay(interval);
        do {
            elapsed += interval
            elapsedEveryTimer -= interval
            // The timer counts down by one interval per tick and is reset after firing, so doEvery
            // spacing stays a multiple of interval; 5000/500 gives exactly 10 ticks.
            if (elapsedEveryTimer <= 0) {
                onConsoleLog("configTable:", "doEvery() (initializeTables() and refresh()");
                doEvery();
                elapsedEveryTimer = elapsedEvery
            };

            // if we have config table during a doEvery() while waiting, break out so we can emit.
            if(elapsed >= ms || _configTable != null) {
                if(elapsed >= ms)
                    onConsoleLog("configTable:", "timed out at ${ms / 1000 / 60}min");
                else {
                    onConsoleLog("configTable:", "got _configTable before timeout");
                    // One extra doEvery call on the success path; its body only logs, since it
                    // acts only while _configTable is still null.
                    doEvery();
                }
                break;
            }
            delay(interval);
        } while (true)

        return elapsed;
    }

    /**
     * Prunes registrants first, so a registrant whose predicate already returns true is dropped
     * before it can be notified, and then calls onConfigTableData on each one left, but only if
     * the table exists.
     */
    private fun publishConfigTable() {
        clearRegistrants();

        if(_configTable != null) {
            for (registrant in configTableRegister.entries) {
                onConsoleLog("configTable:", "publishing onConfigTableData() to " + registrant.key::class.simpleName)
                registrant.key.onConfigTableData();
            }
        }
    }

    /**
     * Evaluates every registrant's predicate once, then removes those that returned true in a
     * second pass, so the map is not modified while its entries are being iterated.
     */
    private fun clearRegistrants() {
        val removeIds = mutableListOf<IOnConfigTableData>();
        for (registrant in configTableRegister.entries) if (registrant.value()) removeIds.add(registrant.key);
        for (registrant in removeIds) {
            onConsoleLog("configTable:", "asking to not be notified onConfigTableData() ${registrant::class.simpleName}")
            configTableRegister.remove(registrant);
        }
    }

    /** registers for onConfigTableData() until clearRegistrantPredicate returns true */
    fun registerOnConfigTableData(
        registrant: IOnConfigTableData,
        clearRegistrantPredicate:() -> Boolean
    ) {
        // Keyed by the registrant, so registering the same object twice replaces its earlier
        // predicate rather than adding a second entry.
        configTableRegister.put(registrant, clearRegistrantPredicate);
    }

    var isOnline: Boolean = true;

    val creatorAnalyticsRepo by lazy { CreatorAnalyticsRepo() }
    val modernCreatorAnalyticsRepo by lazy { ModernCreatorAnalyticsRepo() }

    /**
     * Never fails and always reports Ok/200: a failed fetch is replaced by the body "{}", and a
     * body that cannot be decoded yields a default PostLimitsRoot, so callers cannot tell real
     * limits from defaults by the code.
     */
    suspend fun getPostLimits(): ResponseDataObject<PostLimitsRoot> {
        val responseData  = try {
            // Catches every Exception, including coroutine cancellation, and substitutes an empty
            // JSON object.
            api.createPost.getPostLimits()
        } catch (e: Exception){
            "{}"
        }
        val responseDataObject = try {
            getFormat().decodeFromString<PostLimitsRoot>(responseData)
        } catch (e: SerializationException) {
            PostLimitsRoot();
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseDataObject, 200);
    }

    // region 1st Party API Wishes
    suspend fun addWish(ltkProductId: String): ResponseDataObject<Wish> {
        // Only decode errors are caught here; network and other exceptions from api.ltk.addWish
        // propagate to the caller. On a decode failure the result is Ok/200 with null data.
        var wish: Wish? = null
        try {
            val responseString = api.ltk.addWish(ltkProductId)
            wish = format.decodeFromString<AddWish>(responseString).wish
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = wish,
            statusCode = HttpStatusCode.OK.value
        )
    }
    // endregion

    // region 1st Party API Follows
    suspend fun addFollows(follow: FollowersRequestData, isFollowRequestedFromMatchMaking: Boolean = false)
            : ResponseDataObject<FollowResponse> {

        // Recorded before the request is sent, so the flag is updated even if the follow call then
        // fails; fetchMatchMakingProfileSideLoad reads it back.
        setWasLatestFollowRequestedFromMatchmaking(isFollowRequestedFromMatchMaking)

        // This call sits outside the try, so transport exceptions propagate; only decoding is
        // guarded.
        val responseString = api.ltk.addFollow(follow)
        var response: FollowResponse? = null
        try {
            response = format.decodeFromString<FollowResponse>(responseString)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        // On a decoded follow response, flag that the follows changed
        if (response != null) {
            setFlagIsTotalCreatorsFollowedChanged(true)
        }
        // The status is derived from whether decoding succeeded, not from the HTTP reply: a
        // decoded body gives 200 with code string "0" and text "success", a null result gives 404
        // and "not found", while responseCode stays Ok either way.
        val code = if (response != null) HttpStatusCode.OK.value else HttpStatusCode.NotFound.value
        val codeString = if (response != null) "0" else "404"
        val responseText = if (response != null) "success" else "not found"
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = code,
            httpResponseStatusCodeString = codeString,
            httpResponseStatusText = responseText
        )
    }
    /**
     * Success here means HTTP 204 No Content. A null response (or null status) maps to 404, and
     * any other status is passed through with the text "not found"; for example, 500 comes back as
     * statusCode 500, code string "500".
     */
    suspend fun removeFollows(ids: List<String>): ResponseDataObject<Any> {
        val response = api.ltk.removeFollow(ids)
        val code = response?.status?.value ?: HttpStatusCode.NotFound.value
        // The followed-creators flag is set only on 204, so callers that re-read follow totals
        // only do so after a confirmed removal.
        if (code == HttpStatusCode.NoContent.value) {
            setFlagIsTotalCreatorsFollowedChanged(true)
        }
        val responseText = if (code == HttpStatusCode.NoContent.value) "success" else "not found"
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = { Unit },
            statusCode = code,
            httpResponseStatusCodeString = code.toString(),
            httpResponseStatusText = responseText
        )
    }
    // endregion

    // region Auth
    suspend fun createAuthToken(username: String, password: String): ResponseDataObject<Auth> {
        var auth: Auth? = null
        // The auth object is saved to account storage only after it decodes; a decode failure
        // leaves the stored auth untouched and returns Ok/200 with null data.
        try {
            val responseString = api.authentication.createAuthToken(username, password)
            auth = format.decodeFromString<Auth>(responseString)
            applicationStorage.account.saveAuth(auth)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = auth,
            statusCode = HttpStatusCode.OK.value
        )
    }

    
    // endregion

    // region Creator Service
    suspend fun fetchCreatorAccount(accountId: String, xIdToken: String): ResponseDataObject<CreatorServiceAccount> {
        // Unwraps the account from its wrapper object; on a decode failure the data is null but
        // the result is still Ok/200.
        var creatorServiceAccount: CreatorServiceAccount? = null
        try {
            val responseString = api.creatorService.fetchCreatorServiceAccount(accountId, xIdToken)
            creatorServiceAccount = format.decodeFromString<CreatorServiceAccountWrapper>(responseString).account
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = creatorServiceAccount,
            statusCode = HttpStatusCode.OK.value
        )
    }

    /**
     * Unlike the older methods, a decode failure here sets ResponseCode.Error and statusCode 500;
     * other exceptions are not caught and propagate.
     */
    suspend fun fetchCommissionProfile(accountId: String, xIdToken: String): ResponseDataObject<CommissionProfileResponse> {
        var response: CommissionProfileResponse? = null
        var code = ResponseCode.Ok
        try {
            val responseString = api.creatorService.fetchCreatorServiceAccountCommissionProfile(accountId, xIdToken)
            response = format.decodeFromString<CommissionProfileResponse>(responseString)
        } catch (e: SerializationException) {
            code = ResponseCode.Error
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = code,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = if (code == ResponseCode.Ok) HttpStatusCode.OK.value else HttpStatusCode.InternalServerError.value
        )
    }
    
    /**
     * Same Error/500 scheme as fetchCommissionProfile; only the nested brand field of the decoded
     * response is returned.
     */
    suspend fun fetchBrandProfile(advertiserId: String): ResponseDataObject<BrandProfile> {
        var brandProfile: BrandProfile? = null
        var code = ResponseCode.Ok
        try {
            val responseString = api.brandsApi.fetchDiscoveryBrandProfile(advertiserId)
            // A null body is turned into an empty string before decoding, so it goes down the same
            // decode path as any other body.
            brandProfile = format.decodeFromString<BrandProfileResponse>(responseString.orEmpty()).brand
        } catch (e: SerializationException) {
            code = ResponseCode.Error
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = code,
            responseDataSource = ResponseDataSource.api,
            data = brandProfile,
            statusCode = if (code == ResponseCode.Ok) HttpStatusCode.OK.value else HttpStatusCode.InternalServerError.value
        )
    }

    /**
     * A function used to fetch the grouped recommended interests for the onboarding flow. It takes
     * in the entry point for the API, along with the entry type. It returns the interest groups
     * wrapped in a response object.
     *
     * @param entryPoint the {@link String} that represents the entry point for the API
     * @param entryType the {@link String} that represents the entry type for the API
     * @returns a response containing the list of interest groups
     */
    suspend fun fetchOnboardingInterestGroups(
        entryPoint: String,
        entryType: String,
    ): ResponseDataObject<List<InterestGroup>> {
        // Starts as an empty list, so every failure path still returns a non-null list with
        // Error/500.
        var responseData: List<InterestGroup> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val groupedInterestsResponse =
                api.interests.fetchGroupedRecommendedInterests(
                    entryPoint,
                    entryType,
                )
            val formatted = RecommendGroupedInterestsResponse.fromJsonString(groupedInterestsResponse.orEmpty())
            // A null from fromJsonString means the body did not parse; that case reports Error
            // without raising an exception.
            if (formatted != null) responseData = formatted.recommendedGroupedInterests
            else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the catch-all below would
            // otherwise swallow it, since it is also an Exception.
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("fetchOnboardingInterestGroups", e)
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Fetches the recommended interests for the onboarding flow.
     *
     * @param entryPoint The entry point for the API (defaults to "onboarding").
     * @param previousPoint The previous point for the API.
     * @param entryType The entry type for the API (defaults to "profile").
     * @param entryId The entry ID for the API (defaults to null).
     * @param excludeConnectedInterests Whether connected interests are excluded (defaults to null).
     * @return ResponseDataObject<RecommendInterestsResponse> The response containing the recommended
     * interests data. */
    suspend fun fetchOnboardingRecommendedInterests(
        entryPoint: String = "onboarding",
        previousPoint: String? = null,
        entryType: String = "profile",
        entryId: String? = null,
        excludeConnectedInterests: Boolean? = null,
    ): ResponseDataObject<RecommendInterestsResponse> {
        // Stays null on every failure path, so callers receive null data together with Error/500.
        var responseData: RecommendInterestsResponse? = null
        var responseCode = ResponseCode.Ok

        try {
            val recommendationsResponse =
                api.interests.fetchRecommendedInterests(
                    entryPoint,
                    previousPoint,
                    entryType,
                    entryId,
                    excludeConnectedInterests,
                )
            responseData = RecommendInterestsResponse.fromJsonString(recommendationsResponse.orEmpty())
            // A successful call whose body does not parse still ends as Error/500 with null data.
            if (responseData == null) responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("fetchOnboardingRecommendedInterests", e)
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Finds the interest IDs that the user is following.
     *
     * @param interestIds the list of interest IDs to be checked
     * @return a `ResponseDataObject<List<String>>`
     */
    suspend fun findFollowingInterestIds(
        interestIds: List<String>,
    ): ResponseDataObject<List<String>> {
        var responseData: List<String> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                api.interests
                    .findFollowingInterests(interestIds)
            val formatted = InterestFollowingResponse.fromJsonString(response.orEmpty())
            if (formatted != null) {
                // Only the IDs the response marks as followed are kept, so the result can be
                // shorter than the input list.
                responseData = formatted.followedInterestIds()
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("findFollowingInterestIds", e)
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Finds following dynamic interest IDs.
     *
     * @param interestIds The list of interest IDs.
     * @return A ResponseDataObject containing the list of followed interest IDs.
     */
    suspend fun findFollowingDynamicInterestIds(
        interestIds: List<String>,
    ): ResponseDataObject<List<String>> {
        // Same flow as findFollowingInterestIds but against the dynamic-interests endpoint; both
        // share InterestFollowingResponse for parsing.
        var responseData: List<String> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                api.interests
                    .findFollowingDynamicInterests(interestIds)
            val formatted = InterestFollowingResponse.fromJsonString(response.orEmpty())
            if (formatted != null) {
                responseData = formatted.followedInterestIds()
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("findFollowingDynamicInterestIds", e)
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Fetches the translations for a list of interest IDs in the specified language.
     */
    suspend fun fetchInterestTranslations(
        interestIds: List<String>,
        languageCode: String,
    ): ResponseDataObject<List<InterestTranslation>> {
        var responseData: List<InterestTranslation> = emptyList()
        var responseCode = ResponseCode.Ok

        try {
            val response =
                api.interests.fetchInterestTranslations(
                    interestIds = interestIds,
                    languageCode = languageCode,
                )
            // A parse failure leaves the list empty and reports Error/500; callers should check
            // the code rather than treat an empty list as no translations.
            val formatted = InterestTranslationResponse.fromJsonString(response.orEmpty())
            if (formatted != null) {
                responseData = formatted.interestTranslations
            } else responseCode = ResponseCode.Error
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            responseCode = ResponseCode.Error
            onConsoleError?.invoke("fetchInterestTranslations", e)
        }

        return ResponseDataObject(
            responseCode = responseCode,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = if (responseCode == ResponseCode.Ok) 200 else 500,
        )
    }

    /**
     * Asks for a one-element batch and then picks out the interests for that post ID from the
     * batch response.
     */
    suspend fun fetchPostInterests(postId: String): ResponseDataObject<List<Interest>> {
        var error: Boolean = false
        var interests: List<Interest> = emptyList()
        
        try {
            val interestsApi: InterestsApi = api.interests
            // A null body becomes an empty string, which then takes the parse-failure path and
            // sets error.
            val rawResponse: String = interestsApi.fetchPostInterests(listOf(postId)).orEmpty()
            val parsed: ListPostsInterestsResponse? = ListPostsInterestsResponse.fromJsonString(rawResponse)
            
            if (parsed == null) {
                error = true
            } else {
                // Parsed but without an entry for this post, the result depends on
                // interestsForPost; the code stays Ok/200.
                interests = parsed.interestsForPost(postId)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = true
            onConsoleError?.invoke("fetchPostInterests", e)
        }
        
        return ResponseDataObject(
            if (error) ResponseCode.Error else ResponseCode.Ok,
            ResponseDataSource.api,
            interests,
            if (error) 500 else 200
        )
    }

    /**
     * The limit is passed straight through to the API; a parse failure yields an empty list with
     * Error/500.
     */
    suspend fun searchInterests(keyword: String, limit: Int): ResponseDataObject<List<Interest>> {
        var error = false
        var interests: List<Interest> = emptyList()
        try {
            val interestsApi = api.interests
            val rawResponse = interestsApi.searchInterests(keyword, limit)
            val response = SearchInterestsResponse.fromJsonString(rawResponse)
            if (response == null) {
                error = true
            } else {
                interests = response.similarInterests
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = true
            onConsoleError?.invoke("searchInterests", e)
        }
        return ResponseDataObject(
            if (error) ResponseCode.Error else ResponseCode.Ok,
            ResponseDataSource.api,
            interests,
            if (error) 500 else 200
        )
    }

    /**
     * Returns true only when the follow call's body carries no non-empty "exception" field. For
     * example, {"exception":"x"} gives false, while {"exception":null} or a body without the key
     * gives true.
     */
    suspend fun followInterest(
        interestId: String,
        dynamicEquivalentId: String? = null,
        origin: String = "onboarding"
    ): Boolean {
        return try {
            val interestsApi = api.interests
            val followResponse = interestsApi.followInterests(listOf(interestId), origin)
            if (isErrorPayload(followResponse)) {
                onConsoleError?.invoke(
                    "followInterest",
                    IllegalStateException("followInterests returned error payload")
                )
                // This return exits followInterest itself with false, skipping the
                // dynamic-equivalent step.
                return false
            }
            // A null or blank dynamic ID skips the second call entirely.
            if (!dynamicEquivalentId.isNullOrBlank()) {
                // A failure to link the dynamic equivalent is logged but does not fail the follow.
                try {
                    api.interests.connectDynamicInterests(
                        listOf(dynamicEquivalentId),
                        origin = origin
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onConsoleError?.invoke("followInterest.dynamicEquivalent", e)
                }
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onConsoleError?.invoke("followInterest", e)
            false
        }
    }

    /**
     * Mirrors followInterest; unlike follow, a null unfollow response also counts as failure here.
     */
    suspend fun unfollowInterest(
        interestId: String,
        dynamicEquivalentId: String? = null
    ): Boolean {
        return try {
            val interestsApi = api.interests
            val unfollowResponse = interestsApi.unfollowInterests(listOf(interestId))
            if (unfollowResponse == null || isErrorPayload(unfollowResponse)) {
                onConsoleError?.invoke(
                    "unfollowInterest",
                    IllegalStateException("unfollowInterests returned null/error payload")
                )
                return false
            }
            if (!dynamicEquivalentId.isNullOrBlank()) {
                // A failure to unlink the dynamic equivalent is logged but does not fail the unfollow.
                try {
                    api.interests.disconnectDynamicInterests(
                        listOf(dynamicEquivalentId)
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onConsoleError?.invoke("unfollowInterest.dynamicEquivalent", e)
                }
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onConsoleError?.invoke("unfollowInterest", e)
            false
        }
    }

    /**
     * An empty list counts as success without any network call; otherwise the IDs are connected
     * with type "selects".
     */
    suspend fun selectDynamicInterestsForCurate(interestIds: List<String>): Boolean {
        if (interestIds.isEmpty()) return true
        return connectDynamicInterestsForCurate(
            interestIds = interestIds,
            connectionType = "selects",
            logTag = "selectDynamicInterestsForCurate"
        )
    }

    /**
     * Same as selectDynamicInterestsForCurate but with the "dismisses" connection type; empty
     * input returns true at once.
     */
    suspend fun dismissDynamicInterestsForCurate(interestIds: List<String>): Boolean {
        if (interestIds.isEmpty()) return true
        return connectDynamicInterestsForCurate(
            interestIds = interestIds,
            connectionType = "dismisses",
            logTag = "dismissDynamicInterestsForCurate"
        )
    }

    /**
     * Ignores all three parameters and makes no network call: it always returns the same two
     * hard-coded interests (titles Fashion and Beauty), marked as coming from cache with Ok/200.
     */
    suspend fun fetchRecommendedInterests(
        exploreFeaturedInterestsUuid: String,
        betaSearchInterestFlag: Boolean,
        interestsEnabled: Boolean
    ): ResponseDataObject<RecommendInterestsResponse> {
        return ResponseDataObject(
            responseCode = ResponseCode.Ok, responseDataSource = ResponseDataSource.cache,
            data = RecommendInterestsResponse(
                listOf(
                    Interest(
                        id = "d14022d3-d2f2-464c-b0d8-8e63937aba83",
                        title = "Fashion",
                        isActive = true
                    ),
                    Interest(
                        id = "b5a2f135-30c5-4d53-b9da-34de50535087",
                        title = "Beauty",
                        isActive = true
                    )
                )
            ), statusCode = 200
        )
    }

    /**
     * Shared by the select and dismiss helpers: the connection type and log tag vary, and the
     * origin is always "curate-your-ltk". The result is false on an error payload or on any
     * exception other than cancellation.
     */
    private suspend fun connectDynamicInterestsForCurate(
        interestIds: List<String>,
        connectionType: String,
        logTag: String
    ): Boolean {
        return try {
            val response = api.interests.connectDynamicInterests(
                interestIds,
                connectionType,
                "curate-your-ltk"
            )
            if (isErrorPayload(response)) {
                onConsoleError?.invoke(
                    logTag,
                    IllegalStateException("$connectionType returned error payload")
                )
                false
            } else {
                true
            }
        } catch (e: Exception) {
            // Cancellation is rethrown from inside the general catch, so coroutine cancellation is
            // not turned into a false result.
            if (e is CancellationException) throw e
            onConsoleError?.invoke(logTag, e)
            false
        }
    }

    /**
     * Reuses the onboarding endpoint with entry point "home-feed" and entry type "tab"; the other
     * parameters keep their defaults (no previous point, entry ID or exclusion flag).
     */
    suspend fun fetchCurateRecommendedInterests(): ResponseDataObject<RecommendInterestsResponse> {
        return fetchOnboardingRecommendedInterests(
            entryPoint = "home-feed",
            entryType = "tab",
        )
    }

    /**
     * Sends buffered post engagements with an explicit auth token. It returns true on success or
     * when there is nothing to send, and false on a blank token, an error body or any
     * non-cancellation exception.
     */
    suspend fun saveEngagements(
        currentTab: String,
        previousTab: String,
        engagements: List<BanditRecommendationsRequest.PostEngagementDto>,
        authTokenOverride: String
    ): Boolean {
        // Nothing to send counts as success, so callers can flush unconditionally.
        if (engagements.isEmpty()) return true

        // The token is trimmed before the blank check and before use, so surrounding whitespace
        // never reaches the request.
        val token = authTokenOverride.trim()
        if (token.isBlank()) {
            onConsoleError?.invoke(
                "saveEngagements",
                IllegalStateException("saveEngagements called without auth token")
            )
            return false
        }

        return try {
            val response = api.activities.saveEngagements(
                request = BanditRecommendationsRequest.forEngagementsFlush(
                    currentTab = currentTab,
                    previousTab = previousTab,
                    engagements = engagements
                ),
                authTokenOverride = token
            )
            // A body carrying an error code or an exception counts as a failure
            val hasErrorCode = Regex(""""errorCode"\s*:""").containsMatchIn(response)
            // The regex matches an "errorCode" key with any value, even null. For example,
            // {"errorCode":null} still counts as an error, whereas an "exception" key is only an
            // error when non-empty.
            if (hasErrorCode || isErrorPayload(response)) {
                onConsoleError?.invoke(
                    "saveEngagements",
                    IllegalStateException("saveEngagements returned error payload")
                )
                false
            } else {
                true
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            onConsoleError?.invoke("saveEngagements", e)
            false
        }
    }

    /**
     * Returns true when the body carries an "exception" field that is neither null nor empty.
     */
    private fun isErrorPayload(body: String?): Boolean {
        // A null body becomes "", which has no "exception" key and so returns false.
        val trimmed = body.orEmpty().trim()
        // A cheap substring test first; the regex below runs only when the key is present.
        if (!trimmed.contains("\"exception\"")) return false
        // Matches "exception" followed by optional spaces, a colon and either null or "". If any
        // such occurrence exists the body is treated as not an error, even if another exception
        // field in the same body has a value.
        val emptyException = Regex(""""exception"\s*:\s*(null|"")""").containsMatchIn(trimmed)
        return !emptyException
    }

    /**
     * Decode failures are reported but still return Ok/200 with null data; other exceptions from
     * the fetch propagate.
     */
    suspend fun fetchFollows(
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Follows> {
        return try {
            // This local name shadows the api property for the rest of the try block.
            val api = api.ltk
            val data = api.fetchFollows()

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                statusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                statusCode = 200
            )
        }
    }

    /**
     * An empty ID list skips the request and returns null data with Ok/200.
     */
    suspend fun fetchFollowsById(
        followsIds: List<String>,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Follows> {
        var rtnFollows: Follows? = null

        if (followsIds.isNotEmpty()) {
            try {
                val data = api.ltk.fetchFollowsById(followsIds)

                rtnFollows = getFormat().decodeFromString(data)
            } catch (e: SerializationException) {
                onSerializationError?.invoke(e)
            }
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = rtnFollows,
            statusCode = 200
        )
    }

    /**
     * Same pattern as fetchFollows: decoded statistics, or null data with Ok/200 after a decode
     * failure.
     */
    suspend fun fetchFollowersStatisticsById(profileId: String,
                                            useCacheFeatureFlag: Boolean): ResponseDataObject<FollowersStatistics> {
        return try {
            val data = api.ltk.fetchFollowersStatisticsById(profileId)

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                statusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                statusCode = 200
            )
        }
    }

    /**
     * Asks for the sales active on one calendar day in the given country: either the debug
     * override date or today's local date.
     */
    suspend fun fetchSales(
        countryCode: String,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<AvailableSales> {
        return try {
            // The debug config supplies an override only when enabled; otherwise this is null and
            // the current date is used.
            val overrideDate = applicationStorage.debugConfig.getOverrideDateIfEnabled()
            // The override is used only if it survives nullIfBlank; otherwise the run block
            // computes today's date.
            val currentDateFormatted = with(KotlinExtensions) { overrideDate?.nullIfBlank() } ?: run {
                val currentDate = Clock.System.now()
                val timeZoneOffset =
                    TimeZone.currentSystemDefault().offsetAt(Clock.System.now())
                val currentDateFormatted =
                    currentDate.format(DateTimeComponents.Formats.ISO_DATE_TIME_OFFSET, timeZoneOffset)
                // Keeps everything before the first "T" of the ISO date-time-with-offset string,
                // i.e. just the year-month-day part.
                currentDateFormatted.substring(0, currentDateFormatted.indexOf("T"))
            }

            // The date string becomes the first argument of the sales request, followed by the
            // country code and the cache flag.
            val data = api.sales.getSales(currentDateFormatted, countryCode, useCacheFeatureFlag)

            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = getFormat().decodeFromString(data),
                statusCode = 200
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = null,
                statusCode = 200
            )
        }
    }

    @Deprecated(message = "ANDROID-1483: localized gift-guide categories retired (iOS parity).", level = DeprecationLevel.WARNING)
    suspend fun fetchGiftGuideCategories(locale  : String = GiftGuide().giftGuideLocale(Localize.getLocale()), useCacheFeatureFlag: Boolean) : ResponseDataObject<GiftGuideCategories>{
        // Starts from an empty categories object, so a decode failure returns that empty value
        // with Ok/200.
        var categories = GiftGuideCategories.empty()
        var result = ""
        try {
            val api = api.giftGuides
            result = api.fetchGiftGuideCategories(locale = locale, useCacheFeatureFlag = useCacheFeatureFlag)
            categories = getFormat().decodeFromString(GiftGuideCategories.serializer(), result)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)

        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, categories, 200)
    }

    /**
     * Serves the memory-cached gift guides unless the cache is empty or forceRefresh is set. The
     * result is labelled as coming from the api in both cases.
     */
    suspend fun fetchGiftGuides(useCacheFeatureFlag: Boolean, isSkinny: Boolean = false, forceRefresh: Boolean = false) : ResponseDataObject<GiftGuidesForCategories>{
        var categories = GiftGuidesForCategories()
        val source = ResponseDataSource.api
        val result : String
        // The cache is separate for skinny and full guides, selected by isSkinny.
        val cached = MemoryCache.generalMemoryCache.fetchGiftGuidesForCategories(isSkinny)
        if (cached.isNotEmpty() && forceRefresh == false) {
            return ResponseDataObject(ResponseCode.Ok, source, GiftGuidesForCategories(cached), 200)
        }
        try {
            val api = api.giftGuides
            // The occasion is always "holiday"; no other occasion can be requested through this
            // method.
            result = api.fetchGiftGuides(occasion = "holiday", useCacheFeatureFlag = useCacheFeatureFlag)
            val ggr = getFormat().decodeFromString(GiftGuidesReturn.serializer(), result)
            // The decoded guides go to the memory cache's processGiftGuides, and its return value
            // becomes the result.
            categories = MemoryCache.generalMemoryCache.processGiftGuides(ggr, isSkinny, useCacheFeatureFlag)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)

        }
        return ResponseDataObject(ResponseCode.Ok, source, categories, 200)
    }

    /**
     * Collects every guide in a category by paging through the API, but first returns the
     * memory-cached list when it is non-empty and forceRefresh is false. Any exception stops
     * paging and returns the guides gathered so far.
     */
    suspend fun fetchAllGiftGuidesByCategory(category: GiftGuideCategory, useCacheFeatureFlag: Boolean, limit: String = "", next: String = "", isSkinny: Boolean = false, forceRefresh: Boolean = false ) : ResponseDataObject<List<GiftGuide>>{
        val source = ResponseDataSource.api

        // This cached list is the one that new pages are appended to below, so on a forced refresh
        // the new pages are added after the cached entries.
        val guides = MemoryCache.generalMemoryCache.fetchAllGiftGuides(category, isSkinny)

        if (guides.isNotEmpty() && forceRefresh == false) {
            return ResponseDataObject(ResponseCode.Ok, source, guides, 200)
        }

        try {
            // make sure this is done iteratively until there are no more pages
            // "a" marks the first request, which is sent without a cursor
            var pagingCursor = "a"
            // Runs until the API hands back an empty next-page token. For example: the first pass
            // sends cursor "", the reply's token "T1" is sent on the second pass, and a reply with
            // token "" ends the loop.
            while (pagingCursor != "") {
                // The sentinel is converted to "" only on the first pass, so the opening request
                // carries no cursor while the loop condition still lets it start.
                if (pagingCursor == "a") {
                    pagingCursor = ""
                }

                val api = api.giftGuides
                val result = api.fetchAllGiftGuides(category = category.key.toString(), limit = limit, next = pagingCursor, useCacheFeatureFlag = useCacheFeatureFlag)
                val ggbcr = getFormat().decodeFromString(GiftGuidesByCategoryReturn.serializer(), result)

                val gg = ggbcr.shopProductCollections
                // Read before the guides are processed, so the next cursor is fixed by this page's
                // metadata.
                val pagingToken = ggbcr.meta.nextPageToken()
                if (gg != null) {
                    for (g in gg) {
                        // Each guide is joined to its side-loaded profile by profileId; a guide
                        // with no match gets an empty Profile rather than null.
                        val p = ggbcr.profiles?.firstOrNull { it.id == g.profileId } ?: Profile()
                        g.profile = p

                        guides.add(g)
                        // Added to the memory cache one at a time, so a failure partway through a
                        // page leaves the earlier guides cached.
                        MemoryCache.generalMemoryCache.addGiftGuides(listOf(g), isSkinny)

                        // Products are fetched for each guide one after another inside the page
                        // loop, so each guide adds its own request to the total time.
                        g.fetchProducts(isSkinny, useCacheFeatureFlag)
                    }
                }
                // An empty token ends the loop; any other value, including the sentinel "a", would
                // be sent as the next cursor.
                pagingCursor = pagingToken
            }
        } catch (e: java.lang.Exception) {
            // do nothing
        }

        return ResponseDataObject(ResponseCode.Ok, source, guides, 200)
    }

    /**
     * Returns a creator's gift guides from the memory-cached profile when there is one and no
     * refresh is forced; otherwise it loads the profile through Profile.fetchProfile and takes its
     * guides.
     */
    suspend fun fetchGiftGuideByProfileId(
        rsAccountId: String,
        useCacheFeatureFlag: Boolean,
        limit: String = "",
        next: String = "",
        isSkinny: Boolean = false,
        memoryCacheType: MemoryCacheType = MemoryCacheType.INFLUENCER,
        forceRefresh: Boolean = false,
        profileId: String = "",
        followsInBackground: Boolean = false,
    ): ResponseDataObject<List<GiftGuide>> {
        var giftGuides: List<GiftGuide>? = emptyList()
        val source = ResponseDataSource.api

        // The memory cache is looked up by account ID and profile ID together, separately for
        // skinny and full records.
        val memoryCacheProfileRecord: Profile? =
            MemoryCache.generalMemoryCache.fetchProfile(
                rsAccountId,
                profileId,
                isSkinny,
            )

        if (memoryCacheProfileRecord != null && !forceRefresh) {

            giftGuides = memoryCacheProfileRecord.giftGuides
        } else {

            // A null profile leaves giftGuides as the empty list it started with; a profile whose
            // giftGuides is null makes the result null.
            var profile: Profile? = Profile().fetchProfile(
                rsAccountId = rsAccountId,
                profileId = profileId,
                memoryCacheType = memoryCacheType,
                isSkinny = isSkinny,
                followsInBackground = followsInBackground,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )

            if (profile != null) {
                giftGuides = profile.giftGuides
            }
        }

        return ResponseDataObject(ResponseCode.Ok, source, giftGuides, 200)
    }
    /**
     * Fetches up to limit likes, 20 by default; a decode failure yields null data with Ok/200.
     */
    suspend fun fetchLikes(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<Likes> {

        var likes: Likes? = null
        try {
            val str = api.ltk.fetchLikes(limit)
            likes = format.decodeFromString<Likes>(str)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, likes, 200)

    }

    /**
     * Returns the raw file text from the amazonS3 client unchanged; exceptions are not caught
     * here.
     */
    suspend fun fetchFile(
        localizationFile: String,
        charset: String = "",
    ): String {

        return api.amazonS3.fetchFile(localizationFile, charset)

    }

    /**
     * A decode failure is reported and returns null data with Ok/200.
     */
    suspend fun fetchLtkProfileRecommendations(useCacheFeatureFlag: Boolean): ResponseDataObject<LtkProfileRecommendations> {

        var ltkProfileRecommendations: LtkProfileRecommendations? = null
        try {
            val str = api.ltk.fetchLtkProfileRecommendations(useCacheFeatureFlag)
            ltkProfileRecommendations = format.decodeFromString<LtkProfileRecommendations>(str)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            ltkProfileRecommendations,
            200
        )

    }

    /**
     * Skips the request for an empty ID list; the result is then null data with Ok/200.
     */
    suspend fun fetchLtksById(ltkIds: List<String>, useCacheFeatureFlag: Boolean): ResponseDataObject<Ltks> {

        var ltks: Ltks? = null
        if (ltkIds.isEmpty().not()) {
            try {
                val str = api.ltk.fetchLtksById(ltkIds, useCacheFeatureFlag)
                ltks = format.decodeFromString<Ltks>(str)
            } catch (e: SerializationException) {
                onSerializationError?.invoke(e)
            }
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, ltks, 200)

    }

    @Throws
    suspend fun fetchPresentationServicePage(
        page: String,
        version: String,
        featureFlagsString: String,
        locale: String = "",
        platform: String = PRESENTATION_SERVICE_PLATFORM,
        date: String = "",
        includeDebug: Boolean = false,
        includePrestage: Boolean = false,
        useCacheFeatureFlag: Boolean,
    ): ResponseDataObject<PresentationServicePage?> {

        var presentationServicePage: PresentationServicePage? = null
        try {
            // The locale argument is sent as the cluster parameter; the page, version, feature
            // flags, platform and date are passed through unchanged.
            val str = api.presentationService.fetchPresentationServicePage(
                page = page,
                version = version,
                featureFlagsString = featureFlagsString,
                platform = platform,
                cluster = locale,
                date = date,
                includeDebug = includeDebug,
                includePrestage = includePrestage,
                useCacheFeatureFlag = useCacheFeatureFlag,
            )
            // Any exception here but a cancellation, including a failed fetch or parse, is
            // swallowed and the page comes back null. The status is still Ok/200, so callers must
            // null-check the data rather than rely on the code.
            presentationServicePage = PresentationServicePage().apply { fromJsonString(str) }
        } catch (e: CancellationException) {
            throw e
        } catch (ignored: Exception) {
        }

        // On success the page is the instance fromJsonString was applied to, since apply yields
        // its receiver; whatever fromJsonString itself returns is not used.
        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            presentationServicePage,
            200
        )
    }
    /**
     * Returns stored profiles unless force is set or nothing is stored. In those cases it fetches,
     * saves and memory-caches the result, using the stored user's account ID when rsAccount is
     * blank.
     */
    suspend fun fetchProfiles(useCacheFeatureFlag: Boolean, rsAccount: String, sort: String, force: Boolean): ResponseDataObject<Profiles?> {
        var profiles: Profiles?

        // Load profiles from localstorage if there are any
        profiles = applicationStorage.profile.loadProfiles()

        // If accountId empty, use the internal account id
        val accountId = rsAccount.ifBlank {
           (applicationStorage.account.loadUserInfo().data as UserInfo).accountId ?: rsAccount
        }

        // In case of a forced update, or no data locally, get profiles from the api client.
        if (force || profiles == null) {

            // A decode failure leaves profiles holding the locally stored value, so a forced
            // refresh that fails returns (and re-saves) the old stored profiles.
            try {
                profiles = format.decodeFromString(Profiles.serializer(), api.profile.fetchProfiles(accountId, useCacheFeatureFlag, sort))
            } catch (exception: SerializationException) {
                onSerializationError?.invoke(exception)
            }

            if (profiles != null) {
                applicationStorage.profile.saveProfiles(profiles)
            }
            // The fetched (or retained) profile list is also pushed into the general memory cache
            // for lookups such as fetchProfile.
            profiles?.profiles?.let { MemoryCache.generalMemoryCache.addProfiles(it) }
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, profiles, 200)
    }

    /**
     * Empty input and decode failures both return null data; a decoded response without a products
     * list returns an empty list instead. All of these report Ok/200.
     */
    suspend fun fetchProductsByIds(productIds: List<String>, useCacheFeatureFlag: Boolean): ResponseDataObject<List<Product>?> {
        if (productIds.size <= 0) {
            return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, null, 200)
        }

        val products: Products?

        try {
            products = format.decodeFromString(Products.serializer(), api.product.fetchProductsByIds(productIds, useCacheFeatureFlag))
        }
        catch (exception: SerializationException) {
            onSerializationError?.invoke(exception)
            return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, null, 200)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, products.products ?: emptyList<Product>(), 200)
    }

    /**
     * Fetches up to limit recently joined LTKs, 20 by default; a decode failure sets null data and
     * still reports Ok/200.
     */
    suspend fun fetchRecentlyJoinedLtks(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<Ltks?> {
        var ltks: Ltks?

        try {
            ltks = format.decodeFromString(Ltks.serializer(), api.ltk.fetchRecentlyJoinedLtks(limit, useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            ltks = null
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, ltks, 200)
    }

    /**
     * Serves the recently viewed products from the local table while the "recent.products.cache"
     * TTL entry is still fresh. Otherwise it fetches from the API, writes the result into the
     * table and renews the TTL. initializeTables must have run first.
     */
    suspend fun fetchRecentlyViewedProducts(useCacheFeatureFlag: Boolean): ResponseDataObject<List<RecentProduct>> {
        var recentProducts: List<RecentProduct> = arrayListOf()
        // Stays cache if the API path fails to decode, so a failed refresh returns an empty list
        // labelled as cache.
        var responseDataSource = ResponseDataSource.cache

        // If no need for update, we use what we already have.
        if (!TimeToLive("recent.products.cache", true).requiresUpdate()) {
            recentProducts = recentProductTable.getAllRecentProducts()
            return ResponseDataObject(ResponseCode.Ok, responseDataSource, recentProducts, 200)
        }

        try {
            val products = format.decodeFromString(RecentProducts.serializer(), api.ltk.fetchRecentlyViewedProducts(useCacheFeatureFlag))
            responseDataSource = ResponseDataSource.api
            // The table builds the returned list from the fetched products, so the result reflects
            // what was written locally.
            recentProducts = recentProductTable.createRecentProducts(products)
            // Marks the cache entry as freshly updated
            TimeToLive("recent.products.cache", autoSave = true)
        } catch (exception: SerializationException) {
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, responseDataSource, recentProducts, 200)
    }

    /**
     * A decode failure gives null; a decoded response returns its ltkSetting list, which itself
     * may be null.
     */
    suspend fun fetchSettings(useCacheFeatureFlag: Boolean): ResponseDataObject<List<LtkSetting>?> {
        var settings: LtkSettings?

        try {
            settings = format.decodeFromString(LtkSettings.serializer(), api.ltkSetting.fetchSettings(useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            settings = null
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, settings?.ltkSetting, 200)
    }

    /**
     * Decodes the body with the signed-policies serializer and returns its ltkSignedPolicies list,
     * or null on decode failure, always as Ok/200.
     */
    suspend fun fetchSignedPolicies(useCacheFeatureFlag: Boolean): ResponseDataObject<List<LtkSignedPolicy>?> {
        var policies: LtkSignedPolicies?

        try {
            policies = format.decodeFromString(LtkSignedPolicies.serializer(), api.ltkSetting.fetchSettings(useCacheFeatureFlag))
        } catch (exception: SerializationException) {
            policies = null
            onSerializationError?.invoke(exception)
        }

        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, policies?.ltkSignedPolicies, 200)
    }

    // ----------------------------------------------
    // Remote
    // ----------------------------------------------
    suspend fun fetchManifest(manifestUrl: String): HttpResponse? {
        // Returns the raw HttpResponse (or null) from the amazonS3 client without reading or
        // checking it.
        return api.amazonS3.fetchManifest(manifestUrl)
    }

    /**
     * The status code is not passed here, so it is whatever ResponseDataObject uses by default;
     * decode failures give null data.
     */
    suspend fun fetchUser(useCacheFeatureFlag: Boolean): ResponseDataObject<RestUser> {
        var result: RestUser? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                RestUser.serializer(),
                api.account.fetchUser(useCacheFeatureFlag)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result
        )
    }

    /**
     * Unwraps the wishes list from the decoded wrapper; a decode failure returns null data with
     * Ok.
     */
    suspend fun fetchWishes(useCacheFeatureFlag: Boolean, limit: Int = 20): ResponseDataObject<List<Wish>> {
        var result: Wishes? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Wishes.serializer(),
                api.wishList.fetchWishes(useCacheFeatureFlag, limit)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result?.wishes
        )
    }


    /**
     * The cache flag is always false for this lookup, so it is never served from cache.
     */
    suspend fun fetchWishesById(productIds: List<String>): ResponseDataObject<List<Wish>> {
        var result: Wishes? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Wishes.serializer(),
                api.wishList.fetchWishesById(productIds, false)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result?.wishes
        )
    }

    /**
     * Decodes the login response; only decode errors are caught, and they give null data with Ok.
     */
    suspend fun login(username: String, password: String): ResponseDataObject<Login> {
        var result: Login? = null
        try {
            val json = getFormat()
            result = json.decodeFromString(
                Login.serializer(),
                api.account.login(
                    username,
                    password
                )
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = result
        )
    }

    /**
     * The API response is discarded, so this reports Ok/200 with a no-op lambda whether or not the
     * removal succeeded; transport exceptions still propagate.
     */
    suspend fun removeFollow(profileIds: List<String>): ResponseDataObject<() -> Unit> {
        api.ltk.removeFollow(profileIds)
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

    /**
     * Same as removeFollow: the call's response is not inspected and the result is always Ok/200.
     */
    suspend fun removeLike(likeId: String): ResponseDataObject<() -> Unit> {
        api.ltk.removeLike(likeId)
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

    /**
     * Finds the wish ID through the cached wishes for this product; when the cache has no match no
     * request is sent, and the result is still Ok/200.
     */
    suspend fun removeWish(ltkProductId: String): ResponseDataObject<() -> Unit> {
        // A null lookup is treated as an empty list, which also skips the request.
        val wishes: List<Wish> = CacheData.wishes.getWishByLtkProductId(ltkProductId) ?: mutableListOf()
        if (wishes.isNotEmpty()) {
            // We are deleting the first one found.
            val response = api.ltk.removeWish(wishes.first().id)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = {
            },
            200
        )
    }

    /**
     * Asks for up to limit matchmaking profiles and tells the API whether liked account IDs should
     * be considered, based on whether the latest follow came from matchmaking.
     */
    suspend fun fetchMatchMakingProfileSideLoad(limit: Int): ResponseDataObject<MatchMakingSideLoad> {
        val responseObject = try {
            val loadQueue = wasLatestFollowRequestedFromMatchmaking()
            // Inverts the stored flag. For example, after addFollows with
            // isFollowRequestedFromMatchMaking = true, hasLikedAccountIds is sent as false.
            val hasLikedAccountIds = !loadQueue
            format.decodeFromString(
                MatchMakingSideLoad.serializer(),
                api.matchMaking.fetchMatchMakingProfiles(limit, hasLikedAccountIds),
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            null
        }
        return ResponseDataObject(
            ResponseCode.Ok, ResponseDataSource.api, responseObject, 200,
        )
    }

    /**
     * Returns the raw response text of the cart update; only decode errors are caught, and they
     * give "" with Ok/200.
     */
    suspend fun updateCartItems(
        id: String,
        quantity: Int,
    ): ResponseDataObject<String> {
        val responseObject = try {
            // These four names are sent with the request as the fields to include; the same list
            // is repeated in addToCarts and fetchCarts.
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            api.cart.updateCartItem(id, quantity, whitelistedFields)
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    suspend fun removeCarts(ids: List<String>): ResponseDataObject<String> {
        val responseObject = try {
            // A null HttpResponse becomes an empty string; otherwise the body is read as text.
            api.cart.removeCarts(ids)?.bodyAsText() ?: ""
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    /**
     * Same as removeCarts but for individual cart items.
     */
    suspend fun removeCartItems(ids: List<String>): ResponseDataObject<String> {
        val responseObject = try {
            api.cart.removeCartItems(ids)?.bodyAsText() ?: ""
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    /**
     * Posts the add-to-cart request with the same four-field list and returns the raw body, or ""
     * after a decode error.
     */
    suspend fun addToCarts(addToCartPostRequest: AddToCartPostRequest): ResponseDataObject<String> {
        val responseObject = try {
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            api.cart.postAddToCarts(addToCartPostRequest, whitelistedFields)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    /**
     * Posts a checkout for the cart and returns the raw body, or "" after a decode error.
     */
    suspend fun checkoutCart(cartId: String): ResponseDataObject<String> {
        val responseObject = try {
            api.cart.postCheckout(cartId)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    /**
     * Returns the raw carts body with the shared field list; the caller parses it.
     */
    suspend fun fetchCarts(useCacheFeatureFlag: Boolean): ResponseDataObject<String> {
        val responseObject = try {
            val whitelistedFields = listOf(
                "retailer_product_variants",
                "retailers",
                "product_details",
                "catalog_retailer_products",
            )
            api.cart.fetchCarts(whitelistedFields, useCacheFeatureFlag)
        } catch (
            e: SerializationException,
        ) {
            onSerializationError?.invoke(e)
            ""
        }
        return ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, responseObject, 200)
    }

    /**
     * Sends a deeplink event after normalising its URL and returns the decoded response. Every
     * exception is caught, so the result is always Ok/200, with null data on failure.
     */
    suspend fun postDeeplinkEvent(data: models.Deeplink): ResponseDataObject<models.DeeplinkResponse> {
        var response: models.DeeplinkResponse? = null
        // The apply block changes the caller's Deeplink object itself: after this call its
        // deeplinkUrl holds the decoded, line-break-free value.
        try {
            response = getFormat().decodeFromString<models.DeeplinkResponse>(
                models.DeeplinkResponse.serializer(),
                api.deeplink.postDeepLinkData(data.apply {
                    // Decode the URL and strip both escaped and real line breaks
                    this.deeplinkUrl =
                        this.deeplinkUrl.decodeURLQueryComponent(charset = Charsets.UTF_8)
                            .replace("\\\\n|\\n".toRegex(), "")
                })
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        } catch (e: Exception) {
            // Non-decode failures are only logged through onConsoleLog, not onConsoleError.
            onConsoleLog.invoke(
                "postDeeplinkEvent",
                "exception: $e"
            )
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    /**
     * Returns the raw wishes page text for the given cursor and sort; only decode errors are
     * caught, and they leave "" as data.
     */
    suspend fun fetchV3Wishes(
        next: String?,
        sortBy: String?,
        useCacheFeatureFlag: Boolean,
        isUpdateAtSort: Boolean = false,
        limit: Int = 20,
        sortByOrder: String?,
        userId: String? = null
    ): ResponseDataObject<String> {
        var response = ""

        try {
            response = api.wishList.fetchV3Wishes(
                next = next,
                limit = limit,
                isUpdateAtSort = isUpdateAtSort,
                sortBy = sortBy,
                sortByOrder = sortByOrder,
                useCacheFeatureFlag = useCacheFeatureFlag,
                userId = userId
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    /**
     * Returns the raw count text for the consumer and date; the caller parses it.
     */
    suspend fun fetchWishCounts(
        consumerID: String,
        date: String,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""

        try {
            response = api.wishList.fetchWishCounts(
                date = date,
                consumerID = consumerID,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    suspend fun fetchDealCarousel(
        type: String,
        next: String?,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""
        try {
            // The page size depends on type: 6 for "profile", 4 for anything else. A null cursor
            // is sent as "".
            response = api.deal.fetchDealCarousel(
                type = type,
                next = next ?: "",
                limit = type.takeIf { it == "profile" }?.let { 6 } ?: 4,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    suspend fun fetchDealProducts(
        retailerIds: Array<String>?,
        next: String?,
        isFromCreators: Boolean,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        var response = ""
        try {
            // A null retailer list is sent as an empty array, and a null cursor as "".
            response = api.deal.fetchDealProducts(
                retailerIds = retailerIds ?: emptyArray(),
                next = next ?: "",
                isFromCreators = isFromCreators,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    /**
     * Decodes the pass-event acknowledgement; a decode failure leaves null data with Ok/200.
     */
    suspend fun postMatchmakingPassEvent(
        data: RecommendationInteraction
    ): ResponseDataObject<RecommendationInteractionResponse> {
        var response: RecommendationInteractionResponse? = null
        try {
            response = getFormat().decodeFromString(
                RecommendationInteractionResponse.serializer(),
                api.matchMaking.postMatchmakingPassEvent(data)
            )
        } catch (e: SerializationException) {
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response,
            statusCode = 200
        )
    }

    /**
     * Returns the raw links body for the retailer product and the hlc value, or "" after a decode
     * error.
     */
    suspend fun fetchRetailerProductLinks(catalogRetailerProductId: String, hlc: String, useCacheFeatureFlag: Boolean): ResponseDataObject<String> {
        var results = ""
        try {
            results = api.deeplink.fetchRetailerProductLinks(
                catalogRetailerProductId,
                hlc,
                useCacheFeatureFlag
            )
        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    suspend fun reDirectDeeplink(clickID: String, consumerID: String, clientID: Int): ResponseDataObject<String> {
        var results = ""
        try {
            // The constructor receives clickID, clientID, consumerID in that order, which differs
            // from this method's parameter order.
            val newSchemaDeeplinkRequest = NewSchemaDeeplinkRequest(clickID,clientID,consumerID)
            onConsoleLog(
                "reDirectDeeplink:",
                "reDirectDeeplink newSchemaDeeplinkRequest : ${newSchemaDeeplinkRequest.toJsonString()}"
            )
            results = api.deeplink.postReDirectDeeplink(newSchemaDeeplinkRequest)
        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    /**
     * Builds the link-source query as a list of name-to-values pairs, one value each, posts it
     * with the hash and returns the raw body.
     */
    suspend fun reDirectDeeplinkV2LinkSources(ltkId: String, consumerID: String, clientID: String,hash: String, rr: String?, r: String?, p: String?, l: String?, hpd: Boolean, lpm: String?): ResponseDataObject<String> {
        var results = ""
        try {
            val queryHashMap = arrayListOf<QueryParams>()
            queryHashMap.add(QueryParams("li", arrayListOf(ltkId)))
            // Each optional value (lpm, l, p, r, rr) is sent as "" when null, so every key is
            // always present in the request.
            queryHashMap.add(QueryParams("lpm", arrayListOf(lpm?:"")))
            // The page type is fixed to "timeline" regardless of caller.
            queryHashMap.add(QueryParams("pt", arrayListOf("timeline")))
            queryHashMap.add(QueryParams("__cid", arrayListOf(clientID)))
            queryHashMap.add(QueryParams("l", arrayListOf(l?:"")))
            queryHashMap.add(QueryParams("p", arrayListOf(p?:"")))
            queryHashMap.add(QueryParams("r", arrayListOf(r?:"")))
            queryHashMap.add(QueryParams("rr", arrayListOf(rr?:"")))
            queryHashMap.add(QueryParams("u", arrayListOf(consumerID)))
            // The Boolean is sent as the text "true" or "false".
            queryHashMap.add(QueryParams("hpd", arrayListOf(hpd.toString())))

                val newSchemaV2DeeplinkSourcesRequest = NewSchemaV2DeeplinkSourcesRequest(queryHashMap)
                onConsoleLog(
                    "reDirectDeeplinkV2LinkSources:",
                    "reDirectDeeplinkV2LinkSources newSchemaV2DeeplinkSourcesRequest : ${newSchemaV2DeeplinkSourcesRequest.toJsonString()}"
                )
                results = api.deeplink.postReDirectDeeplinkV2LinkSources(newSchemaV2DeeplinkSourcesRequest,hash)

        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    /**
     * Reports one redirect step (its type, success value, index within the total and URL) for a
     * click and returns the raw body.
     */
    suspend fun reDirectStatus(redirectType: Int, redirectSuccess: Int, clickId: String, url: String, redirectIndex: Int, redirectTotal: Int): ResponseDataObject<String> {
        var results = ""
        try {
            val redirectStatusRequest = RedirectStatusRequest(redirectType,redirectSuccess,clickId,url,redirectIndex,redirectTotal)

            onConsoleLog(
                "reDirectStatus:",
                "reDirectStatus redirectStatusRequest : ${redirectStatusRequest.toJsonString()}"
            )

            results = api.deeplink.postReDirectStatus(redirectStatusRequest)

        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    /**
     * Persisted in application storage, so the flag set by addFollows survives until the next
     * follow overwrites it.
     */
    fun setWasLatestFollowRequestedFromMatchmaking(value: Boolean) = applicationStorage.follow.setWasLatestFollowRequestedFromMatchmaking(value)

    /**
     * Read by fetchMatchMakingProfileSideLoad to decide the liked-accounts flag.
     */
    fun wasLatestFollowRequestedFromMatchmaking(): Boolean = applicationStorage.follow.wasLatestFollowRequestedFromMatchmaking()

    /**
     * Set to true by addFollows and removeFollows on success; nothing in this class clears it.
     */
    fun setFlagIsTotalCreatorsFollowedChanged(value: Boolean) = applicationStorage.follow.setFlagIsTotalCreatorsFollowedChanged(value)

    /**
     * Reads the stored flag so callers can tell whether follow totals need reloading.
     */
    fun getFlagIsTotalCreatorsFollowedChanged(): Boolean = applicationStorage.follow.getFlagIsTotalCreatorsFollowedChanged()
    /**
     * The signed-in user's profile, fetched fresh: the auth service's users/me gives the user id,
     * the consumer profiles endpoint its name, display name and avatar. Fails when either is missing.
     */
    fun updateProfile(): Single<ProfileUser> = rxSingle {
        // A missing or blank user ID, including a decode failure in fetchUser, ends the Single
        // with IllegalStateException before any profile request is made.
        val userId = fetchUser(useCacheFeatureFlag = false).data?.user?.id?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("No signed-in user")
        fetchProfileUser(userId)
    }

    /** The profile of the user with [uid] from the consumer profiles endpoint. */
    fun getUserByUuid(uid: String): Single<ProfileUser> = rxSingle { fetchProfileUser(uid) }

    /**
     * Requests the consumer profiles for a one-element ID list without cache and converts the
     * chosen one to ProfileUser; exceptions thrown here surface as errors of the calling Single.
     */
    private suspend fun fetchProfileUser(userId: String): ProfileUser {
        val profiles = ConsumerProfiles.fromJsonString(
            api.brandsApi.fetchUserProfiles(UserIdsRequest(listOf(userId)), useCacheFeatureFlag = false)
        )?.consumerProfiles.orEmpty()
        // Prefers the profile whose userId matches and falls back to the first returned. An
        // unparsable body becomes an empty list, which throws NoSuchElementException.
        val profile = profiles.firstOrNull { it.userId == userId } ?: profiles.firstOrNull()
            ?: throw NoSuchElementException("No profile for user $userId")
        return ProfileUser.from(profile)
    }
}
