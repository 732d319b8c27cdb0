/*
 * Keeps the blocked creator ids in memory, loaded lazily from shared preferences on first use and
 * written back after every change. All ids pass through key, so matching ignores case and
 * surrounding spaces. Local changes are pushed to Firebase as the whole list, and a list arriving
 * from Firebase replaces the local one through apiBlocks.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import android.content.Context
import com.cyrorio.liketoknowit.app.RsApplication

/**
 * The creators the user blocked. The ids are kept on the device and mirrored to the user's
 * record in Firebase ([apiBlocks] is that record: the ids joined by commas), so blocks follow the
 * user to other devices. Lists of anything that belongs to a creator are filtered through
 * [blockerFilter].
 */
object ProfileBlocker {

    private const val PREFS = "com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker"
    private const val KEY_BLOCKS = "blocks"
    private const val KEY_LAST_UPDATED = "api_blocks_last_updated"
    private const val SEPARATOR = ","

    /**
     * LinkedHashSet drops duplicates and keeps insertion order, so the joined string is stable.
     */
    private val blocked = LinkedHashSet<String>()
    private var loaded = false

    private fun prefs() = RsApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * " AbC " and "abc" become the same key.
     */
    private fun key(id: String) = id.trim().lowercase()

    @Synchronized
    private fun ids(): MutableSet<String> {
        // Reads preferences only on the first call; after that the in-memory set is the source.
        if (!loaded) {
            loaded = true
            prefs().getString(KEY_BLOCKS, null)?.let { parse(it) }?.let { blocked.addAll(it) }
        }
        return blocked
    }

    /**
     * "a, B,,c" parses to a, b and c; empty pieces are dropped.
     */
    private fun parse(value: String) = value.split(SEPARATOR).map { key(it) }.filter { it.isNotEmpty() }

    @Synchronized
    private fun save() {
        prefs().edit().putString(KEY_BLOCKS, blocked.joinToString(SEPARATOR)).apply()
    }

    /** The blocked ids as stored in Firebase; setting it replaces the blocks read from there. */
    var apiBlocks: String
        @Synchronized get() = ids().joinToString(SEPARATOR)
        @Synchronized set(value) {
            // Going through ids() first marks the set as loaded, so the stored value cannot be
            // merged back in later.
            ids().clear()
            blocked.addAll(parse(value))
            save()
        }

    /** When the Firebase record was last changed. */
    fun setApiBlocksLastUpdated(time: Long) {
        prefs().edit().putLong(KEY_LAST_UPDATED, time).apply()
    }

    val allBlocked: List<String>
        @Synchronized get() = ids().toList()

    @Synchronized
    fun isBlocked(profileId: String?): Boolean = profileId != null && key(profileId) in ids()

    /** Blocks [profileId] here and in the user's Firebase record. */
    fun addBlocked(profileId: String) {
        synchronized(this) {
            ids().add(key(profileId))
            save()
        }
        // Written outside the lock; apiBlocks takes the lock again to join the ids.
        FirebaseUserBlock.doWrite(RsApplication.appContext, apiBlocks)
    }

    /** Unblocks every creator, here and in the user's Firebase record. */
    fun unblockAll() {
        synchronized(this) {
            ids().clear()
            save()
        }
        FirebaseUserBlock.doWrite(RsApplication.appContext, apiBlocks)
    }

    /** Forgets the blocks kept on the device (before they are read again, or on sign-out). */
    @Synchronized
    fun clearPrefs() {
        blocked.clear()
        // Setting loaded keeps ids() from reading the just-cleared preferences; clear() also
        // removes the last-updated time.
        loaded = true
        prefs().edit().clear().apply()
    }

    /** Removes from [list], in place, the items whose creator ([profileIdOf]) is blocked. */
    @JvmStatic
    fun <T> blockerFilter(list: MutableList<T>, profileIdOf: (T) -> String?): MutableList<T> {
        // Takes a snapshot, so the list is filtered without holding the lock while profileIdOf
        // runs.
        val blockedIds = synchronized(this) { ids().toSet() }
        // Items whose id is null are kept. With "b" blocked, items with ids B and c leave only c.
        if (blockedIds.isNotEmpty()) list.removeAll { item -> profileIdOf(item)?.let { key(it) } in blockedIds }
        return list
    }

    /** [blockerFilter] for a list held in a field. */
    @JvmName("blockerFilterExtension")
    fun <T> MutableList<T>.blockerFilter(profileIdOf: (T) -> String?): MutableList<T> = blockerFilter(this, profileIdOf)
}
