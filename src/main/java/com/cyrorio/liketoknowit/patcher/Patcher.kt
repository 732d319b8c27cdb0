/*
 * Keeps a cached patch manifest and config.json in app-private files and refreshes them from a
 * remote client in the background. initialize loads the cached config and manifest and then calls
 * updateConfig, which starts an async refresh through a shared coroutine scope. That refresh is
 * gated by isUpdating, AppConfig flags and a one-minute interval. A refresh fetches the manifest
 * and re-parses it into staging when its last line differs from the stored MD5 or the app was
 * updated. It downloads config.json when the listed MD5 differs from config_md5.txt, then
 * publishes the staged items. The public getters throw until initialize has run, and they block
 * the caller until the current refresh deferred completes.
 */
package com.cyrorio.liketoknowit.patcher

import android.accounts.NetworkErrorException
import android.content.Context
import android.os.SystemClock
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.DebugConfig
import com.cyrorio.liketoknowit.patcher.model.PatchItem
import com.cyrorio.liketoknowit.utilities.ResourceManager
import java.io.FileNotFoundException
import java.lang.reflect.UndeclaredThrowableException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Singleton holding all patcher state, so every caller shares one cache, one staging list and one
 * refresh deferred.
 */
object Patcher : KoinComponent {

    /**
     * Resolved lazily through Koin; its application() supplies the Context used for every
     * openFileInput, openFileOutput and deleteFile call.
     */
    val resourceManager: ResourceManager by inject()

    private const val MANIFEST_FILE_NAME = "manifest.txt"
    private const val CONFIG_FILE_NAME = "config.json"
    private const val CONFIG_MD5_FILE_NAME = "config_md5.txt"

    /**
     * Published list that readers see; rewriteManifest replaces the reference wholesale rather
     * than mutating it.
     */
    @Volatile
    private var patchItems: MutableList<PatchItem> = mutableListOf()
    /**
     * Staging list filled by processManifestLine; readManifest and processManifest clear and
     * refill it under SYNC_OBJ.
     */
    private val tempPatchItems: MutableList<PatchItem> = mutableListOf()

    /**
     * Holds the last manifest line without a "/", which processManifest compares with the remote
     * manifest's last line to decide whether to re-parse.
     */
    private lateinit var patchMD5: String
    private var manifestPatchFile = mutableListOf<String>()
    private var manifestResponse: String = ""
    private var config: JSONObject = JSONObject()

    private const val notInitialized = "Patcher needs to be initialized to use the API"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Null until the first updateConfig call, then replaced by a new deferred on each call that
     * finds the previous one inactive.
     */
    private var updateDeferred: AtomicReference<Deferred<*>>? = null
    /**
     * Marks a refresh body in progress, so overlapping deferreds return without doing work.
     */
    private val isUpdating = AtomicBoolean(false)

    /**
     * Bounds the whole network sequence in initializePatcher, including the manifest fetch and the
     * config download.
     */
    private const val TIMEOUT_IN_MILLISECONDS = 7000L

    private val isInitialized = AtomicBoolean(false)

    private const val SYNC_OBJ = ""

    /**
     * 1000 * 60 = 60000 ms; lastChecked is compared on the elapsedRealtime clock.
     */
    private const val LAST_CHECKED_FOR_UPDATE_INTERVAL: Long = 1000 * 60
    private var lastChecked = 0L

    /**
     * The order matters: readManifest sets patchMD5, which the later processManifest comparison
     * relies on, and it publishes the cached items before updateConfig starts a background
     * refresh. The flag is set only after all three steps.
     */
    fun initialize() {
        if (isInitialized.get()) return

        readConfig()
        readManifest()
        updateConfig()

        isInitialized.set(true)
    }

    /**
     * Runs on the caller's thread via runBlocking. It may start a refresh, waits for the current
     * deferred inside a joined job, and then returns whatever list is published. That is the
     * cached list if the refresh was skipped, failed or timed out.
     */
    val allPatchItems: List<PatchItem>
        get() = runBlocking {
            if (isInitialized.get().not()) throw IllegalStateException(notInitialized)

            updateConfig()

            scope.launch(Dispatchers.IO) {
                Timber.d("patcherupdate: getAllPatchItems() updateDeferred.await()")
                updateDeferred?.get()?.await()
            }.join()
            Timber.d("patcherupdate: getAllPatchItems() done waiting")

            patchItems
        }

    /**
     * Convenience method for getting the config.json values.
     */
    fun getConfig(): JSONObject = runBlocking {
        if (isInitialized.get().not()) throw IllegalStateException(notInitialized)

        updateConfig()

        scope.launch(Dispatchers.IO) {
            Timber.d("patcherupdate: getConfig() updateDeferred.await()")
            updateDeferred?.get()?.await()
        }.join()
        Timber.d("patcherupdate: getConfig() done waiting")

        config
    }

