package com.cyrorio.liketoknowit.video

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide hand-off registry for inline video playback.
 *
 * Shape: one ExoPlayer per URL. A host registers its active inline player and unregisters it on
 * dispose. Another host for the same URL can take the registered player over if it is in
 * `STATE_READY` instead of building a new one.
 *
 * Players and owners are held via WeakReference, so an entry whose player has been garbage
 * collected is dropped the next time it is looked up.
 */
object ActiveInlinePlayerRegistry {

    /**
     * Implemented by the host that registered a player, so the registry can tell it to let go of
     * that player when another host takes it over.
     */
    interface Owner {
        /**
         * Called when another host has taken [url]'s player from the registry. The owner must
         * drop its own reference to the player.
         */
        fun detachForHandoff(url: String)
    }

    private class Entry(
        val playerRef: WeakReference<ExoPlayer>,
        val ownerRef: WeakReference<Owner>,
    )

    /**
     * Keyed by URL, so at most one player is tracked per URL at any time.
     */
    private val entries = ConcurrentHashMap<String, Entry>()

    /**
     * Registers (or re-registers) [player] as the active inline player for [url], owned by
     * [owner]. Silently ignores blank URLs.
     */
    fun register(url: String, player: ExoPlayer, owner: Owner) {
        if (url.isBlank()) return
        /**
         * A later registration for the same URL overwrites the earlier entry without notifying its
         * owner.
         */
        entries[url] = Entry(WeakReference(player), WeakReference(owner))
    }

    /**
     * Unregisters [player] for [url]. Only removes the entry if [player] is still the current
     * registrant, so a stale dispose can't evict a newer registration. Silently ignores blank
     * URLs and mismatched players.
     */
    fun unregister(url: String, player: ExoPlayer) {
        if (url.isBlank()) return
        val current = entries[url] ?: return
        // Identity comparison: a re-registration under the same URL replaced the entry, so an
        // older player's dispose must not remove it.
        if (current.playerRef.get() === player) {
            entries.remove(url)
        }
    }

    /**
     * Claims the registered player for [url] if it is in `STATE_READY`.
     *
     * Returns null when there is no entry, the player has been garbage collected (the entry is
     * then removed), the player is not ready or its state can't be read, or the owner's
     * [Owner.detachForHandoff] throws. Otherwise the owner is told to detach, the entry is
     * removed and the player is returned to the caller, which now owns it.
     */
    fun takeReadyPlayer(url: String): ExoPlayer? {
        if (url.isBlank()) return null
        val entry = entries[url] ?: return null
        // A collected player can never be handed off, so the stale entry is removed here rather
        // than left for a later lookup.
        val player = entry.playerRef.get() ?: run {
            entries.remove(url)
            return null
        }
        // A released player may throw when its state is read; that is treated as not ready and the
        // entry is left in place.
        val state = try {
            player.playbackState
        } catch (_: IllegalStateException) {
            return null
        }
        if (state != Player.STATE_READY) return null

        // Tell the previous owner to drop its reference to the player.
        val previousOwner = entry.ownerRef.get()
        // Detach runs before the entry is removed, so a throwing owner leaves the registration
        // intact and keeps the player.
        try {
            previousOwner?.detachForHandoff(url)
        } catch (_: Throwable) {
            // A failing owner callback is not propagated; the caller falls back to a fresh player.
            return null
        }
        // Removal happens only after a successful detach; from here the caller is the sole holder
        // and is responsible for releasing it.
        entries.remove(url)
        return player
    }

    /**
     * Peek-only check: returns true if [url] has a registered player currently in
     * `STATE_READY`, without claiming it. Use [takeReadyPlayer] to actually take the player.
     */
    fun hasReadyPlayer(url: String): Boolean {
        if (url.isBlank()) return false
        val entry = entries[url] ?: return false
        val player = entry.playerRef.get() ?: run {
            entries.remove(url)
            return false
        }
        // Unlike the take path, a collected player is cleared here too, but the entry is never
        // claimed.
        return try { player.playbackState == Player.STATE_READY } catch (_: IllegalStateException) { false }
    }

    /**
     * Test-only: clears all entries.
     */
    internal fun resetForTest() {
        entries.clear()
    }
}
