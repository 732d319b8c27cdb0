/*
 * Keeps muted, looping HLS players keyed by video URL for carousel tiles, reusing one player per
 * URL and releasing the least recently used once more than maxPlayers exist. getOrCreate builds
 * and prepares a player capped at 640x360, and starts a low-data observer job in a scope this
 * cache owns. play and pause track which URLs are playing in playingEntries, pausing extras past
 * maxConcurrentPlaying. The player map, playingEntries and the observer jobs share the same keys,
 * so removal from one must also clear the others.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.video.createLtkRenderersFactory
import com.cyrorio.liketoknowit.video.cache.LowDataExoPlayerOverlay
import com.cyrorio.liketoknowit.video.cache.VideoCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

@OptIn(UnstableApi::class)
class CarouselPlayerCache(
  private val context: Context,
  private val maxPlayers: Int = 20,
  private val maxConcurrentPlaying: Int = 15
) {

  private val lowDataObserverScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  private val lowDataObserverJobs = mutableMapOf<String, Job>()

  /**
   * Access-ordered map, so each lookup in getOrCreate or peek marks a URL as recently used. After
   * each put, once size passes maxPlayers (e.g. the 21st entry with the default 20), the least
   * recently accessed player is released, dropped from playingEntries, and its observer job is
   * cancelled.
   */
  private val players = object : LinkedHashMap<String, ExoPlayer>(maxPlayers + 2, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ExoPlayer>?): Boolean {
      if (size > maxPlayers) {
        eldest?.value?.release()
        eldest?.key?.let {
          playingEntries.remove(it)
          lowDataObserverJobs.remove(it)?.cancel()
        }
        return true
      }
      return false
    }
  }

  /**
   * URL to priority for players this cache has started. A lower number means higher priority;
   * larger values are paused first when over the limit.
   */
  private val playingEntries = LinkedHashMap<String, Int>()

  private fun buildLoadControl(): DefaultLoadControl {
    // Uses the inline player buffer tuning.
    return DefaultLoadControl.Builder()
      .setBufferDurationsMs(2_500, 5_000, 500, 1_000)
      .setTargetBufferBytes(
        MediaMemoryPolicy.inlinePlayerTargetBufferBytes(DeviceMemoryTier.from(context))
      )
      .setPrioritizeTimeOverSizeThresholds(false)
      .build()
  }

  /**
   * Returns the existing player for the URL without rebuilding it, so its observer job and
   * playback state stay as they are.
   */
  fun getOrCreate(videoUrl: String): ExoPlayer {
    players[videoUrl]?.let { return it }

    val trackSelector = DefaultTrackSelector(context).apply {
      setParameters(
        buildUponParameters()
          .setMaxVideoSize(640, 360)
          .build()
      )
    }
    val cacheFactory = VideoCache.buildCacheDataSourceFactory(context)
    val mediaSourceFactory = HlsMediaSource.Factory(cacheFactory).apply {
      if (IsFeatureFlag.videoStartupHlsChunkless()) {
        setAllowChunklessPreparation(true)
      }
    }
    val cachedPlayer = LowDataExoPlayerOverlay.withLowDataOverlay(
      ExoPlayer.Builder(context)
        .setMediaSourceFactory(mediaSourceFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(buildLoadControl())
        .setRenderersFactory(createLtkRenderersFactory(context)),
      context,
    )
      .build()
      .apply {
        // New players are silent, loop one item and stay paused until play is called. They are
        // prepared and positioned at the start here, so they can buffer before being shown.
        volume = 0f
        repeatMode = Player.REPEAT_MODE_ONE
        playWhenReady = false
        setMediaItem(MediaItem.fromUri(videoUrl))
        with(LowDataExoPlayerOverlay) {
          applyLowDataTrackSelectorIfSlow(
            restoreMaxWidth = 640,
            restoreMaxHeight = 360,
            callerTag = "carousel",
          )
        }
        prepare()
        seekTo(0)
      }
    // Cancels any earlier job for this URL so only one low-data observer runs per player.
    lowDataObserverJobs[videoUrl]?.cancel()
    lowDataObserverJobs[videoUrl] = LowDataExoPlayerOverlay.observeLowDataTrackSelector(
      player = cachedPlayer,
      scope = lowDataObserverScope,
      restoreMaxWidth = 640,
      restoreMaxHeight = 360,
      callerTag = "carousel",
    )
    players[videoUrl] = cachedPlayer
    return cachedPlayer
  }

  fun peek(videoUrl: String): ExoPlayer? = players[videoUrl]

  /**
   * Creates the player if needed, then records the priority; re-playing a URL only updates its
   * priority, not its place in the order.
   */
  fun play(videoUrl: String, priority: Int = Int.MAX_VALUE) {
    val player = getOrCreate(videoUrl)
    playingEntries[videoUrl] = priority
    player.play()

    // Enforce max concurrent playing — pause lowest priority when over limit
    while (playingEntries.size > maxConcurrentPlaying) {
      // Pause the entry with the highest priority value
      val evict = playingEntries.entries
        .filter { it.key != videoUrl }
        .maxByOrNull { it.value }
        ?: break
      playingEntries.remove(evict.key)
      players[evict.key]?.pause()
    }
  }

  fun pause(videoUrl: String) {
    playingEntries.remove(videoUrl)
    players[videoUrl]?.pause()
  }

  fun releaseAll() {
    lowDataObserverJobs.values.forEach(Job::cancel)
    lowDataObserverJobs.clear()
    // Cancelling the scope ends it for good, so releasePlayersKeepingCacheAlive suits a cache that
    // will be used again.
    lowDataObserverScope.cancel()
    players.values.forEach { it.release() }
    players.clear()
    playingEntries.clear()
  }

  /**
   * Releases ExoPlayer instances only; does not clear [VideoCache] and keeps the observer scope alive.
   */
  fun releasePlayersKeepingCacheAlive() {
    // Jobs are cancelled before the players they observe are released.
    lowDataObserverJobs.values.forEach(Job::cancel)
    lowDataObserverJobs.clear()
    players.values.forEach { it.release() }
    players.clear()
    playingEntries.clear()
  }
}
