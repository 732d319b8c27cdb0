/*
 * Fetches and updates the signed-in user's account settings through the injected Api. Every call
 * runs on the shared IO scope and reports back by LiveData or by callback. Every successful fetch
 * updates the current User before the settings are returned, so any read keeps the in-memory user
 * in step. Failures are logged and turned into an error ApiResponse, null or an empty string, and
 * never thrown to the caller.
 */
package com.cyrorio.liketoknowit.settings

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.utilities.GsonUtilities
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import common.api.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * The signed-in user's account settings (e-mail and notification preferences, follow counts) on
 * the server (GET and PUT settings/).
 */
class AccountSettingsRepository : KoinComponent {

    private val api: Api by inject()

    fun getAccountSettings(lifeCycleScope: CoroutineScope): LiveData<ApiResponse<AccountSettings>?> {
        // postValue is needed below because the value is set from the IO coroutine, not from the
        // main thread.
        val result = MainThreadMediatorLiveData<ApiResponse<AccountSettings>?>(lifeCycleScope)
        common.CoroutineScope.ioScope.launch {
            result.postValue(
                try {
                    ApiResponse.success(fetch())
                } catch (e: Exception) {
                    Timber.e(e, "getAccountSettings")
                    // The exception message goes into the error text, so callers can show or log
                    // why the fetch failed.
                    ApiResponse.error(ApiError("account settings: ${e.message}"))
                }
            )
        }
        return result
    }

    /** Tells [runWhenDone] the settings, or null when they could not be read. */
    fun getAccountSettings(runWhenDone: (AccountSettings?) -> Unit) {
        common.CoroutineScope.ioScope.launch {
            val settings = try {
                fetch()
            } catch (e: Exception) {
                Timber.e(e, "getAccountSettings")
                null
            }
            // runWhenDone runs inside the ioScope coroutine, so callers must switch threads before
            // touching views.
            runWhenDone(settings)
        }
    }

    /**
     * Sends one part of the settings ([setting] is e.g. a TrendAlerts or ScreenshotNotifications)
     * and tells [runWhenDone] the server's answer, the full settings as JSON ("" on failure).
     */
    fun updateAccountSettings(setting: Any, runWhenDone: (String) -> Unit) {
        common.CoroutineScope.ioScope.launch {
            val response = try {
                // The section is turned into a JSON string with networkGson and sent as the body,
                // so any object that Gson can serialise is accepted.
                api.settings.updateAccountSettings(body = GsonUtilities.networkGson().toJson(setting))
            } catch (e: Exception) {
                Timber.e(e, "updateAccountSettings")
                ""
            }
            // On failure the callback gets "", so callers must check for an empty string before
            // parsing.
            runWhenDone(response)
        }
    }

    private suspend fun fetch(): AccountSettings {
        val json = api.settings.getAccountSettings()
        // Gson returns null for empty input, and the throw makes both fetch paths treat that as a
        // failure instead of passing on a null.
        val settings = GsonUtilities.networkGson().fromJson(json, AccountSettings::class.java)
            ?: throw IllegalStateException("empty account settings")
        // Skipped when no user is signed in; the settings are still returned.
        User.currentUser?.update(settings)
        return settings
    }
}
