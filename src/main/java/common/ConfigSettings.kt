/*
 * Keeps app-wide config state in one singleton and keeps it in step with a remote manifest.
 * initialize stores the first caller's callback and starts an hourly cycle on ioScope. In each
 * cycle, fetchConfigData reads the manifest; when its Last-Modified header differs from the stored
 * last_update, it clears the config table and has loadConfigObject fetch config.json and store it
 * key by key. Each cycle, and each loaded config, ends in refresh, which rereads table-backed data
 * into the public fields and starts a sales fetch. refresh does real work at most once per five
 * seconds, so calls that land close together are dropped.
 */
package common

import applicationstorage.debugconfig.ApplicationStorageDebugConfig

import co.touchlab.stately.collections.ConcurrentMutableList

import common.CoroutineScope.ioScope
import common.api.Api

import io.ktor.client.statement.bodyAsText

import kotlin.time.Clock

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import models.GiftGuideCategories
import models.InAppUpdateInfo
import models.StaticHashTag
import models.StaticLocalization

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import repo.TestConfig

object ConfigSettings : KoinComponent {
    private var initializing = false
    /**
     * Holds the first initialize caller's callback until the first fetchConfigData finishes; the
     * wrapper in checkRemoteConfigUpdate clears it before calling it, so it runs once and later
     * hourly cycles find null.
     */
    private var pendingRunWhenDone: (() -> Unit)? = null
    private const val nextRefreshDelayMs = 5000
    /**
     * Earliest epoch-millisecond time at which refresh does real work; the starting zero lets the
     * first call through.
     */
    private var nextRefreshOkMs = 0L

    private val repo: Repo by inject()
    private val api: Api by inject()
    private val applicationStorageDebugConfig: ApplicationStorageDebugConfig by inject()

    var configApi: String = ""
    var filePath: String = ""
    /**
     * Default used until refresh replaces it with HashTags.fetchHashTagLimit().
     */
    var hashTagLimit = 3
    var newAvailableSales = AvailableSales()

    var configCountryCode = ""

    var bubbles = ConcurrentMutableList<Any>()
    var giftGuideCategories = GiftGuideCategories()
    var hashTags = ConcurrentMutableList<StaticHashTag>()
    /**
     * Computed on first access only, from the android_in_app_update row, so later config loads do
     * not change it. A missing row decodes as an empty list, while text that is not a JSON array
     * of InAppUpdateInfo makes that first access throw.
     */
    val inAppUpdateInfo by lazy {
        val configString = repo.configTable?.selectConfig("android_in_app_update")?.value_
        val jsonString = configString ?: "[]"
        format.decodeFromString(
            ListSerializer(InAppUpdateInfo.serializer()),
            jsonString,
        )
    }
    var suggestedKeywords = ConcurrentMutableList<String>()

    fun shuffleSuggestedKeywords() {
    }

    fun refresh(
        _locale: String = Localize.locale,
        countryCode: String,
        useCacheFeatureFlag: Boolean,
    ) {
        // Stored before the throttle check, so even a skipped call updates the country code that
        // later cycles and loaded configs pass back into refresh.
        configCountryCode = countryCode

        // Example: a run at t=1000 sets nextRefreshOkMs to 6000; a call at 4000 is skipped, and a
        // call at 6000 runs.
        if (Clock.System.now().toEpochMilliseconds() < nextRefreshOkMs) {
            repo.onConsoleLog.invoke("startup:", "refresh() SKIPPING refresh")
            return
        }

        nextRefreshOkMs = Clock.System.now().toEpochMilliseconds() + nextRefreshDelayMs

        repo.onConsoleLog.invoke("startup:", "refresh() static data, starting")

        Localize.changeLocale(_locale)

        hashTagLimit = HashTags.fetchHashTagLimit()

        val suggestedKeywordsFetch = fetchSuggestedKeywords()

        // The list is cleared and then refilled, so a reader between the two calls sees it empty;
        // a missing localization row leaves it empty.
        suggestedKeywords.clear()
        suggestedKeywords.addAll(suggestedKeywordsFetch)

        // Reset on every run that passes the throttle; no code in this object fills it again.
        giftGuideCategories = GiftGuideCategories.empty()

        // Finishes after refresh has returned; on success newAvailableSales is replaced, with an
        // empty AvailableSales when data is null, and on failure the previous value stays.
        ioScope.launch {
            try {
                newAvailableSales = (repo.fetchSales(countryCode, useCacheFeatureFlag)).data ?: AvailableSales()
            } catch (_: Exception) {
                repo.onConsoleLog.invoke("startup:", "error getting sales")
            }
        }

        repo.onConsoleLog.invoke("startup:", "refresh() static data, leaving")
    }

