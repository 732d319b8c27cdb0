/*
 * Holds a page of presentation-service modules and fills it in two ways. fromJsonString appends
 * modules parsed from the "modules" array of a JSON object. The suspend fetch asks the injected
 * Repo for a page, copies that page's module list onto this instance and returns it. Repo and
 * ApplicationStorage are resolved through Koin. fetch reads debug settings from storage to choose
 * the date it sends. Encoding and parsing go through the shared format instance.
 */
package models.presentationservice

import applicationstorage.ApplicationStorage
import common.PRESENTATION_SERVICE_PLATFORM
import common.Repo
import common.extensions.KotlinExtensions
import common.format
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The only constructor property is modules, which defaults to an empty mutable list but may be
 * null; while it is null, parsed modules are dropped.
 */
@Serializable
data class PresentationServicePage(
    var modules: MutableList<PresentationServiceModule>? = mutableListOf(),
) : KoinComponent {
    /**
     * Koin's inject delegate resolves this lazily on first use, so Koin must be started before
     * fetch runs.
     */
    private val repo: Repo by inject()
    private val applicationStorage: ApplicationStorage by inject()

    companion object {
        // In all but two pairs both codes match; the exceptions are gb to uk and UAE to ae.
        val countries = listOf(
            Pair("us", "us"),
            Pair("au", "au"),
            Pair("br", "br"),
            Pair("ca", "ca"),
            Pair("cn", "cn"),
            Pair("dk", "dk"),
            Pair("fr", "fr"),
            Pair("de", "de"),
            Pair("hk", "hk"),
            Pair("in", "in"),
            Pair("id", "id"),
            Pair("ie", "ie"),
            Pair("it", "it"),
            Pair("jp", "jp"),
            Pair("kr", "kr"),
            Pair("mo", "mo"),
            Pair("my", "my"),
            Pair("nl", "nl"),
            Pair("nz", "nz"),
            Pair("sg", "sg"),
            Pair("es", "es"),
            Pair("se", "se"),
            Pair("tw", "tw"),
            Pair("th", "th"),
            Pair("gb", "uk"),
            Pair("UAE", "ae"),
            Pair("vn", "vn"),
        )
    }

    /**
     * Encode the presentation service page to json string
     */
    fun toJsonString(): String {
        // The delegated Koin properties have no backing fields, so only modules is written to the
        // JSON.
        return format.encodeToString(serializer(), this)
    }


    /**
     * Parse the presentation service page from json string
     */
    fun fromJsonString(jsonString: String) {
        try {
            // If the "modules" key is missing, list is null and nothing changes; a non-object root
            // or a non-array value throws and lands in the catch.
            val list = format.parseToJsonElement(jsonString).jsonObject["modules"]?.jsonArray
            list?.let {
                it.forEach { item: JsonElement ->
                    PresentationServiceModule().let { module ->
                        module.fromJsonObject(item.jsonObject)
                        // Modules are appended rather than replaced, so repeated calls accumulate
                        // entries.
                        modules?.add(module)
                    }
                }
            }

        } catch (e: Exception) {
            // A parse failure is only printed, and modules added before the failing item stay in
            // the list.
            println("Note: empty catch block: ${e.message ?: ""}")
        }
    }

    suspend fun fetch(
        page: String,
        version: String,
        featureFlagsString: String,
        locale: String = "",
        platform: String = PRESENTATION_SERVICE_PLATFORM,
        _date: String = "",
        includeDebug: Boolean = false,
        includePreStage: Boolean = false,
        useCacheFeatureFlag: Boolean,
    ): PresentationServicePage {
        val data = try {
            // A caller-supplied date wins. Otherwise the override string is used only when
            // overriding is enabled and the string is non-blank. For example, an enabled override
            // with a blank string still uses time().
            val date = _date.ifBlank {
                with(KotlinExtensions) {
                    // If reading the debug config or applying the override throws, the date falls
                    // back to time() and the fetch goes ahead.
                    try {
                        if (applicationStorage.debugConfig.overrideEnabled && applicationStorage.debugConfig.overrideDateString.isNotBlank()) {
                            "".overrideTime(applicationStorage.debugConfig.overrideDateString)
                        } else "".time()
                    } catch (e: Exception) {
                        "".time()
                    }
                }
            }
            // If the repo returns null data, this is treated as an empty page rather than an
            // error.
            repo.fetchPresentationServicePage(
                page,
                version,
                featureFlagsString,
                locale,
                platform,
                date,
                includeDebug,
                includePreStage,
                useCacheFeatureFlag
            ).data
                ?: PresentationServicePage()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still cancels instead of getting an empty
            // page.
            if (e is CancellationException) throw e
            PresentationServicePage()
        }
        // After this assignment, this and the returned page share one list object, so a change
        // made through either shows in both.
        this.modules = data.modules
        return data
    }
}
