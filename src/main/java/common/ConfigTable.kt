/*
 * Wraps the generated SQLDelight queries for the config rows, turning each query into a single
 * row, a list or a write.
 */
package common

import cache.AppDatabaseQueries
import cache.Config
import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase

/**
 * The key/value config rows the static config download stores (config object, manifest date,
 * asset paths) in the cache database.
 */
class ConfigTable(databaseDriverFactory: DriverFactory) {

    /**
     * Each ConfigTable opens its own driver and database from the factory when it is constructed.
     */
    private val dbQuery: AppDatabaseQueries =
        AppDatabase(databaseDriverFactory.createDriver()).appDatabaseQueries

    /** The row of the key, or null when it is not stored. */
    fun selectConfig(key: String): Config? = dbQuery.selectConfig(key).executeAsOneOrNull()

    fun selectAllConfigImages(): List<Config> = dbQuery.selectAllConfigImages().executeAsList()

    fun insertConfig(key: String, value: String?) {
        dbQuery.insertConfig(key, value)
    }

    fun clearDatabase() {
        dbQuery.transaction {
            dbQuery.removeAllConfig()
        }
    }
}