    /**
     * Run the full patcher initialization process with a timeout
     */
    private suspend fun initializePatcher() {
        withContext(Dispatchers.IO) {
            Timber.v("patcherupdate: Begin initialization of patcher")
            try {
                withTimeout(TIMEOUT_IN_MILLISECONDS) {
                    if (!getRemoteManifest()) {
                        throw NoSuchElementException("patcherupdate: Couldn't retrieve Manifest")
                    } else {
                        if (getConfigIfNeeded()) {
                            rewriteManifest()

                            AppConfig.updateCurrentVersionCode()
                            AppConfig.manifestHasBeenUpdated()

                            Timber.v("patcherupdate: Manifest & config finished updating")

                            // Runs only after a successful update, copying the current debug
                            // session into the config session.
                            val currSession = DebugConfig.currentSession
                            DebugConfig.setConfigSession(currSession)
                        }
                    }
                }
            } catch (timeout: Exception) {
                Timber.e(timeout)
            }
        }
    }

    /**
     * Read the cached manifest file (if it exists)
     */
    private fun readManifest() {
        try {
            synchronized(SYNC_OBJ) {
                tempPatchItems.clear()
                patchMD5 = ""
                val br = resourceManager.application().openFileInput(MANIFEST_FILE_NAME).bufferedReader()
                br.useLines { lines ->
                    lines.forEach {
                        if (it.isNotEmpty()) {
                            processManifestLine(it)
                        }
                    }
                }

                rewriteManifest()
            }
        } catch (e: FileNotFoundException) {
            //no-op
        }
    }

    /**
     * Read the config file (if it exists)
     */
    internal fun readConfig() {
        synchronized(SYNC_OBJ) {
            val configText = readUpdated(CONFIG_FILE_NAME)
            try {
                config = if (configText.isNotEmpty()) {
                    JSONObject(configText)
                } else {
                    JSONObject()
                }
            } catch (e: JSONException) {
                Timber.e(e, "patcherupdate: Unable to convert config to JSON")
            }
        }
    }

    /**
     * Take each line in the manifest, and either store it as a PatchItem (if it contains a "/"), or
     * the MD5 (if it does not).
     */
    private fun processManifestLine(line: String) {
        try {
            if (line.contains("/")) {
                val item = line.split(" ")
                tempPatchItems.add(PatchItem(url = item[0], md5 = item[1]))
            } else {
                patchMD5 = line
            }
        } catch (patchItemMissing: Exception) {
            Timber.e(patchItemMissing, "patcherupdate: Error reading patch info")
        }
    }

