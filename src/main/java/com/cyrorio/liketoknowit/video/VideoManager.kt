package com.cyrorio.liketoknowit.video

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

import kohii.v1.core.Manager
import kohii.v1.core.Scope
import kohii.v1.exoplayer.Kohii
import kohii.v1.media.VolumeInfo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Watches system volume broadcasts and maps volume changes on non-music streams to the sound
 * sheet's muted state. The receiver is registered in init with this context.
 */
class VideoManager(val context: Context): KoinComponent   {

    companion object {
        private const val VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        private const val VOLUME_CHANGE_ACTION =  "android.media.VOLUME_CHANGED_ACTION"
        const val NEEDS_REFRESH_PAYLOAD = "NEEDS_REFRESH_PAYLOAD"
        const val VIDEOS_MUTED = "VIDEOS_MUTED"

        /**
         * Returns an identity fragment of toString(): from '{' up to '}', with at most 11
         * characters; otherwise from '@' to the end; otherwise the whole string. Example:
         * "Foo{abc}" gives "{abc}". A '}' before '{' falls through to the '@' case.
         */
        fun getObjectId(component: Any?): String  {
            val componentString = component.toString()
            val start = componentString.indexOf('{')
            var end = componentString.indexOf('}')
            if((end - start) > 10) {
                end = start + 10
            }
            return if (start >= 0 && end > 0) {
                componentString.substring(start, end + 1)
            } else {
                val pos = componentString.indexOf('@')
                componentString.run {
                    if (pos >= 0) {
                        substring(pos, componentString.length)
                    } else {
                        componentString
                    }
                }
            }
        }
    }

    interface PlayerListener {
        fun playerAcquired(player: Player, wasPlayerCreated: Boolean, playerId: String)
        fun playerIsPlaying(isPlaying: Boolean, player: Player, playerId: String)
        fun volumeChanged(player: Player, playerId: String)
    }

    private val soundBottomSheetState by inject<SoundBottomSheetVM>()
    var isBackgrounded: Boolean
        get() = _isBackgrounded
        set(value) { _isBackgrounded = value }
    private var _isBackgrounded = false
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Maps each stream type to its last seen (volume, max) pair; (-1,-1) means not yet read.
     * Broadcasts for streams not in this map are ignored.
     */
    private val validChangeStreams = mutableMapOf(
        AudioManager.STREAM_MUSIC to Pair(-1,-1),
        AudioManager.STREAM_ALARM to Pair(-1,-1),
        AudioManager.STREAM_NOTIFICATION to Pair(-1,-1),
        AudioManager.STREAM_RING to Pair(-1, -1)
    )

    fun abandonAudioFocus() {
    }

