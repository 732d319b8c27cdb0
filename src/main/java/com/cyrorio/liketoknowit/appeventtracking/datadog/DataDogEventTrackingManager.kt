/*
 * Holds the shared Datadog Logger, which stays null until something assigns it; logging through it
 * is skipped while null.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.datadog.android.log.Logger

import org.koin.core.component.KoinComponent

/**
 * Object for Datadog logging
 */
object DataDogEventTrackingManager: KoinComponent {
    const val LOGGER_NAME = "ltk_consumer_android_logger"
    var logger: Logger? = null

    fun logEvent(eventLog: String) {

    }
}