    private fun checkRemoteConfigUpdate(
        configApiUrl: String,
        useCacheFeatureFlag: Boolean,
    ): Job {
        repo.onConsoleLog.invoke("startup:", "checkRemoteConfigUpdate()")

        // Each cycle fetches, refreshes, waits, then launches the next cycle as a new job on
        // ioScope, so the returned Job covers only this cycle: cancelling it during the delay
        // stops the chain, cancelling it afterwards does not.
        return ioScope.launch {
            repo.onConsoleLog.invoke("startup: COMMON.Config", "CheckRemoteConfigUpdate (${Clock.System.now()})")

            // The wrapper passes on the stored first-caller callback once and clears it, so only
            // the first cycle's fetch runs it.
            fetchConfigData(configApiUrl, useCacheFeatureFlag) {
                pendingRunWhenDone?.let { callback ->
                    pendingRunWhenDone = null
                    callback()
                }
            }

            repo.onConsoleLog.invoke("startup:", "checkRemoteConfigUpdate() calling refresh()")

            // This call and the one at the end of loadConfigObject's coroutine can land within
            // five seconds of each other, in which case the later one is skipped by the throttle.
            refresh(countryCode = configCountryCode, useCacheFeatureFlag = useCacheFeatureFlag)

            repo.onConsoleLog.invoke("startup:", "checkRemoteConfigUpdate() recursing")

            // 3600000 ms is one hour between checks.
            delay(3600000)
            checkRemoteConfigUpdate(configApiUrl, useCacheFeatureFlag)
        }
    }

    fun initialize(configApiUrl: String, useCacheFeatureFlag: Boolean, runWhenDone: () -> Unit) {
        repo.onConsoleLog.invoke("startup:", "initialize() already initializing? $initializing")

        // The flag is never reset, so every later call only runs runWhenDone. The first call's
        // runWhenDone runs once the first config fetch has finished.
        if (initializing) {
            runWhenDone()
            return
        }

        initializing = true
        pendingRunWhenDone = runWhenDone
        // configApi is read again by fetchConfigData to build the config.json path.
        configApi = configApiUrl

        // Keeps the URL up to and including its last slash: "x/y/config" gives "x/y/"; with no
        // slash the whole string is kept and a slash appended.
        filePath = "${configApiUrl.substringBeforeLast("/")}/"

        checkRemoteConfigUpdate(configApiUrl, useCacheFeatureFlag)
    }

    fun getConfigImages(): List<String> = fetchConfigImages()

    internal fun fetchConfigImages(): List<String> {
        val configImages = repo.configTable?.selectAllConfigImages()

        val images = mutableListOf<String>()

        // Each stored image value is joined to filePath, e.g. "img.png" with filePath "x/y/"
        // becomes "x/y/img.png"; a missing table gives an empty list.
        configImages?.forEach {
            images.add("$filePath${it.value_}")
        }

        return images
    }

    /**
     * Reads the JSON array stored under suggested_keywords for the locale; a missing row decodes
     * as an empty list, and text that is not a string array makes this throw.
     */
    internal fun fetchSuggestedKeywords(_locale: String = Localize.locale): List<String> {
        val suggestedKeywords = repo.staticLocalizationTable.selectLocalizedKey(
            StaticLocalization(
                keyId = "suggested_keywords",
                keyLocale = _locale,
                keyType = "values",
                value_ = "",
            ),
        )?.value_ ?: "[]"
        return format.decodeFromString(
            ListSerializer(String.serializer()),
            suggestedKeywords,
        )
    }

