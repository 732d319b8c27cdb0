package applicationstorage

import android.content.Context
import applicationstorage.account.ApplicationStorageAccount
import applicationstorage.cache.ApplicationStorageCache
import applicationstorage.debugconfig.ApplicationStorageDebugConfig
import applicationstorage.follow.ApplicationStorageFollow
import applicationstorage.profile.ApplicationStorageProfile
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import models.LoadString
import models.TimeToLive
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The app's key-value store (SharedPreferences "application_storage"), with its per-area wrappers.
 * A value saved with a time to live keeps a TimeToLive record under TIME_TO_LIVE_PREFIX + key.
 */
class ApplicationStorage : KoinComponent {

    private val settings: Settings by lazy {
        SharedPreferencesSettings(get<Context>().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }

    @get:JvmName("accountStorage")
    val account: ApplicationStorageAccount by inject()
    val cache: ApplicationStorageCache by inject()
    @get:JvmName("debugConfigStorage")
    val debugConfig: ApplicationStorageDebugConfig by inject()
    val follow: ApplicationStorageFollow by inject()
    val profile: ApplicationStorageProfile by inject()

    /** Callers use both the property and the getter form. */
    fun getAccount(): ApplicationStorageAccount = account

    fun getDebugConfig(): ApplicationStorageDebugConfig = debugConfig

    var isDebug: Boolean
        get() = settings.getBoolean(KEY_IS_DEBUG, false)
        set(value) = settings.putBoolean(KEY_IS_DEBUG, value)

    @JvmName("isDebugBuild")
    fun isDebug(): Boolean = isDebug

    /** Sets isDebug from the build type name: only a "debug" build is a debug one. */
    fun setIsDebug(buildType: String) {
        isDebug = buildType.equals("debug", ignoreCase = true)
    }

    fun saveString(key: String, string: String, hasTimeToLive: Boolean = false) {
        settings.putString(key, string)
        if (hasTimeToLive) {
            saveTimeToLive(key)
        }
    }

    fun loadString(key: String, defaultValue: String): LoadString =
        LoadString(settings.getString(key, defaultValue), loadTimeToLive(key))

    fun saveBoolean(key: String, value: Boolean) = settings.putBoolean(key, value)

    fun loadBoolean(key: String, defaultValue: Boolean): Boolean = settings.getBoolean(key, defaultValue)

    fun saveLong(key: String, value: Long) = settings.putLong(key, value)

    fun loadLong(key: String, defaultValue: Long): Long = settings.getLong(key, defaultValue)

    /** Stores the time to live for the key: the one given, else a fresh one (from now, with the default durations). */
    fun saveTimeToLive(key: String, timeToLive: TimeToLive = TimeToLive(key).apply { updateTimeToLive() }) {
        settings.putString(TIME_TO_LIVE_PREFIX + key, timeToLive.toJsonString())
    }

    /** The stored time to live of the key; one that has expired already when none is stored. */
    fun loadTimeToLive(key: String): TimeToLive {
        val timeToLive = TimeToLive(key)
        val json = settings.getStringOrNull(TIME_TO_LIVE_PREFIX + key)
        if (!json.isNullOrBlank()) {
            timeToLive.fromJsonString(json)
        }
        return timeToLive
    }

    fun hasKey(key: String): Boolean = settings.hasKey(key)

    fun removeKey(key: String) {
        settings.remove(key)
        settings.remove(TIME_TO_LIVE_PREFIX + key)
    }

    fun removeKeysWithPrefix(prefix: String) {
        settings.keys.filter { it.startsWith(prefix) || it.startsWith(TIME_TO_LIVE_PREFIX + prefix) }
            .forEach { settings.remove(it) }
    }

    fun clearLocalStorage() = settings.clear()

    companion object {
        const val PREFERENCES_NAME = "application_storage"
        const val TIME_TO_LIVE_PREFIX = "time_to_live."
        private const val KEY_IS_DEBUG = "application_storage.is_debug"
    }
}
