/*
 * Hands out media3 players wrapped with Mux analytics, each set up to play one creator video. The
 * public get takes a player from poolPlayers if one is there and points its Mux video data at the
 * new video, or else builds a fresh player with a listener and repeat mode. Either way initPlayer
 * then loads the URL, prepares it, and applies the repeat mode and the mute setting from
 * SoundBottomSheetVM. recycle stops a player and releases both its playback and its stats. The
 * companion builds the Mux CustomerData for each player and reads a stream version tag from the
 * URL.
 */
package com.cyrorio.liketoknowit.compose.video.playerpool

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.mux.stats.sdk.core.model.CustomData
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.core.model.CustomerViewData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.VideoPlayersVM.miniUrl
import com.cyrorio.liketoknowit.video.MuxStatsSdkMedia3ExoPlayer
import models.Profile
import models.VideoAt
import models.flows.video.viewmodels.CreatorVideoVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.UUID
import java.util.regex.Pattern

class PlayerPool(
    private val context: Context
) : KoinComponent {
    /**
     * Its isVideoSoundMuted value is read each time a player is created or initialised, so volume
     * follows the current choice: muted gives 0f, otherwise 0.99f.
     */
    private val soundBottomSheetState: SoundBottomSheetVM by inject()

    /**
     * A Compose snapshot list; get removes each player as it hands it out, so one pooled player is
     * not given to two callers.
     */
    private val poolPlayers = mutableStateListOf<MuxStatsSdkMedia3ExoPlayer>()

    // Takes a pooled player, if any, and points its Mux stats at the new video
    private fun get(ltk: CreatorVideoVM?): MuxStatsSdkMedia3ExoPlayer? {
        // Takes the head of the list; on an empty pool the apply block is skipped and null is
        // returned. With a null ltk the stats get an empty URL and id and the title
        // "<unknown>_<unknown>".
        val result = poolPlayers.firstOrNull()?.apply {
            muxMedia3?.videoChange(customerData(this@PlayerPool.context, ltk?.mediaObject?.mediaCdnUrl ?: "", ltk?.post?.id, ltk?.profile, ltk?.mediaObject?.id ?: "").customerVideoData)
            poolPlayers.remove(this)
            Timber.d("flash:1: get(): videoChange, ${this@PlayerPool}")
        }

        return result
    }

    /**
     * Playback is stopped and items cleared before the Mux stats are released, and the player
     * itself is released last; afterwards it cannot play again, and this method does not put it
     * into poolPlayers.
     */
    fun recycle(muxPlayer: MuxStatsSdkMedia3ExoPlayer) {
        muxPlayer.player.stop()
        muxPlayer.player.clearMediaItems()
        muxPlayer.muxMedia3?.release()
        muxPlayer.player.release()
    }

    /**
     * addPlayerListener runs only when a new player is built, so a pooled player keeps whatever
     * listeners it already had; repeatMode reaches both paths through initPlayer.
     */
    fun get(
        videoAt: VideoAt,
        video: CreatorVideoVM,
        repeatMode: Int,
        isHlsVideo: Boolean = true,
        addPlayerListener: (Player, VideoAt) -> Unit,
    ): MuxStatsSdkMedia3ExoPlayer {
        val muxPlayer = get(video)?.also {
            Timber.d("flash:1: get(" + videoAt + "), found in pool: " + video.miniUrl() + ", ${this@PlayerPool}")
        } ?: run {
            val muxPlayer = createMuxPlayer(
                videoAt, video, repeatMode,
                isHlsVideo, addPlayerListener
            )
            Timber.d("flash:1: get(" + videoAt + "), " + video.miniUrl() + ", ${this@PlayerPool}")
            muxPlayer
        }

        Timber.d("flash:1: get(" + videoAt + "), calling initPlayer() from get()")
        initPlayer(muxPlayer, video, repeatMode)
        return muxPlayer
    }

    private fun createMuxPlayer(
        videoAt: VideoAt,
        ltk: CreatorVideoVM,
        repeatMode: Int,
        isHlsVideo: Boolean = true,
        addPlayerListener: (Player, VideoAt) -> Unit,
    ): MuxStatsSdkMedia3ExoPlayer {
        val muxPlayer = createMuxPlayer(ltk, isHlsVideo)
        // initPlayer sets repeatMode again, so this value only holds until that call.
        muxPlayer.player.repeatMode = repeatMode
        addPlayerListener(muxPlayer.player, videoAt)
        Timber.d("flash:1: createMuxPlayer(" + videoAt + "), init player repeatMode=" + repeatMode + ", " + ltk.miniUrl())

        return muxPlayer
    }

    private fun createMuxPlayer(
        ltk: CreatorVideoVM,
        isHlsVideo: Boolean = true
    ): MuxStatsSdkMedia3ExoPlayer {
        // The stats are tied to this video at construction, which is why a pooled player needs
        // videoChange in the private get.
        val muxPlayer = MuxStatsSdkMedia3ExoPlayer(
            isHlsVideo,
            customerData(context, ltk.mediaObject?.mediaCdnUrl ?: "", ltk.post.id, ltk.profile, ltk.mediaObject?.id ?: ""),
            context
        )
        Timber.d("flash:1: createMuxPlayer() volume, " + ltk.miniUrl())
        muxPlayer.player.volume = if (soundBottomSheetState.isVideoSoundMuted.value) 0f else 0.99f

        return muxPlayer
    }

    private fun setMediaItem(muxPlayer: MuxStatsSdkMedia3ExoPlayer, ltk: CreatorVideoVM) {
        // A missing media object yields an empty URI.
        val url = ltk.mediaObject?.mediaCdnUrl ?: ""
        muxPlayer.player.setMediaItem(MediaItem.fromUri(url))
        Timber.d("flash:1: setMediaItem()/prepare, " + ltk.miniUrl())
        // prepare starts loading; playback begins only once playWhenReady is set or play is
        // called.
        muxPlayer.player.prepare()
    }

    private fun initPlayer(muxPlayer: MuxStatsSdkMedia3ExoPlayer, ltk: CreatorVideoVM, repeatMode: Int) {
        Timber.d("flash:1: initPlayer() ->setMediaItem(), " + ltk.miniUrl())
        setMediaItem(muxPlayer, ltk)
        muxPlayer.player.repeatMode = repeatMode
        muxPlayer.player.volume = if (soundBottomSheetState.isVideoSoundMuted.value) 0f else 0.99f
    }

    /**
     * Lists the miniUrl of each player waiting in the pool; the log lines append it to show pool
     * contents.
     */
    override fun toString() = "recycled=${poolPlayers.map { it.miniUrl() }}"

    companion object {
        private const val PLAYER_NAME = "LTKAndroidVideoPlayer"

        /**
         * Supplied video or player data is used as given; otherwise it is built from the URL, ids
         * and profile. The title joins display name and ltkId, e.g. D and 42 give "D_42", and a
         * null on either side becomes "<unknown>".
         */
        fun customerData(
            context: Context,
            url: String,
            ltkId: String? = null,
            profile: Profile? = null,
            mediaObjectId: String = "",
            customerVideoData: CustomerVideoData? = null,
            customerPlayerData: CustomerPlayerData? = null,
        ): CustomerData {
            val customerData = CustomerData()
            customerVideoData?.let {
                customerData.customerVideoData = customerVideoData
            } ?: run {
                customerData.customerVideoData = CustomerVideoData().apply {
                    videoTitle = "${profile?.displayName ?: "<unknown>"}_${ltkId ?: "<unknown>"}"
                    videoSourceUrl = url
                    videoId = mediaObjectId
                    Uri.parse(url).apply {
                        // The CDN is the host part of the URL, blank when there is none, as for an
                        // empty string.
                        videoCdn = host ?: ""
                    }
                    videoProducer = profile?.id ?: ""
                    videoIsLive = false
                    videoVariantName = getStreamVersion(url)
                    // Uses the first locale of the device configuration as a BCP 47 tag.
                    videoLanguageCode = context.resources.configuration.locales[0].toLanguageTag()
                }
            }
            customerData.customerViewData = CustomerViewData().apply {
                // A new random session id is made on every call.
                viewSessionId = UUID.randomUUID().toString()
            }
            customerPlayerData?.let {
                customerData.customerPlayerData = customerPlayerData
            } ?: run {
                customerData.customerPlayerData = CustomerPlayerData().apply {
                    viewerUserId = User.getCurrentUser()?.userId
                    environmentKey = AppSecrets.fetchProperty("MUX_ENV_KEY")
                    subPropertyId = ltkId
                    // Init time is when this data is built, not when playback starts.
                    playerInitTime = System.currentTimeMillis()
                    playerName = PLAYER_NAME
                    playerVersion = "1.9.2"
                }
            }
            customerData.customData = CustomData()

            return customerData
        }

        /**
         * Returns the first "_v" run followed by two digits, e.g. "clip_v105.m3u8" gives "_v10"
         * since only two digits are taken; no match gives "unknown".
         */
        fun getStreamVersion(url: String): String {
            val p = Pattern.compile("(_v)+[0-9]{2}")
            val m = p.matcher(url)
            return if (m.find()) {
                m.group(0) ?: "unknown"
            } else {
                "unknown"
            }
        }
    }

}
