/*
 * Declares a cache database with its schema and construction: an interface with one queries
 * property, a companion Schema that builds the tables, and a private implementation. Schema.create
 * runs seven CREATE TABLE statements through the driver, one per table. Schema.migrate runs none.
 * The companion invoke wraps a driver in AppDatabaseImpl, so transactions and appDatabaseQueries
 * go through that one driver. Create must have run on the driver's database before any query reads
 * or writes these tables.
 */
package com.cyrorio.liketoknowit.debug

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import cache.AppDatabaseQueries

/**
 * The SQLDelight database of the local cache ("cache.db"): the recently viewed products, their
 * retailer products, references and images, the config values and the static localizations. Its
 * queries are [AppDatabaseQueries]; [Schema] creates the tables those queries read and write.
 */
interface AppDatabase : Transacter {
    /**
     * Built from the same driver that was given to invoke.
     */
    val appDatabaseQueries: AppDatabaseQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>> = object : SqlSchema<QueryResult.Value<Unit>> {
            override val version: Long = 1

            override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
                // All columns are nullable, and no table declares a primary key or unique
                // constraint, so rows with duplicate ids are accepted. trimMargin strips each
                // line's indentation up to and including its leading "|". The null identifier and
                // 0 parameters run each statement once with no bound arguments.
                listOf(
                    """
                    |CREATE TABLE RvProducts (
                    |  id TEXT,
                    |  title TEXT,
                    |  description TEXT,
                    |  brand TEXT,
                    |  created_at TEXT,
                    |  updated_at TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE RecentProducts (
                    |  id TEXT,
                    |  retailer_product_reference_id TEXT,
                    |  profile_id TEXT,
                    |  ltk_product_id TEXT,
                    |  rstyle_link TEXT,
                    |  date_created TEXT,
                    |  source TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE RetailerProductReferences (
                    |  id TEXT,
                    |  retailer_product_id TEXT,
                    |  profile_id TEXT,
                    |  retailer_product_image_id TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE RetailerProductImages (
                    |  id TEXT,
                    |  url TEXT,
                    |  created_at TEXT,
                    |  updated_at TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE RetailerProducts (
                    |  id TEXT,
                    |  retailer_product_id TEXT,
                    |  product_id TEXT,
                    |  retailer_product_image_ids BLOB,
                    |  sku TEXT,
                    |  title TEXT,
                    |  description TEXT,
                    |  url TEXT,
                    |  price TEXT,
                    |  currency TEXT,
                    |  created_at TEXT,
                    |  updated_at TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE Config (
                    |  key TEXT,
                    |  value TEXT
                    |)
                    """,
                    """
                    |CREATE TABLE StaticLocalization (
                    |  type TEXT,
                    |  locale TEXT,
                    |  key TEXT,
                    |  value TEXT
                    |)
                    """,
                ).forEach { driver.execute(null, it.trimMargin(), 0) }
                // Reached only after all seven statements ran. A throwing execute ends the loop
                // and leaves the tables created so far in place.
                return QueryResult.Unit
            }

            // Runs no SQL for any oldVersion/newVersion pair and ignores callbacks, so an existing
            // database keeps its tables as first created.
            override fun migrate(
                driver: SqlDriver,
                oldVersion: Long,
                newVersion: Long,
                vararg callbacks: AfterVersion,
            ): QueryResult.Value<Unit> = QueryResult.Unit
        }

        /**
         * Lets callers write AppDatabase(driver) while the implementing class stays private.
         */
        operator fun invoke(driver: SqlDriver): AppDatabase = AppDatabaseImpl(driver)
    }
}

/**
 * TransacterImpl supplies the transaction handling on the driver, and this class adds only the
 * queries property.
 */
private class AppDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), AppDatabase {
    override val appDatabaseQueries: AppDatabaseQueries = AppDatabaseQueries(driver)
}
