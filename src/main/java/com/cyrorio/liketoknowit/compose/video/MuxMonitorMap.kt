/*
 * Keeps one Mux Media3 monitor per player plus a per-player new flag, with every change made under
 * a lock on muxMedia3 so that both maps change together.
 */
package com.cyrorio.liketoknowit.compose.video

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3

class MuxMonitorMap {

    val muxMedia3: MutableMap<Player, MuxStatsSdkMedia3<ExoPlayer>> = mutableMapOf()
    var playerIsNew: MutableMap<Player, Boolean> = mutableMapOf()

    /**
     * Replacing an existing entry resets its new flag to true; the stored monitor is returned.
     */
    fun put(player: Player, value: MuxStatsSdkMedia3<ExoPlayer>, from: String) =
        synchronized(muxMedia3) {
            muxMedia3.put(player, value)
            playerIsNew[player] = true
            value
        }

    fun remove(player: Player, from: String): MuxStatsSdkMedia3<ExoPlayer>? =
        synchronized(muxMedia3) {
            // Returns the monitor that was removed, or null if the player had none.
            val ref = muxMedia3[player]
            muxMedia3.remove(player)
            playerIsNew.remove(player)
            ref
        }

    fun removeAll(players: List<Player>, from: String) =
        synchronized(muxMedia3) {
            players.forEach {
                muxMedia3.remove(it)
                playerIsNew.remove(it)
            }
        }
}