    private val volumeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Locks on the manager, not the receiver, so it shares the manager's monitor.
            synchronized(this@VideoManager) {
                val action = intent?.action
                if (action == VOLUME_CHANGE_ACTION) {
                    try {
                        val extras = intent?.extras
                        if (extras != null) {
                            // getInt returns 0 when the extra is missing.
                            val streamType = extras.getInt(VOLUME_STREAM_TYPE)
                            // Music stream changes do not affect the mute state
                            if (streamType != AudioManager.STREAM_MUSIC) {
                                val current = audioManager.getStreamVolume(streamType)
                                validChangeStreams[streamType]?.let {
                                    // Compares against the volume stored by getStreamVolumes. This
                                    // handler never updates that value, so a later change keeps
                                    // being measured from the old snapshot.
                                    val diff = (current - it.first)
                                    if (diff != 0) { // ignore if no change to volume
                                        if (diff < 0) {
                                            soundBottomSheetState.updateIsVideoSoundMuted(true)
                                        } else if (diff > 0) {
                                            soundBottomSheetState.updateIsVideoSoundMuted(false)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Unable to respond to change in volume")
                    }
                }
            }
        }
    }

    /**
     * Refreshes the baseline volumes that the receiver compares against.
     */
    fun getStreamVolumes() {
        Timber.d("vid: getStreamVolumes()")
        validChangeStreams.keys.forEach { streamType ->
            validChangeStreams[streamType] =
                Pair(
                    first = audioManager.getStreamVolume(streamType),
                    second = audioManager.getStreamMaxVolume(streamType)
                )
        }
    }

    init {
        // Reads the baselines before registering so the first broadcast has a reference volume.
        getStreamVolumes()
        IntentFilter().apply { addAction(VOLUME_CHANGE_ACTION) }.also {
            // From API 33, receivers registered at runtime must say whether they are exported. The
            // receiver is exported because the volume broadcast comes from the system.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(
                    volumeBroadcastReceiver,
                    it,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(volumeBroadcastReceiver, it)
            }
        }
    }

    /** The activity in front (tracked by the app's activity callbacks). */
    val latestActivity: Activity?
        get() = RsApplication.appBase.latestActivity

    fun getVisibleComponent(): Any? {
        Timber.d("compNav: vid: getVisibleComponent()")
        // Resolves HomeActivity from the latest activity's Koin scope; returns null when there is
        // no activity or no such scope.
        val activity = RsApplication.appBase.latestActivity?.getKoinScope()?.get<HomeActivity>()
        if (activity is HomeActivity) {
            return activity
        }
        return null
    }

    // Kohii players of the hosts that still play videos through Kohii (list fragments, the
    // full-screen video activity).

    /** Each host's Kohii engine, kept until [removeKohii]. */
    private val kohiiEngines = mutableMapOf<Any, Kohii>()

    /** Each host's Kohii manager, registered when its first bucket is activated. */
    private val kohiiManagers = mutableMapOf<Any, Manager>()

    /** The containers (lists, video areas) whose videos each host's manager plays now. */
    private val kohiiBuckets = mutableMapOf<Any, MutableSet<View>>()

    /** The Kohii engine of [host] (a Fragment, or an activity), made on the first call. */
    fun kohii(host: Any): Kohii = kohiiEngines.getOrPut(host) {
        if (host is Fragment) Kohii.get(host) else Kohii.get(host as? Context ?: context)
    }

    /**
     * With [activate], [host]'s manager plays the videos inside [container]; without, the videos
     * there stop and no longer start on their own. Returns whether the host's players are active.
     */
    fun activateBucket(activate: Boolean, host: Any, container: View?): Boolean {
        // A host is registered with Kohii only when it is activated.
        val manager = kohiiManagers[host] ?: if (!activate) return false else when (host) {
            is Fragment -> kohii(host).register(host)
            is FragmentActivity -> kohii(host).register(host)
            else -> return false
        }.also { kohiiManagers[host] = it }
        val buckets = kohiiBuckets.getOrPut(host) { mutableSetOf() }
        if (container != null) {
            if (activate && buckets.add(container)) {
                manager.addBucket(container)
            } else if (!activate && buckets.remove(container)) {
                manager.removeBucket(container)
            }
        }
        return activate && buckets.isNotEmpty()
    }

    /** Kohii picks again which videos of [container] to play: it does so after each layout. */
    fun refreshVisiblePlayers(container: View?) {
        container?.requestLayout()
    }

    /**
     * Mutes every Kohii player when [forceMute] is set; otherwise they follow the sound setting
     * of the sound sheet.
     */
    fun setVolume(forceMute: Boolean) {
        val volumeInfo = VolumeInfo(forceMute || soundBottomSheetState.isVideoSoundMuted.value, 1f)
        kohiiManagers.values.forEach { it.applyVolumeInfo(volumeInfo, it, Scope.MANAGER) }
    }

    /** Stops [host]'s Kohii players; they play again when a bucket of the host is activated. */
    fun pause(host: Any) {
        val manager = kohiiManagers[host] ?: return
        kohiiBuckets.remove(host)?.forEach { manager.removeBucket(it) }
    }

    /** Drops [host]'s Kohii engine and manager, stopping its players. */
    fun removeKohii(host: Any) {
        pause(host)
        kohiiManagers.remove(host)
        kohiiEngines.remove(host)
    }

}
