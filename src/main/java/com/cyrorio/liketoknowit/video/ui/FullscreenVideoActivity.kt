/*
 * Plays one video URI full screen in a PlayerView through kohii, with mute, zoom and close
 * controls. onCreate sets the content view, fixes the orientation from the LAYOUT extra, and then
 * runs setupVideo. setupVideo registers a muted observer and a player listener on the injected
 * VideoManager, activates its bucket over the video area, and binds the playback. The muted flag
 * lives in VideoManager, and the observer refreshes the icon and volume from it. exit undoes that
 * setup and finishes; it runs from back press, the close button, or a missing URI.
 */
package com.cyrorio.liketoknowit.video.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.video.VideoManager
import java.util.UUID
import kohii.v1.core.Playback
import kohii.v1.exoplayer.KohiiExoPlayer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Acts as its own VideoComponentDelegate: getComponent returns this activity, and
 * componentIsActive reports the last activateBucket result.
 */
class FullscreenVideoActivity : FragmentActivity(), VideoComponentDelegate, KoinComponent {

    /**
     * Resolved lazily through Koin, so the manager is fetched on first use in setupVideo.
     */
    private val videoManager: VideoManager by inject()

    /**
     * Set from activateBucket when the video is set up and again by the deactivating call in exit.
     */
    private var kohiiIsActive = false
    /**
     * Only stored and returned through the delegate getter and setter; nothing else in this
     * activity reads it.
     */
    private var _selectedLtkId: String? = null

    /**
     * Registered with VideoManager in setupVideo, before the bucket is activated and the playback
     * bound.
     */
    private val playerListener = object: VideoManager.PlayerListener {
        override fun playerCreated(player: Player, playerId: String) {
            Timber.d("kohii-cons: internal: Fullscreen playerListener(created) SETTING UP player: $playerId, HIV:${VideoManager.getObjectId(this)}")
            // Applies the shared muted state to the volume when the player is created.
            videoManager.setVolume(videoManager.areVideosMuted)
        }

        override fun playerIsPlaying(isPlaying: Boolean, player: Player, playerId: String) {
            Timber.d("kohii-cons: internal: fullscreen playerIsPlaying($isPlaying) HIV:${VideoManager.getObjectId(this)}")
        }
    }

    /**
     * Registered in setupVideo and removed in exit; each change of the shared muted flag redraws
     * the icon and passes the flag on to setVolume.
     */
    private val mutedObserver = Observer<Boolean> { muted ->
        // update internal audio icon
        setVolumeView()
        // set volume for current video
        if(muted) {
            videoManager.setVolume(true)
        } else {
            videoManager.setVolume(false)
        }
    }

    /**
     * Only logs; the activity keeps no visibility state of its own.
     */
    override fun setVisibility(isVisible: Boolean) {
        Timber.d("kohii-cons: internal: FullscreenVideoActivity setVisibility()")
    }

    override fun notifyOnBackPressedToThisFragment() {
        Timber.d("kohii-cons: internal: FullscreenVideoActivity notifyComponent()")
    }

    override fun getComponent(): Any {
        return this
    }

    override fun getSelectedLtkId(): String? {
        return _selectedLtkId
    }

    override fun setSelectedLtkId(ltkId: String?) {
        _selectedLtkId = ltkId
    }

    override fun componentIsActive(): Boolean {
        return kohiiIsActive
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // exit still runs after the default back handling, so the observer, bucket and kohii
        // instance are released.
        super.onBackPressed()

        exit()
    }

