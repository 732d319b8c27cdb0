/*
 * A process-wide registry; nothing here removes entries.
 */
package com.cyrorio.liketoknowit.compose.composenavigation

import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import java.util.concurrent.ConcurrentHashMap

/** View models of the compose screens, kept by key for the life of the process. */
object ComposeNavVMCache {
    /**
     * With a concurrent map, getOrPut may run create more than once under a race, but only one
     * result is stored and returned.
     */
    private val states = ConcurrentHashMap<String, ICachedVM>()

    /** The state kept under key; on the first call create makes it and it is kept. */
    fun getState(key: String, create: () -> ICachedVM): ICachedVM = states.getOrPut(key, create)
}
