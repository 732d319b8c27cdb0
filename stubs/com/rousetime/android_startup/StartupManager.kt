// Stand-in for android-startup's StartupManager (com.rousetime.android_startup): runs the added
// Startup steps in dependency order, each on the thread it asks for, waits on the main thread for
// the steps that ask for it (up to the await timeout) and reports the cost times when all are done.
package com.rousetime.android_startup

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.rousetime.android_startup.model.CostTimesModel
import com.rousetime.android_startup.model.StartupConfig
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class StartupManager private constructor(
    private val context: Context,
    private val startups: List<Startup<*>>,
    private val config: StartupConfig?,
) {
    private val done = startups.associateWith { CountDownLatch(1) }
    private val byClass: Map<Class<*>, Startup<*>> = startups.associateBy { it.javaClass }
    private val costTimes = Collections.synchronizedList(mutableListOf<CostTimesModel>())
    // One count per step plus one for start() itself, so the listener hears the main thread's cost.
    private val remaining = AtomicInteger(startups.size + 1)
    private val mainWaits = CountDownLatch(startups.count { !it.callCreateOnMainThread() && it.waitOnMainThread() })
    @Volatile
    private var mainThreadCost = 0L

    class Builder {
        private val startups = mutableListOf<Startup<*>>()
        private var config: StartupConfig? = null

        fun addStartup(startup: Startup<*>): Builder = apply { startups += startup }

        fun setConfig(config: StartupConfig?): Builder = apply { this.config = config }

        /** Orders the steps so that each comes after its dependencies; fails on a missing or circular one. */
        fun build(context: Context): StartupManager = StartupManager(context, sort(startups), config)

        private fun sort(list: List<Startup<*>>): List<Startup<*>> {
            val byClass = list.associateBy { it.javaClass }
            val sorted = mutableListOf<Startup<*>>()
            val visiting = mutableSetOf<Startup<*>>()
            fun visit(startup: Startup<*>) {
                if (startup in sorted) return
                check(visiting.add(startup)) { "Circular startup dependency at ${startup.javaClass.name}" }
                startup.dependencies().orEmpty().forEach { dependency ->
                    visit(checkNotNull(byClass[dependency]) { "${startup.javaClass.name} depends on ${dependency.name}, which was not added" })
                }
                visiting.remove(startup)
                sorted += startup
            }
            list.forEach(::visit)
            return sorted
        }
    }

    fun start(): StartupManager {
        val begin = SystemClock.elapsedRealtime()
        val onMain = Looper.myLooper() == Looper.getMainLooper()
        val (mainSteps, backgroundSteps) = startups.partition { it.callCreateOnMainThread() }
        val executor = Executors.newCachedThreadPool()
        backgroundSteps.forEach { startup -> executor.execute { runAfterDependencies(startup) } }
        executor.shutdown()
        val runMainSteps = Runnable { mainSteps.forEach(::runAfterDependencies) }
        if (onMain) runMainSteps.run() else Handler(Looper.getMainLooper()).post(runMainSteps)
        val timeout = config?.awaitTimeout ?: 0L
        if (timeout > 0L) {
            if (!mainWaits.await(timeout, TimeUnit.MILLISECONDS)) logError("await timed out after ${timeout}ms", null)
        } else {
            mainWaits.await()
        }
        mainThreadCost = SystemClock.elapsedRealtime() - begin
        if (remaining.decrementAndGet() == 0) finish()
        return this
    }

    private fun runAfterDependencies(startup: Startup<*>) {
        startup.dependencies().orEmpty().forEach { dependency -> done.getValue(byClass.getValue(dependency)).await() }
        val startTime = SystemClock.elapsedRealtime()
        try {
            startup.create(context)
            if (startup.manualDispatch()) startup.awaitDispatch()
        } catch (e: Exception) {
            logError("${startup.javaClass.simpleName}.create failed", e)
        }
        costTimes += CostTimesModel(
            startup.javaClass.simpleName,
            startup.callCreateOnMainThread(),
            startup.waitOnMainThread(),
            startTime,
            SystemClock.elapsedRealtime(),
        )
        done.getValue(startup).countDown()
        if (!startup.callCreateOnMainThread() && startup.waitOnMainThread()) mainWaits.countDown()
        if (remaining.decrementAndGet() == 0) finish()
    }

    private fun finish() {
        config?.listener?.onCompleted(mainThreadCost, costTimes.toList())
    }

    private fun logError(message: String, error: Throwable?) {
        if (config?.loggerLevel != null) Log.e("StartupManager", message, error)
    }
}
