/*
 * Holds two process-lifetime scopes that live as long as this object and are never cancelled here.
 */
package common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app-wide coroutine scopes: [ioScope] for background work and [mainScope] for work on the
 * main thread. Both use a SupervisorJob, so one failed child does not cancel the others.
 */
object CoroutineScope {

    val ioScope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val mainScope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The property getter already compiles to getIoScope, so this function gets a different JVM
     * name to avoid a signature clash; the same holds for mainScope.
     */
    @JvmName("ioScope")
    fun getIoScope(): kotlinx.coroutines.CoroutineScope = ioScope

    @JvmName("mainScope")
    fun getMainScope(): kotlinx.coroutines.CoroutineScope = mainScope
}
