/*
 * Builds the SQLDelight Android driver for the cache database. It first deletes the database and
 * its WAL and shared-memory files whenever the stored version differs from the installed version
 * name, then records the new version in application storage, so the wipe runs once per version
 * change. The driver's callback then sets each connection to write-ahead logging with full
 * synchronous writes.
 */
package cache

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.debug.AppDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

const val DATABASE_APP_VERSION = "DATABASE_APP_VERSION"
class DriverFactory(private val context: Context) : KoinComponent {

    private val applicationStorage: ApplicationStorage by inject()

    fun createDriver(): SqlDriver {
        //The cache database is deleted whenever the app version differs from the one stored last time
        var sqliteVersion = applicationStorage.loadString(DATABASE_APP_VERSION, "0").string
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // On a first run the default "0" is read, which differs from every version name except
        // "0", so the wipe branch runs.
        if (sqliteVersion != packageInfo.versionName) {
            // The list is checked before each delete, so a file that is not present is skipped.
            if (context.databaseList().indexOf("cache.db") > -1) {
                context.deleteDatabase("cache.db")
            }
            if (context.databaseList().indexOf("cache.db-wal") > -1) {
                context.deleteDatabase("cache.db-wal")
            }
            if (context.databaseList().indexOf("cache.db-shm") > -1) {
                context.deleteDatabase("cache.db-shm")
            }
            // A null version name is saved as the fallback text, which can never equal null, so
            // every launch without a version name repeats the wipe.
            applicationStorage.saveString(DATABASE_APP_VERSION, packageInfo.versionName ?: "AppDatabase")
        }

        return AndroidSqliteDriver(
            schema = AppDatabase.Schema,
            context = context,
            name = "cache.db",
            callback = object : AndroidSqliteDriver.Callback(AppDatabase.Schema, ) {
                override fun onConfigure(db: SupportSQLiteDatabase) {
                    super.onConfigure(db)
                    setPragma(db, "JOURNAL_MODE = WAL")
                    // In SQLite a SYNCHRONOUS value of 2 means FULL, which syncs to disk at each
                    // commit.
                    setPragma(db, "SYNCHRONOUS = 2")
                }

                /**
                 * Runs a PRAGMA statement as a query and discards its result.
                 */
                private fun setPragma(db: SupportSQLiteDatabase, pragma: String) {
                    db.query("PRAGMA $pragma").apply {
                        moveToFirst()
                        close()
                    }
                }
            }
        )
    }
}