    /**
     * Sends a fresh random UUID with each request. Returns true for any non-null response, whether
     * or not processManifest rewrote anything. Failures inside processManifest, such as a file
     * write error, are caught here and give false.
     */
    private suspend fun getRemoteManifest(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                Timber.d("patcherupdate: fetching remote manifest")
                val uniqueId = UUID.randomUUID().toString()
                val remoteManifestFile = ClientFactory.patcherItemsApiClient.getRemoteFile(MANIFEST_FILE_NAME, uniqueId)
                if (remoteManifestFile != null) {
                    manifestResponse = remoteManifestFile
                    processManifest()
                    true
                } else {
                    Timber.e("patcherupdate: Unable to retrieve patch file")
                    false
                }
            } catch (e: NetworkErrorException) {
                Timber.e(e, "patcherupdate: Network error while retrieving patch file")
                false
            } catch (error: Exception) {
                Timber.e(error, "patcherupdate: Error writing patch file")
                false
            }
        }
    }

    /**
     * The last line of the trimmed response is compared case-insensitively with patchMD5. When
     * they match and the app was not updated, staging stays as the previous parse left it.
     */
    internal fun processManifest() {
        Timber.d("patcherupdate: processManifest()")
        manifestPatchFile = manifestResponse.trim().lines().toMutableList()
        if (!manifestPatchFile.last().equals(patchMD5, true) || AppConfig.isUpdatedApp) {
            //MD5 doesn't match, or app has been updated, re-write the manifest / parse it again.
            resourceManager.application().deleteFile(MANIFEST_FILE_NAME)
            resourceManager.application().openFileOutput(MANIFEST_FILE_NAME, Context.MODE_PRIVATE).use {
                it.write(manifestResponse.trim().toByteArray())

                // Staging is rebuilt while the output stream is still open, but readers see it
                // only after rewriteManifest publishes it.
                synchronized(SYNC_OBJ) {
                    tempPatchItems.clear()
                    patchMD5 = ""
                    manifestPatchFile.forEach {
                        if (it.isNotEmpty()) {
                            processManifestLine(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes a fresh copy of the staged items, taken under SYNC_OBJ, in place of the previous
     * list.
     */
    internal fun rewriteManifest() {
        Timber.d("patcherupdate: rewriteManifest()")
        patchItems = synchronized(SYNC_OBJ) { tempPatchItems.toMutableList() }
    }

    /**
     * Get the remote config.json file.
     *
     * @param configItem The patch item in question
     * @return True if the config was written successfully
     */
    private suspend fun getRemoteConfig(configItem: PatchItem): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val uniqueId = UUID.randomUUID().toString()
                val apiResponse = ClientFactory.patcherItemsApiClient.getRemoteFile(configItem.url, uniqueId)

                if (apiResponse != null) {
                    synchronized(SYNC_OBJ) {
                        try {
                            resourceManager.application().deleteFile(CONFIG_FILE_NAME)
                            resourceManager.application().openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE).use {
                                it.write(apiResponse.toByteArray())
                            }
                        } catch (error: Exception) {
                            Timber.e(error, "patcherupdate: Error writing config file")
                            return@withContext false
                        }
                        try {
                            resourceManager.application().deleteFile(CONFIG_MD5_FILE_NAME)
                            resourceManager.application().openFileOutput(CONFIG_MD5_FILE_NAME, Context.MODE_PRIVATE).use {
                                it.write(configItem.md5.toByteArray())
                            }
                        } catch (error: Exception) {
                            Timber.e(error, "patcherupdate: Error writing config MD5 file")
                            return@withContext false
                        }
                        try {
                            readConfig()
                            return@withContext true
                        } catch (e: Exception) {
                            Timber.e(e, "patcherupdate: Error reading after writing config file")
                        }
                    }
                } else {
                    Timber.e("patcherupdate: Unable to retrieve config file")
                }
            } catch (e: NetworkErrorException) {
                Timber.e(e, "patcherupdate: Network error while retrieving config file")
            } catch (su: SSLHandshakeException) {
                Timber.e(su, "patcherupdate: SSL error while retrieving config file")
            } catch (ut: UndeclaredThrowableException) {
                Timber.e(ut, "patcherupdate: Unknown error while retrieving config file")
            } catch (error: Exception) {
                Timber.e(error, "patcherupdate: Error writing config file")
            }
            return@withContext false
        }
    }

    /**
     * Matches the staged item by name, ignoring case. A missing config item returns false, so
     * initializePatcher skips publishing. If the stored MD5 matches and the app is not updated, it
     * returns true without downloading.
     */
    internal suspend fun getConfigIfNeeded(): Boolean {
        return tempPatchItems.firstOrNull { it.name.equals(CONFIG_FILE_NAME, true) }?.let {
            if (!it.md5.equals(readUpdated(CONFIG_MD5_FILE_NAME), true) || AppConfig.isUpdatedApp) {
                getRemoteConfig(it)
            } else true
        } ?: false.also { Timber.e("patcherupdate: No config item in patch file?!") }
    }

    /**
     * Returns the whole file as text, or "" when the file does not exist.
     */
    private fun readUpdated(filename: String): String {
        return try {
            resourceManager.application().openFileInput(filename).bufferedReader().use {
                return@use it.readText()
            }
        } catch (e: FileNotFoundException) {
            ""
        }
    }

    /**
     * Non-blocking. If the previous deferred is still active, it is kept and callers await that
     * one. Since lastChecked starts at 0, the interval gate first passes once elapsedRealtime
     * exceeds 60000. With lastChecked=100000 and now=150000, the check 150000 <= 160000 skips the
     * refresh.
     */
    fun updateConfig() {
        Timber.d("patcherupdate: updateConfig()")
        try {
            val isUpdateDeferredInitializedAndActive = updateDeferred?.get()?.isActive
            if (isUpdateDeferredInitializedAndActive == true) {
                Timber.d("patcherupdate: updateDeferred is active, returning")
                return
            }

            updateDeferred = AtomicReference(
                scope.async {
                    Timber.d("patcherupdate: updateDeferred async")
                    if (
                        isUpdating.get()
                        || (!AppConfig.needToUpdateManifest() && !AppConfig.isUpdatedApp)
                        || SystemClock.elapsedRealtime() <= lastChecked + LAST_CHECKED_FOR_UPDATE_INTERVAL
                    ) return@async

                    // lastChecked is recorded before the work, so a failed or timed-out attempt
                    // still delays the next try by a minute.
                    isUpdating.set(true)
                    lastChecked = SystemClock.elapsedRealtime()
                    Timber.d("patcherupdate: past isUpdating/AppConfig/every-60-seconds gate")

                    try {
                        // Catching Throwable keeps a failure from skipping the reset of isUpdating
                        // below.
                        initializePatcher()
                    } catch (e: Throwable) {
                        Timber.e(e, "patcherupdate: Exception in initializing patcher")
                    }

                    isUpdating.set(false)
                }
            )
        } catch (e: Exception) {
            Timber.e(e, "patcherupdate: Exception in patcher")
        }
    }
}
