/*
 * Each post's saved state and save count come from three sources in turn: the user's pending
 * action, the last server value, and a value the calling screen passes in. A server value settles
 * a pending action only when it agrees, so a reply sent before the server saw the action does not
 * flip the screen back. The maps use the normalized key while updates carries the raw id, so
 * collectors match ids with matchesPostId.
 */
package com.cyrorio.liketoknowit.likes.ui

import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * One place for the saved state and save counts of posts, shared by every screen that shows a
 * post, so saving a post anywhere shows everywhere. What the user just did (marks and optimistic
 * counts) wins over what the server last said, which wins over what a screen loaded itself.
 * Ids are compared in their normalized form; [updates] emits the id of every change.
 */
class PostSavesCache {

    /**
     * Server maps keep their last value for good; the optimistic and local maps hold a value only
     * until the server agrees with it.
     */
    private val serverCounts = ConcurrentHashMap<String, Int>()
    private val optimisticCounts = ConcurrentHashMap<String, Int>()
    private val serverSaved = ConcurrentHashMap<String, Boolean>()
    private val localSaved = ConcurrentHashMap<String, Boolean>()

    /**
     * tryEmit never suspends. With no collector an id is simply dropped, and nothing is replayed
     * to later collectors, so they read current values through the getters.
     */
    private val _updates = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val updates: SharedFlow<String> = _updates.asSharedFlow()

    private fun key(postId: String) = postId.normalizedSavedEntityKey()

    fun matchesPostId(emittedId: String, postId: String): Boolean = key(emittedId) == key(postId)

    /** The user saved [postId]. */
    fun markSaved(postId: String) {
        localSaved[key(postId)] = true
        _updates.tryEmit(postId)
    }

    /** The user removed [postId] from their saves. */
    fun markUnsaved(postId: String) {
        localSaved[key(postId)] = false
        _updates.tryEmit(postId)
    }

    /** The server says whether the user saved [postId]; a local mark that agrees is settled. */
    fun setSavedFromServer(postId: String, saved: Boolean) {
        val k = key(postId)
        serverSaved[k] = saved
        // For example, with a local mark of true, a server false keeps the mark and the post still
        // shows as saved; a later server true removes the mark and the server's value rules.
        if (localSaved[k] == saved) localSaved.remove(k)
        _updates.tryEmit(postId)
    }

    /** The count to show right after the user's action, and the saved state it implies. */
    fun setOptimisticCount(postId: String, count: Int, saved: Boolean? = null) {
        val k = key(postId)
        optimisticCounts[k] = count
        if (saved != null) localSaved[k] = saved
        _updates.tryEmit(postId)
    }

    /** The server's save count of [postId]; an optimistic count that agrees is settled. */
    fun putServerCount(postId: String, count: Int) {
        val k = key(postId)
        serverCounts[k] = count
        // For example, with an optimistic 11, a server 10 keeps 11 on screen; a server 11 drops
        // the optimistic entry, and 11 then comes from the server.
        if (optimisticCounts[k] == count) optimisticCounts.remove(k)
        _updates.tryEmit(postId)
    }

    /** The known count of [postId]: the optimistic one, else the server's; null when unknown. */
    fun getCount(postId: String): Int? = key(postId).let { optimisticCounts[it] ?: serverCounts[it] }

    /**
     * A positional call such as effectiveDisplayCount(id, 5) picks this overload; the overload
     * below needs fallbackCount named.
     */
    fun effectiveDisplayCount(postId: String, initialCount: Int): Int = getCount(postId) ?: initialCount

    /**
     * The count to show given a fresh [serverCount] (null when unknown): an optimistic count
     * stays, else the server's, else [fallbackCount].
     */
    fun effectiveDisplayCount(postId: String, serverCount: Int? = null, fallbackCount: Int): Int {
        val k = key(postId)
        // For example, an optimistic 5 with a serverCount of 7 gives 5; with neither of them and a
        // stored 3, it gives 3; with nothing known, it gives fallbackCount.
        return optimisticCounts[k] ?: serverCount ?: serverCounts[k] ?: fallbackCount
    }

    fun effectiveSavedByViewer(postId: String, initialSaved: Boolean): Boolean {
        val k = key(postId)
        return localSaved[k] ?: serverSaved[k] ?: initialSaved
    }

    /**
     * Whether the user saved [postId] given a fresh [serverSaved] answer: the user's own mark
     * stays, else the server's, else [fallbackSaved].
     */
    fun effectiveSavedByViewer(postId: String, serverSaved: Boolean? = null, fallbackSaved: Boolean): Boolean {
        val k = key(postId)
        // this.serverSaved is the map; the bare name is the parameter that shadows it.
        return localSaved[k] ?: serverSaved ?: this.serverSaved[k] ?: fallbackSaved
    }
}
