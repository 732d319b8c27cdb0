/*
 * Stores localized strings keyed by type, locale and key in an AppDatabase built from the driver
 * factory's driver. Inserts, updates and key lookups all lowercase the locale before querying, so
 * callers may pass any case. updateStaticLocalization works as an upsert: it first looks up the
 * exact locale with the en-US fallback turned off, then either inserts or updates inside a
 * transaction.
 */
package common

import app.cash.sqldelight.Transacter
import cache.AppDatabaseQueries
import cache.DriverFactory
import cache.StaticLocalization as StaticLocalizationEntity
import com.cyrorio.liketoknowit.debug.AppDatabase
import models.StaticLocalization

class StaticLocalizationTable {

    private val database: AppDatabase
    private val dbQuery: AppDatabaseQueries

    constructor(databaseDriverFactory: DriverFactory) {
        val driver = databaseDriverFactory.createDriver()
        database = AppDatabase(driver)
        dbQuery = database.appDatabaseQueries
    }

    internal fun clearDatabase() {
        dbQuery.transaction {
            dbQuery.removeAllStaticLocalization()
        }
    }

    internal fun insertStaticLocalization(staticLocalization: StaticLocalization) {
        dbQuery.insertStaticLocalization(
            staticLocalization.type,
            staticLocalization.locale.lowercase(),
            staticLocalization.key,
            staticLocalization.value
        )
    }

    internal fun selectAllTypeKeysInLocale(
        type: String,
        _locale: String
    ): List<StaticLocalizationEntity> {
        // Unlike the other queries, the locale is passed through without lowercasing, so it must
        // already be lowercase to match stored rows.
        return dbQuery.selectAllTypeKeysInLocale(
            type,
            _locale,
        ).executeAsList()
    }

    internal fun updateStaticLocalization(staticLocalization: StaticLocalization) {
        // Passing true turns off the en-US fallback; without it, an existing en-US row would send
        // a new locale down the update branch instead of the insert.
        val existing = selectLocalizedKey(staticLocalization, true)
        return if (existing == null) {
            dbQuery.transaction {
                dbQuery.insertStaticLocalization(
                    type = staticLocalization.type,
                    locale = staticLocalization.locale.lowercase(),
                    key = staticLocalization.key,
                    value = staticLocalization.value
                )
            }
        } else {
            dbQuery.transaction {
                dbQuery.updateStaticLocalizationKey(
                    value = staticLocalization.value,
                    locale = staticLocalization.locale.lowercase(),
                    type = staticLocalization.type,
                    key = staticLocalization.key
                )
            }
        }
    }

    // Falls back to the en-US entry unless allowNull is set.
    internal fun selectLocalizedKey(
        staticLocalization: StaticLocalization,
        allowNull: Boolean = false
    ): StaticLocalizationEntity? {
        var selection =
            dbQuery.selectLocalizedKey(
                staticLocalization.locale.lowercase(),
                staticLocalization.type,
                staticLocalization.key
            ).executeAsList()

        // Example: locale "FR-FR" is queried as "fr-fr"; if that finds nothing and allowNull is
        // false, the same type and key are retried under "en-us".
        if (selection.isEmpty() && !allowNull) {
            selection =
                dbQuery.selectLocalizedKey(
                    "en-US".lowercase(),
                    staticLocalization.type,
                    staticLocalization.key
                ).executeAsList()
        }

        // If the query returns several rows, only the first is used; the result is null when
        // neither locale has the key.
        return if (selection.isEmpty()) null else selection[0]
    }

}
