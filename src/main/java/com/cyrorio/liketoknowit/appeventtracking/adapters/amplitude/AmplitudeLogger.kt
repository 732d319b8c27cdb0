/*
 * Routes Amplitude SDK log messages into Timber at the matching level, each prefixed with
 * "AmplitudeLogger:" and the level name, with errors going on to Datadog as well.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.amplitude

import com.amplitude.common.Logger
import com.cyrorio.liketoknowit.appeventtracking.datadog.DataDogEventTrackingManager

import timber.log.Timber

class AmplitudeLogger : Logger {
    // Always reports ERROR; changes to the log mode are ignored
    override var logMode: Logger.LogMode
        get() = Logger.LogMode.ERROR
        set(value) {}

    override fun debug(message: String) {
        Timber.d("AmplitudeLogger: debug: ${message}")
    }

    override fun error(message: String) {

        Timber.e("AmplitudeLogger: error: ${message}")

        // Also report the error to Datadog
        DataDogEventTrackingManager.logEvent(message)
    }

    override fun info(message: String) {

        Timber.i("AmplitudeLogger: info: ${message}")
    }

    override fun warn(message: String) {

        Timber.w("AmplitudeLogger: warn: ${message}")
    }
}