    companion object {
        /**
         * Intent extra key for the video URI string; if it is missing or empty, setupVideo exits
         * before binding anything.
         */
        const val VIDEO_URL = "VIDEO_URI"
        const val HAS_AUDIO = "HAS_AUDIO" // used to show/hide volume control and set initial state

        /**
         * Intent extra key for a Layout value; when it is absent, setupLayout falls back to
         * LANDSCAPE.
         */
        const val LAYOUT = "LAYOUT"
        enum class Layout {
            PORTRAIT, LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Must come before setupVideo, which looks up the mute, zoom and player views by id.
        setContentView(R.layout.fullscreen_video_activity)

        setupLayout()
        setupVideo()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the close listener is reattached and immersive mode is reapplied
        // each time the activity comes back.
        val closeButton = findViewById<ImageView>(R.id.fullscreen_close_button)
        closeButton?.setOnClickListener {
            exit()
        }

        hideSystemUI()
    }

    private fun setupLayout() {
        // Any value other than LANDSCAPE selects portrait; for example, PORTRAIT gives
        // SCREEN_ORIENTATION_PORTRAIT.
        val layout = intent.getSerializableExtra(LAYOUT) ?: Layout.LANDSCAPE

        requestedOrientation =
            if (layout == Layout.LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun setupVideo() {
        // The observer is tied to this activity's lifecycle and is also removed explicitly in
        // exit.
        videoManager.videosMutedObservable.observe(this,mutedObserver)
        // Sets the icon at once from the current muted flag.
        setVolumeView()
        val muteButton = findViewById<ImageView>(R.id.mute_button)
        muteButton.setOnClickListener {
            // Only flips the shared flag; the icon and volume follow through mutedObserver.
            videoManager.areVideosMuted = !videoManager.areVideosMuted
        }

        val zoomButton = findViewById<ImageView>(R.id.zoom_button)
        zoomButton.setOnClickListener {
            // FIT becomes ZOOM, and any other mode, including ZOOM, goes back to FIT.
            if (findViewById<PlayerView>(R.id.video_view).resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                findViewById<PlayerView>(R.id.video_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            } else {
                findViewById<PlayerView>(R.id.video_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }

        val videoUri = intent.getStringExtra(VIDEO_URL) ?: ""
        // With no URI there is nothing to play, so the activity tears down and returns before
        // registering the listener or binding.
        if (videoUri.isEmpty()) {
            exit()
            return
        }

        videoManager.addPlayerListener(this, playerListener)

        val kohii = videoManager.kohii(this)

        // The bucket covers the video_area layout, and its result becomes componentIsActive.
        kohiiIsActive = videoManager.activateBucket(true, this, findViewById<RelativeLayout>(R.id.video_area))

        kohii
            .setUp(Uri.parse(videoUri)) {
                // Lets kohii start and pause freely. While a PlayerView renders, it shows that
                // view's built-in controls and routes them through a dispatcher from kohii;
                // teardown hides the controls and clears the dispatcher. Renderers that are not
                // PlayerViews are skipped.
                controller = object : Playback.Controller {
                    override fun kohiiCanStart(): Boolean = true

                    override fun kohiiCanPause(): Boolean = true

                    override fun setupRenderer(playback: Playback, renderer: Any?) {
                        val rend = (renderer as? PlayerView) ?: return
                        rend.useController = true
                        rend.showController()
                        rend.controlDispatcher =
                            kohii.createControlDispatcher(playback)
                    }

                    override fun teardownRenderer(playback: Playback, renderer: Any?) {
                        val rend = (renderer as? PlayerView) ?: return
                        rend.useController = false
                        rend.controlDispatcher = null
                    }
                }
                // random suffix keeps the tag unique per binding
                tag = videoUri + UUID.randomUUID()
                // Preloads the media and repeats it, so the single video loops from the start when
                // it ends.
                preload = true
                repeatMode = Player.REPEAT_MODE_ALL
            }.bind(findViewById<PlayerView>(R.id.video_view))
    }

    private fun setVolumeView() {
        // HAS_AUDIO defaults to false, so without the extra the mute button is hidden and the icon
        // is left unchanged.
        val hasAudio = intent.getBooleanExtra(HAS_AUDIO,false)
        findViewById<ImageView?>(R.id.mute_button)?.visibility = if(hasAudio) View.VISIBLE else View.GONE
        if(!hasAudio) return

        if (findViewById<ImageView?>(R.id.mute_button)?.visibility != View.VISIBLE) {
            findViewById<ImageView?>(R.id.mute_button)?.visibility = View.VISIBLE
        }

        // Muted shows the volume-off drawable; unmuted shows volume-on.
        if(videoManager.areVideosMuted) {
            findViewById<ImageView>(R.id.mute_button).setImageResource(R.drawable.ic_volume_off_white)
        } else {
            findViewById<ImageView>(R.id.mute_button).setImageResource(R.drawable.ic_volume_on_white)
        }
    }

    private fun exit() {
        // Teardown order: stop observing, deactivate the bucket over the same video_area, release
        // this activity's kohii, restore the system bars, then finish.
        videoManager.videosMutedObservable.removeObserver(mutedObserver)
        kohiiIsActive = videoManager.activateBucket(false, this, findViewById<RelativeLayout>(R.id.video_area))
        videoManager.removeKohii(this)
        showSystemUI()
        finish()
    }

    /**
     * Uses 0 when muted, otherwise the manager's media volume; the cast throws unless the player
     * is a KohiiExoPlayer.
     */
    private fun setPlayerVolume(player: Player) {
        (player as KohiiExoPlayer).setVolume(if(videoManager.areVideosMuted) 0F else videoManager.getMediaVolume())
    }

    /**
     * Called from onStart, so the bars are hidden again on each return; in this non-sticky mode a
     * swipe brings them back.
     */
    @Suppress("DEPRECATION")
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE // use this on KITKAT and up
                )
    }

    // Shows the system bars by removing all the flags
    // Except for the ones that make the content appear under the system bars.
    @Suppress("DEPRECATION")
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }
}