    internal suspend fun fetchConfigData(
        _configApi: String = "${configApi}content/",
        useCacheFeatureFlag: Boolean,
        runWhenDone: () -> Unit,
    ) {
        val start = Clock.System.now().toEpochMilliseconds()
        // Read before the manifest fetch so the stored value is compared against the newly fetched
        // header.
        val previousUpdate = repo.configTable?.selectConfig("last_update")

        val response = repo.fetchManifest("${_configApi}content/manifest.txt")
        var configFilePath = ""

        repo.onConsoleLog.invoke("startup:", "fetchLocalizationData() fetchManifest time: ${Clock.System.now().toEpochMilliseconds() - start}ms for ${_configApi}content/manifest.txt")

        try {
            // compare the manifest's Last-Modified with the stored last_update
            val found = response?.headers?.get("Last-Modified") ?: ""

            // A missing header counts as "" and a missing row as null, so with no stored
            // last_update row this branch is always taken.
            if ((previousUpdate?.value_ != found)) {
                // UPDATE

                // the manifest will tell us what dir to look at
                val manifestString = response?.bodyAsText()
                // The table is emptied before config.json is fetched, so until loadConfigObject
                // stores rows, config reads find nothing.
                repo.configTable?.clearDatabase()

                // The manifest's first path segment names the folder: a body "v7/config.json" with
                // configApi "base/" gives "base/content/v7/config.json"; a body without a slash is
                // taken whole.
                var currentDirectory = manifestString?.substringBefore("/")

                if (currentDirectory?.isNotBlank() == true)
                    configFilePath = "${configApi}content/$currentDirectory/config.json"
            }
        } catch (error: Exception) {
            // ignored; the next scheduled check tries again
        }

        // Stays blank when the header matched, the manifest named no folder, or an exception was
        // caught, so no config is loaded in that cycle.
        if (configFilePath.isNotBlank()) {
            repo.onConsoleLog.invoke("startup:", "fetchConfigData() calling loadConfigObject()")

            loadConfigObject(configFilePath, useCacheFeatureFlag)
        }

        repo.onConsoleLog.invoke("startup:", "fetchConfigData() done with processing config.json's")

        // loadConfigObject only launches its coroutine, so this callback can run before
        // config.json has been fetched and stored.
        runWhenDone()
    }

    private fun loadConfigObject(configFilePath: String, useCacheFeatureFlag: Boolean) {
        repo.onConsoleLog.invoke("startup:", "loadConfigObject()")

        ioScope.launch {
            val fileData = repo.fetchFile(configFilePath)

            // A blank fetch result skips storing and parsing, but refresh still runs at the end.
            if (fileData.isNotBlank()) {
                // The full raw text is stored under config_object before parsing, so it is kept
                // even when parsing fails.
                repo.configTable?.insertConfig("config_object", fileData)

                // A failure anywhere in this block, including in addLocalizedSuggestedKeywords, is
                // caught below and ends the loop, so keys after the failing one are not stored.
                try {
                    // A top-level value that is not a JSON object leaves configObject null, and no
                    // per-key rows are stored.
                    var configObject = format.parseToJsonElement(fileData) as? JsonObject

                    // inject the in app update stuff here
                    if (api.buildConfig.IS_DEBUG && applicationStorageDebugConfig.forceDebugInAppUpdate) {
                        // Only in debug builds with the storage flag set; a null object is
                        // replaced by an empty one so the debug groups can still be added.
                        configObject = addDebugJsonToConfig(
                            configObject ?: format.parseToJsonElement("{}") as JsonObject,
                        )
                    }

                    // Each top-level key becomes its own config row holding the value's JSON text,
                    // so a string value keeps its quotes.
                    configObject?.jsonObject?.forEach { (key, value) ->
                        repo.configTable?.insertConfig(key, value.toString())
                        if (key == "suggested_keywords") {
                            // The incoming array is written as the en-US localization, then the
                            // fixed per-locale lists are written for the other locales.
                            repo.staticLocalizationTable.updateStaticLocalization(
                                StaticLocalization(
                                    keyId = "suggested_keywords",
                                    keyLocale = "en-US",
                                    keyType = "values",
                                    value_ = value.toString(),
                                ),
                            )
                            addLocalizedSuggestedKeywords()
                        }
                    }
                } catch (_: Exception) {
                }
            }

            repo.onConsoleLog.invoke("startup:", "loadConfigObject() calling refresh()")

            refresh(countryCode = configCountryCode, useCacheFeatureFlag = useCacheFeatureFlag)
        }
    }

    // Adds top-level groups from the debug test config that the config object lacks
    private fun addDebugJsonToConfig(from: JsonObject): JsonObject? {
        var configObject: JsonObject? = from
        try {
            // Only keys in TestConfig.beingAdded that the config lacks are looked up, and the
            // debug JSON text is parsed again for each of them.
            val addTopLevelGroupForDebug = TestConfig.addTopLevelGroupForDebug
            if (addTopLevelGroupForDebug != null) {
                TestConfig.beingAdded.forEach { key ->
                    if (!from.containsKey(key)) {
                        (format.parseToJsonElement(addTopLevelGroupForDebug) as? JsonObject)
                            ?.entries
                            ?.firstOrNull { it.key == key }
                            ?.let { entry ->
                                val entries = from.entries.toMutableSet()
                                entries.add(entry)
                                // The result is rebuilt from the input object's entries plus the
                                // one matching entry.
                                configObject = Json.encodeToJsonElement(
                                    MapSerializer(String.serializer(), JsonElement.serializer()),
                                    entries.associate { it.key to it.value },
                                ) as? JsonObject
                            }
                    }
                }
            }
            return configObject
        } catch (_: Exception) {
            // Any exception, including malformed debug JSON, returns the input unchanged.
            return from
        }
    }

