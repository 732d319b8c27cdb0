/*
 * Holds process-wide executors, created on first access of appExecutors and never shut down. Disk
 * tasks run one at a time on a single thread, network tasks share three threads, and main-thread
 * tasks are posted to the main Looper's queue, so they run later even when submitted from the main
 * thread.
 */
package com.cyrorio.liketoknowit.app

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's executors: [diskIO] runs database and file work one task at a time in order,
 * [networkIO] runs network work on a small pool, and [mainThread] posts to the main thread.
 */
class AppExecutors private constructor(
    private val diskIO: Executor,
    private val networkIO: Executor,
    private val mainThread: Executor,
) {

    fun diskIO(): Executor = diskIO

    fun networkIO(): Executor = networkIO

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {
        private const val NETWORK_THREADS = 3

        @JvmStatic
        val appExecutors: AppExecutors by lazy {
            AppExecutors(
                Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(NETWORK_THREADS),
                MainThreadExecutor(),
            )
        }

        /**
         * The same singleton under a Java name that differs from the property's getter.
         */
        @JvmName("appExecutorsInstance")
        fun getAppExecutors(): AppExecutors = appExecutors
    }
}
