/*
 * Shows the video preview of a post being created and places an edit button over it. bindVideo
 * stores the item, takes a player from the injected PlayerPool for the item's URI, attaches it to
 * the video view, registers the listener and starts playback. When the player reports a non-zero
 * surface size, moveFabForVideo waits 100 ms, then pins the edit button to two new guidelines near
 * the video's bottom-right corner. bind does nothing, so callers must use bindVideo or
 * rebindVideoView, and onViewRecycled releases the mux media of the last player.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.media3.common.Player
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.video.playerpool.PlayerPool
import com.cyrorio.liketoknowit.databinding.PubListItemCreatePostViewLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.video.MuxStatsSdkMedia3ExoPlayer
import com.cyrorio.liketoknowit.video.VideoManager
import models.MediaObject
import models.VideoAt
import models.flows.video.viewmodels.CreatorVideoVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CreatePostViewViewHolder private constructor(
    private val viewBinding: ViewBinding
) : AbstractViewHolder<CreatePostViewViewHolder.Item>(viewBinding.root), KoinComponent {

    /**
     * Replaced on every bindVideo with a non-empty URI, and read in onViewRecycled to release its
     * mux media.
     */
    var muxPlayer: MuxStatsSdkMedia3ExoPlayer? = null

    var areListenersSet = false
    var isListenerSetup = false
    var item: Item? = null
    val videoManager : VideoManager by inject()
    private val playerPool: PlayerPool by inject()
    private val draftDataViewModel: DraftDataViewModel by inject()

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        PubListItemCreatePostViewLayoutBinding.inflate(inflater, parent, false)
    )

    val binding get() = viewBinding as PubListItemCreatePostViewLayoutBinding
    private val createPostViewBinding get() = binding.createPostView.binding

    val createPostView get() = binding.createPostView

    /**
     * Repeats bindVideo with the last stored item, so a fresh player is taken from the pool; does
     * nothing before the first bindVideo.
     */
    fun rebindVideoView() {
        item?.let { bindVideo(it) }
    }

    fun bindVideo(item: Item) {
        this.item = item
        // An empty URI hides the view with INVISIBLE, so it keeps its layout space, and returns
        // before any player is fetched.
        if (item.videoUri == MediaChooserFragment.EMPTY_URI) {
            createPostViewBinding.videoView.visibility = View.INVISIBLE
            return
        }
        createPostViewBinding.videoView.visibility = View.VISIBLE
        // Cleared because a new player is fetched next and needs its own listener registration.
        areListenersSet = false
        // The URI string becomes the media URL of a CreatorVideoVM; the callback ignores both of
        // its arguments.
        muxPlayer = playerPool.get(VideoAt(0, 0), CreatorVideoVM(mediaObject = MediaObject(mediaCdnUrl = item.videoUri.toString())), 2, false) { _, _ -> }
        createPostViewBinding.videoView.player = muxPlayer?.player
        setListenersIfNeeded()
    }

    private fun setListenersIfNeeded() {
        if (!areListenersSet) {
            areListenersSet = true
            setListeners()
        }

        // Runs even when listeners were already set, so a paused player resumes on every bind.
        if (createPostViewBinding.videoView.player?.playWhenReady == false) {
            createPostViewBinding.videoView.player?.playWhenReady = true
        }
    }

    private fun setListeners() {
        // Removing first keeps the same listener from being registered twice on one player.
        createPostViewBinding.videoView.player?.removeListener(eventListener)
        createPostViewBinding.videoView.player?.addListener(eventListener)
    }

    private val eventListener = object : Player.Listener {
        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            // A zero width means the surface has no size yet, so the button is not moved.
            if (width != 0) {
                moveFabForVideo(width,height)
            }
            super.onSurfaceSizeChanged(width, height)
        }
    }
    private fun moveFabForVideo(width:Int, height: Int) {
        // Stays hidden unless the delayed block below finishes, so non-editable items and drafts
        // without media never show it.
        createPostViewBinding.fabEdit.visibility = View.INVISIBLE

        item?.let {	item ->
            if (item.isEditable.invoke()) {
                if (draftDataViewModel.noImagesOrVideo) {
                    return
                }
                createPostViewBinding.videoView.measure(0, 0)
                var videoWidth = createPostViewBinding.videoView.width
                var videoHeight = createPostViewBinding.videoView.height
                createPostViewBinding.fabEdit.measure(0,0)
                var buttonWidth = createPostViewBinding.fabEdit.width
                var buttonHeight = createPostViewBinding.fabEdit.height
                // Anchor the edit button near the bottom-right corner of the displayed video
                binding.root.postDelayed({
                    val constrainLayoutSet = ConstraintSet()
                    constrainLayoutSet.clone(createPostViewBinding.createPostLayout)
                    val verticalGuideline = Guideline(context)
                    verticalGuideline.id = Guideline.generateViewId()
                    val params = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The video is centred, so its right edge sits at width + (videoWidth - width)
                    // / 2. For example, width 800, videoWidth 1000 and buttonWidth 100 give 800 +
                    // 100 - 100 - 10 = 790, which is one button width plus a tenth of it inside
                    // that edge.
                    params.guideBegin = width+((videoWidth-width)/2) - buttonWidth - buttonWidth/10
                    params.orientation = ConstraintSet.VERTICAL
                    verticalGuideline.layoutParams = params
                    val horizontalGuideline = Guideline(context)
                    horizontalGuideline.id = Guideline.generateViewId()
                    val paramsHorizontal = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Same centring applied vertically. For example, height 600, videoHeight 800
                    // and buttonHeight 80 give 600 + 100 - 20 = 680, which puts the button's top a
                    // quarter of its height above the video's bottom edge.
                    paramsHorizontal.guideBegin = height+(videoHeight-height)/2 - buttonHeight/4
                    paramsHorizontal.orientation = ConstraintSet.HORIZONTAL
                    horizontalGuideline.layoutParams = paramsHorizontal
                    // Every call adds two new guidelines to the layout.
                    createPostViewBinding.createPostLayout.addView(verticalGuideline)
                    createPostViewBinding.createPostLayout.addView(horizontalGuideline)

                    // The set was cloned before the guidelines were added, so only these two
                    // connections change when it is applied.
                    constrainLayoutSet.connect(R.id.fabEdit,ConstraintSet.START,verticalGuideline.id, ConstraintSet.START)
                    constrainLayoutSet.connect(R.id.fabEdit,ConstraintSet.TOP,horizontalGuideline.id, ConstraintSet.TOP)
                    constrainLayoutSet.applyTo(createPostViewBinding.createPostLayout)
                    createPostViewBinding.fabEdit.visibility = View.VISIBLE
                },100)
            }
        }
    }

    /**
     * isEditable is a function, so moveFabForVideo reads its value when the surface size arrives,
     * not when the item is created.
     */
    class Item(
        val videoUri: Uri,
        val isEditable: () -> Boolean
    )

    override fun onViewRecycled() {
        super.onViewRecycled()
        muxPlayer?.muxMedia3?.release()
    }

    /**
     * Left empty; video binding goes through bindVideo instead.
     */
    override fun bind(item: Item?, context: Context) {

    }

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): CreatePostViewViewHolder {
            // Starts every new holder with both listener flags cleared.
            return CreatePostViewViewHolder(inflater, parent).apply {
                isListenerSetup = false
                areListenersSet = false
            }
        }
    }
}