    private fun addLocalizedSuggestedKeywords() {
        // then we have a string; parses nicely;
        val suggestedKeywordsLocalizationObject: JsonObject =
            (format.parseToJsonElement(returnLocalizedSuggestedKeywords())).jsonObject

        // The locale is the text after the key's last underscore: "suggested_keywords_pt-br" gives
        // "pt-br" and "suggested_keywords_zh-Hans" gives "zh-Hans".
        suggestedKeywordsLocalizationObject.forEach { (key, value) ->
            val locale = key.substringAfterLast("_")
            // Each value is stored as JSON array text, the form fetchSuggestedKeywords decodes.
            repo.staticLocalizationTable.updateStaticLocalization(
                StaticLocalization(
                    keyId = "suggested_keywords",
                    keyLocale = locale,
                    keyType = "values",
                    value_ = value.toString(),
                ),
            )
        }
    }

    /**
     * Fixed JSON object with one five-word array per locale key; it must stay valid JSON, since a
     * parse failure is caught in loadConfigObject and stops the remaining config keys from being
     * stored.
     */
    private fun returnLocalizedSuggestedKeywords() =
        "{" +
            "\"suggested_keywords_da\":" +
            "[" +
            "\"Sort kjole\"," +
            "\"Denim\"," +
            "\"Høje hæle\"," +
            "\"Sweater\"," +
            "\"Støvler\"" +
            "]," +

            "\"suggested_keywords_de\":" +
            "[" +
            "\"Schwarzes Kleid\"," +
            "\"Denim\"," +
            "\"High-Heels\"," +
            "\"Pullover\"," +
            "\"Stiefel\"" +
            "]," +

            "\"suggested_keywords_es\":" +
            "[" +
            "\"Vestido negro\"," +
            "\"Tela vaquera\"," +
            "\"Tacones altos\"," +
            "\"Jersey\"," +
            "\"Botas\"" +
            "]," +

            "\"suggested_keywords_fr\":" +
            "[" +
            "\"robe noire\"," +
            "\"jean\"," +
            "\"talons hauts\"," +
            "\"pull\"," +
            "\"bottes\"" +
            "]," +

            "\"suggested_keywords_it\":" +
            "[" +
            "\"Vestito nero\"," +
            "\"Jeans\"," +
            "\"Scarpe col tacco\"," +
            "\"Maglione\"," +
            "\"Stivali\"" +
            "]," +

            "\"suggested_keywords_ja\":" +
            "[" +
            "\"黒いドレス\"," +
            "\"デニム\"," +
            "\"ハイヒール\"," +
            "\"セーター\"," +
            "\"ブーツ\"" +
            "]," +

            "\"suggested_keywords_ko\":" +
            "[" +
            "\"원피스\"," +
            "\"트렌치코트\"," +
            "\"토트백\"," +
            "\"요가\"," +
            "\"블라우스\"" +
            "]," +

            "\"suggested_keywords_nl\":" +
            "[" +
            "\"Zwarte jurk\"," +
            "\"Denim\"," +
            "\"Hoge hakken\"," +
            "\"Trui\"," +
            "\"Laarzen\"" +
            "]," +

            "\"suggested_keywords_pt-br\":" +
            "[" +
            "\"Vestido preto\"," +
            "\"Brim\"," +
            "\"Saltos altos\"," +
            "\"Suéter\"," +
            "\"Botas\"" +
            "]," +

            "\"suggested_keywords_ru\":" +
            "[" +
            "\"черное платье\"," +
            "\"джинсы\"," +
            "\"высокий каблук\"," +
            "\"свитер\"," +
            "\"ботинки\"" +
            "]," +

            "\"suggested_keyowrds_sv\":" +
            "[" +
            "\"Svart klänning\"," +
            "\"Denim\"," +
            "\"Högklackat\"," +
            "\"Tröja\"," +
            "\"Kängor\"" +
            "]," +

            "\"suggested_keywords_zh-Hans\":" +
            "[" +
            "\"连衣裙\"," +
            "\"牛仔裤\"," +
            "\"高跟鞋\"," +
            "\"双肩包\"," +
            "\"墨镜\"" +
            "]," +

            "\"suggested_keywords_zh-Hant\":" +
            "[" +
            "\"連身裙\"," +
            "\"牛仔褲\"," +
            "\"高跟鞋\"," +
            "\"雙肩包\"," +
            "\"墨鏡\"" +
            "]" +
            "}"
}
