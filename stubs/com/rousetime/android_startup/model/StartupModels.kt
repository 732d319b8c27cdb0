// Stand-in for android-startup's model classes (com.rousetime.android_startup.model): the
// StartupManager configuration, its log level and the time each step took.
package com.rousetime.android_startup.model

import com.rousetime.android_startup.StartupListener

enum class LoggerLevel { ERROR }

class CostTimesModel(
    val name: String,
    val callOnMainThread: Boolean,
    val waitOnMainThread: Boolean,
    val startTime: Long,
    val endTime: Long,
)

class StartupConfig private constructor(
    val loggerLevel: LoggerLevel?,
    val awaitTimeout: Long,
    val listener: StartupListener?,
) {
    class Builder {
        private var loggerLevel: LoggerLevel? = null
        private var awaitTimeout: Long = 0L
        private var listener: StartupListener? = null

        fun setLoggerLevel(level: LoggerLevel): Builder = apply { loggerLevel = level }

        /** How long, in milliseconds, start() waits for the steps the main thread waits on; 0 waits without limit. */
        fun setAwaitTimeout(timeoutMillis: Long): Builder = apply { awaitTimeout = timeoutMillis }

        fun setListener(listener: StartupListener): Builder = apply { this.listener = listener }

        fun build(): StartupConfig = StartupConfig(loggerLevel, awaitTimeout, listener)
    }
}
