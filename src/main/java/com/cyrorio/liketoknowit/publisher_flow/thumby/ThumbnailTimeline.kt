/*
 * Shows a video's frames as a strip and lets the user drag a seek marker over it. showTimeline
 * loads frame bitmaps for a uri through GetThumbnails, adds them to the thumbnails container, then
 * shows the view after a delay and places the marker. Touch moves and ups are throttled, clamped
 * to the container, turned into a 0–100 progress and passed to seekListener. The loading and touch
 * paths share currentSeekPosition, currentProgress and thumbnailWidth. The host context must be a
 * BaseActivity, because of the casts in loadThumbnails and getScreenWidth.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.compose.animations.shimmerBrush
import com.cyrorio.liketoknowit.databinding.PubThumbyViewTimelineBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.media.GetThumbnails
import com.cyrorio.liketoknowit.publisher_flow.thumby.listener.SeekListener
import timber.log.Timber

class ThumbnailTimeline
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding = PubThumbyViewTimelineBinding.inflate(LayoutInflater.from(context), this)

    private var frameDimension = 0
    // -1 means the loader has not reported a width yet, so getSeekViewWidth uses the frame height
    // dimension instead.
    private var thumbnailWidth = -1f

    var seekListener: SeekListener? = null
    // Left edge of the seek marker in this view's pixels; it is applied as the marker container's
    // translationX.
    var currentSeekPosition = 0f
    // Percentage of the movable range, from 0 to 100, that is sent to seekListener.
    var currentProgress = 0f

    // elapsedRealtime value before which handleTouchEvent drops events; 0 lets the next event
    // through at once.
    private var nextTouchEventAllowed = 0L

    private var isReadyListener: () -> Unit = {}

    private val latestBitmaps = mutableListOf<Bitmap?>()
    private var latestMetaData: GetThumbnails.MetaData? = null
    private var latestTouchEvent: MotionEvent? = null

    // Read inside the placeholder's Compose content, so changing it recomposes the shimmer box and
    // switches the placeholder's visibility.
    private val showTimelinePlaceholder = mutableStateOf(false)

    // Marker width: the loader's thumbnail width once known, otherwise the frame height dimension.
    fun getSeekViewWidth(): Float = if(thumbnailWidth < 0f) {
         context.resources.getDimensionPixelSize(R.dimen.pub_thumby_frames_video_height).toFloat()
    } else {
        thumbnailWidth
    }


    init {

        frameDimension = context.resources.getDimensionPixelOffset(R.dimen.pub_thumby_frames_video_height)

        // enables frame to be focusable for user interactions like click/drag
        isFocusable = true
        isFocusableInTouchMode = true

        setBackgroundColor(ContextCompat.getColor(context, R.color.runway_base_white))


        elevation = 8f

        // sets 16dp margins on both sides of the timeline
        val offsetInPx = DisplayMetricsUtil.convertDpToPixel(16f, context).toInt()
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(offsetInPx, 0, offsetInPx, 0)
        this.layoutParams = layoutParams
    }

    // With a null uri this only sets up the placeholder content and calls runWhenDone at once;
    // otherwise runWhenDone runs after the thumbnails and the seek bar cover are set.
    fun showTimeline(uri: Uri? = null, placeholder: ComposeView?, runWhenDone: () -> Unit) {
        showTimelinePlaceholder(placeholder)
        uri?.let {
            showTimelinePlaceholder.value = true
            loadThumbnails(uri) {
                binding.viewSeekBar.setMetaDataAndDefaultCover(context, uri, 4, latestMetaData) {
                    // In the creator-web variant with saved progress, that progress is sent again
                    // and the marker is not moved.
                    if (ABTest.isCreatorWeb() && currentProgress > 0f) {
                        videoSeekToCurrent()
                    } else {
                        // Update the current position marker.
                        val pos = currentSeekPosition + (getSeekViewWidth() / 2f)
                        // Setting -1 makes the saved latestSeekPos differ from the replayed
                        // position, so the unchanged-position check does not skip it; the 0
                        // timestamp gets past the throttle.
                        currentSeekPosition = -1f
                        nextTouchEventAllowed = 0L

                        handleTouchEvent(
                            MotionEvent.obtain(
                                0,
                                0,
                                MotionEvent.ACTION_UP,
                                pos,
                                0f,
                                0
                            )
                        )
                    }
                    // Hides the shimmer only after the cover has been set.
                    showTimelinePlaceholder.value = false
                    runWhenDone()
                }
            }
        }?: runWhenDone()
    }

    private fun showTimelinePlaceholder(placeholder: ComposeView?) {
        // Outside the creator-web variant, or with no placeholder, the placeholder state has no
        // visible effect.
        if(ABTest.isCreatorWeb() && placeholder != null) {
            placeholder.setContent {
                placeholder.visibility =  if(showTimelinePlaceholder.value) View.VISIBLE else View.GONE
                if(showTimelinePlaceholder.value) {
                    Box(
                        modifier = Modifier
                            .width(300.dp)
                            .height(100.dp)
                            .background(shimmerBrush()), contentAlignment = Alignment.TopStart
                    ) {
                    }
                }
            }
        }
    }

    fun setIsReadyListener(run: () -> Unit) {
        isReadyListener = run
    }

    // Only MOVE and UP reposition the marker; DOWN is still consumed, so the rest of the gesture
    // keeps reaching this view.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_MOVE -> {
                handleTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                handleTouchEvent(event)
            }
        }
        // Always consume the event.
        return true
    }

    private fun handleTouchEvent(event: MotionEvent) {
        // Throttle
        if(SystemClock.elapsedRealtime() < nextTouchEventAllowed)
            return
        // Events within 500 ms of a handled one are dropped, the final ACTION_UP included: one
        // handled at t=1000 blocks all events until t=1500.
        nextTouchEventAllowed = SystemClock.elapsedRealtime() + 500L

        // Handle now.
        latestTouchEvent = event
        // Kept so that a move that ends at the same clamped position can return early.
        latestSeekPos = currentSeekPosition
        currentSeekPosition = event.x - getSeekViewWidth()/ 2f

        // Ensure seekPos is not too far to the right.
        if(currentSeekPosition + getSeekViewWidth() > binding.containerThumbnails.right) {
            // Make sure seekBar is all the way at the end.
            currentSeekPosition = binding.containerThumbnails.right - getSeekViewWidth()

        // Ensure seekPos is not too far to the left.
        } else if(currentSeekPosition < binding.containerThumbnails.left) {
            // A position left of the container snaps to paddingStart.
            currentSeekPosition = paddingStart.toFloat()
        }

        // If position of seek bar hasn't changed, ignore.
        if(currentSeekPosition == latestSeekPos) return

        // Update seek bar position.
        // Get the width of the area where the seekbar can move.
        val width = binding.containerThumbnails.right - binding.containerThumbnails.left - getSeekViewWidth()
        // Progress is the marker's offset divided by the room it can travel. With the container at
        // 0–1000 and a width of 100, the range is 900; seek 450 gives 50, and the right clamp at
        // 900 gives 100.
        val distance = currentSeekPosition - binding.containerThumbnails.left
        val pct = distance / width
        currentProgress = pct * 100f
        Timber.d("seekbar: seekPos=$currentSeekPosition, progress=$currentProgress, width=$width, pos=$distance, pct=$pct")

        // Update view position.
        binding.containerSeekBar.translationX = currentSeekPosition

        // Update video.
        videoSeekToCurrent()
    }

    fun videoSeekToCurrent() {
        this.seekListener?.onVideoSeeked(currentProgress)
    }

    /**
     * loads video frames in the background and adds them as thumbnail image views to the thumbnails holder
     * records the thumbnail width used as the seek bar width
     */
    private fun loadThumbnails(uri: Uri, runWhenDone: () -> Unit) {
        // Hide view initially.
        // It will be made visible when it's ready.
        visibility = View.GONE

        // Frames are loaded at the frame height, across the screen width minus twice the 20dp
        // margin dimension.
        val heightPx = context.resources.getDimensionPixelOffset(R.dimen.pub_thumby_frames_video_height)
        val marginHorizontalPx = context.resources.getDimensionPixelOffset(R.dimen.dimen_l_20dp)
        val width = getScreenWidth() - marginHorizontalPx*2

        // Cleared so that a load which reports no metadata does not pass on the metadata from the
        // previous uri.
        latestMetaData = null

        // metaDataIsOk stores any metadata it gets and always accepts it. onDataSet records the
        // thumbnail width that getSeekViewWidth uses. onFinished swaps in the new frames. onError
        // hides the loading popup for a non-empty uri and still calls runWhenDone.
        GetThumbnails(context,
            (context as BaseActivity).lifecycleScope,
            uri, heightPx, width, true,
            metaDataIsOk = { metaData ->
                latestMetaData = metaData
                return@GetThumbnails true
            },
            onDataSet = { data ->
                thumbnailWidth = data.thumbnailWidth.toFloat()
            },
            onFinished = { bitmaps: List<Bitmap> ->
                clearCurrentViews()
                
                val thumbnails = bitmaps
                latestBitmaps.clear()
                latestBitmaps.addAll(bitmaps)
                // attach thumbnail images to the video timeline
                thumbnails.forEach { thumb ->
                    val thumbnailView = ThumbnailView(context).apply { setImageBitmap(thumb) }
                    binding.containerThumbnails.addView(thumbnailView)
                }

                // Show the timeline after a short delay.
                postDelayed({

                    // Entire timeline created, now make it visible.
                    visibility = View.VISIBLE

                    // Runs 500 ms after the frames are added: shows the view, notifies the ready
                    // listener, hides the loading popup and then continues with showTimeline's
                    // cover and marker step.
                    Timber.d("loading: thumbnail timeline is ready, calling isReady()")
                    isReadyListener()
                    // dismiss loading popup
                    (getContext().getActivity() as? BaseActivity)?.hideLoading()

                    runWhenDone()
                }, 500)
            },
            onError = {
                if(uri != Uri.EMPTY) {
                    // dismiss loading popup
                    (getContext().getActivity() as? BaseActivity)?.hideLoading()
                }
                runWhenDone()
            })
            .grabFrames()

    }

    private fun clearCurrentViews() {
        // Removes only ThumbnailView children; toList copies them first so the removals don't
        // change the sequence being walked.
        binding.containerThumbnails.children.mapNotNull { it as? ThumbnailView }.toList().forEach {
            binding.containerThumbnails.removeView(it)
        }
    }

    /**
     * gets device screen display width
     */
    private fun getScreenWidth(): Int {
        // The context must be an Activity to reach its window manager.
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
    
    // Position before the latest touch; starts at -1, which matches no clamped position.
    private var latestSeekPos: Float = -1f

}
