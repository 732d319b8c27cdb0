/*
 * Persists values in a key-value settings store as JSON text and reads them back as raw strings,
 * either bare or wrapped in a ResponseDataObject marked Ok with a cache source.
 */
package common.localstorage

import com.russhwolf.settings.Settings
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LocalStorage {

    /**
     * Public because the public inline functions below read it.
     */
    val localCache = Settings()

    suspend inline fun <reified T : String> getCachedData(property: String): ResponseDataObject<T>? {

        val cachedData = if (localCache.hasKey(property)) {

            // Chooses the typed getter from the reified class of T; any other class throws
            // IllegalArgumentException.
            when (T::class) {
                Int::class -> localCache.getIntOrNull(property)
                Long::class -> localCache.getLongOrNull(property)
                String::class -> localCache.getStringOrNull(property)
                Float::class -> localCache.getFloatOrNull(property)
                Double::class -> localCache.getDoubleOrNull(property)
                Boolean::class -> localCache.getBooleanOrNull(property)
                else -> throw IllegalArgumentException("Invalid type!")
            }
        } else {
            null
        }

        return if (cachedData != null) {

            ResponseDataObject(ResponseCode.Ok, ResponseDataSource.cache, cachedData as T)
        } else {

            null
        }
    }

    inline fun <reified T : String> getLocalData(property: String): T? {

        if (localCache.hasKey(property)) {

            // Only casts the stored text; JSON is not decoded here.
            return localCache.getStringOrNull(property) as T?
        }

        return null
    }

    inline fun <reified T : Any> saveLocalData(property: String, data: T) {

        // Needs T to be serializable with the default Json instance.
        localCache.putString(property, Json.encodeToString(data))
    }
}
