package common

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

/**
 * Holds the shared repos and the local tables.
 * The tables are only available after initializeTables(driverFactory: DriverFactory) has been called.
 */
class Repo : KoinComponent {
    private val applicationStorage: ApplicationStorage by inject()
    private val api: Api by inject()

    var onSerializationError: ((SerializationException) -> Unit)? = null;
    var onConsoleError: ((String, Throwable) -> Unit)? = null;
    private var configTableJob: Job? = null;

    /**
     * Creates the tables once; calling this several times is ok, it remembers the latest DriverFactory instance.
     */
    fun initializeTables(driverFactory: DriverFactory) {
        // The factory is saved even when the tables already exist, so a later reinit uses the
        // newest one.
        this.latestDriverFactory = driverFactory;
        if(!this.tablesInitialized){
            this.tablesInitialized = true;
            recentProductTable = RecentProductsTable(driverFactory)
            staticLocalizationTable = StaticLocalizationTable(driverFactory)
            configTable = ConfigTable(driverFactory);
        }
    }

    private var _configTable: ConfigTable? = null;
    private val configTableRegister: ConcurrentMap<IOnConfigTableData, () -> Boolean> =
        ConcurrentMap();
    var latestDriverFactory: DriverFactory? = null
    var tablesInitialized = false;
    lateinit var recentProductTable: RecentProductsTable
    lateinit var staticLocalizationTable: StaticLocalizationTable
    val wishListRepo by lazy { WishListRepo() }
    val productRepo by lazy { ProductRepo() }

    /**
     * Returns the config table; while it is missing, a job is started that waits for it and then notifies the registrants.
     */
    var configTable: ConfigTable?
        get() {
            _configTable?.let {
                // Every read that finds the table re-publishes to anyone still registered, so a
                // registrant keeps getting onConfigTableData until its predicate returns true.
                if(configTableRegister.isNotEmpty())
                    publishConfigTable();
                return it;
            } ?: run {
                // we have no config table
                if(configTableJob?.isActive == true )
                    onConsoleLog("configTable:", "Already have waiting job started, returning null")
                else {
                    onConsoleLog("configTable:", "Starting job then waiting for 60  minutes");
                    // This job is the only place a missing table is waited for. While it is
                    // active, later reads return null without starting another one.
                    configTableJob = CoroutineScope(Dispatchers.Default).launch {
                        waitThenPublishConfigTable()
                        onConsoleLog("configTable:", "Leaving job")
                    }
                }
                return _configTable
            }
        }
        set(value) {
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

        _configTable?.let {
        } ?: run {

            onConsoleLog("configTable:", "startup: calling waitFor(60m, 5s do every)");
            waitFor_configTable(300_000, 500, 5000) {
                onConsoleLog("configTable:", "startup: in doEvery()");
                if(_configTable == null && latestDriverFactory != null){
                    onConsoleLog("configTable:", "startup: calling reinit and refresh()");
                    // Clearing the flag makes initializeTables build all three tables again from
                    // the latest DriverFactory instead of returning early.
                    if(tablesInitialized) tablesInitialized = false;
                    initializeTables(latestDriverFactory!!)
                    onConsoleLog("configTable:", "startup: tablesInitialized: ${tablesInitialized}")

                    _onConsoleLog("startup:", "waitThenPublishConfigTable() calling refresh()");
                    ConfigSettings.refresh(configCountryCodeOverride = ConfigSettings.configCountryCode, useCache = useCacheFeatureFlag);
                }
            }

            // This runs after a timeout too; publishConfigTable still drops expired registrants
            // but notifies only when a table exists.
            publishConfigTable();

            onConsoleLog("configTable:", "cont.resume()")
        }
        
    }

    private fun _onConsoleLog(logtag: String, comment: String) {
        onConsoleLog(logtag, comment);
    }

    var onConsoleLog: (LogTag:String, Comment:String)->Unit = { _, _ ->  };

    private suspend fun waitFor_configTable(
        ms: Long,
        interval: Long,
        elapsedEvery: Long = Long.MAX_VALUE,
        doEvery: () -> Unit = {}
    ): Long {
        var elapsed: Long = 0
        var elapsedEveryTimer = elapsedEvery;

        // The first delay runs before any check, so the loop never returns before one interval has
        // passed. With ms=300_000 and interval=500 it gives up after 600 checks, about five
        // minutes, whatever the log text says.
        delay(interval);
        do {
            elapsed += interval
            elapsedEveryTimer -= interval
            // elapsedEvery of 5000 with interval 500 runs doEvery on every tenth check; the
            // default Long.MAX_VALUE means doEvery runs only when the table shows up.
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
                    // doEvery runs once more after the table appears, so a table found between
                    // scheduled runs still triggers another reinit and refresh.
                    doEvery();
                }
                break;
            }
            delay(interval);
        } while (true)

        return elapsed;
    }

    private fun publishConfigTable() {
        // Expired registrants go before publishing, so one whose predicate is already true is not
        // notified again.
        clearRegistrants();

        if(_configTable != null) {
            for (registrant in configTableRegister.entries) {
                onConsoleLog("configTable:", "publishing onConfigTableData() to " + registrant.key::class.simpleName)
                registrant.key.onConfigTableData();
            }
        }
    }

    private fun clearRegistrants() {
        val removeIds = mutableListOf<IOnConfigTableData>();
        // Predicates are collected first and removed in a second pass, so the map is not changed
        // while its entries are being walked.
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
        // Registering the same registrant again replaces its predicate; it is still stored once.
        configTableRegister.put(registrant, clearRegistrantPredicate);
    }

    var isOnline: Boolean = true;

    val creatorAnalyticsRepo by lazy { CreatorAnalyticsRepo() }
    val modernCreatorAnalyticsRepo by lazy { ModernCreatorAnalyticsRepo() }

    suspend fun getPostLimits(): ResponseDataObject<PostLimitsRoot> {
        // Any failure from the call becomes an empty JSON object, and a decode failure becomes a
        // default PostLimitsRoot. The result is always reported as Ok from the api with 200, even
        // when neither call worked.
        val responseData  = try {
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
}
