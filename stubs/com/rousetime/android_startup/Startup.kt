// Stand-in for android-startup's Startup interface and AndroidStartup base class
// (com.rousetime.android_startup): one startup step that StartupManager runs after its
// dependencies, on the thread it asks for.
package com.rousetime.android_startup

import android.content.Context

interface Startup<T> {
    fun create(context: Context): T?

    /** True to run create() on the main thread, false to run it on a background thread. */
    fun callCreateOnMainThread(): Boolean

    /** For a background step: true when StartupManager.start() must wait for it to finish. */
    fun waitOnMainThread(): Boolean

    /** The steps that must finish before this one starts. */
    fun dependencies(): List<Class<out Startup<*>>>?

    /** True when the step reports its end itself ([onDispatch]) rather than by returning from create(). */
    fun manualDispatch(): Boolean = false

    /** Reports the end of a step that dispatches manually. */
    fun onDispatch() {}

    /** Waits for [onDispatch] of a step that dispatches manually. */
    fun awaitDispatch() {}
}

abstract class AndroidStartup<T> : Startup<T> {
    private val dispatched = java.util.concurrent.CountDownLatch(1)

    override fun dependencies(): List<Class<out Startup<*>>>? = null

    override fun onDispatch() = dispatched.countDown()

    override fun awaitDispatch() = dispatched.await()
}

interface StartupListener {
    /** Called once every step has finished, with the main thread's cost and each step's times. */
    fun onCompleted(totalMainThreadCostTime: Long, costTimesModels: List<com.rousetime.android_startup.model.CostTimesModel>)
}
