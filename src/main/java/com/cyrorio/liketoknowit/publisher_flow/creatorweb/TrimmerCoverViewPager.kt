/*
 * Sets up a view pager over the given fragments, with titles chosen by fragment type, and keeps
 * the last trim so the video is not trimmed again when nothing moved. trimIfNeeded trims only when
 * the trim window changed. setupThumbyIfNeeded loads the trim into the cover picker, and cleanup
 * releases the player and clears the saved trim.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.CreatorWebviewLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.trimmer.TrimmerFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbyFragment

/**
 * The two-tab video editor of the web posting flow: the trimmer ("Trim") and the cover picker
 * ("Cover"), which shows the trimmed video to pick the cover from.
 */
class TrimmerCoverViewPager(
    private val controller: CreatorWebViewFragment,
    private val fragmentManager: FragmentManager,
    private val binding: CreatorWebviewLayoutBinding,
    private val fragments: List<Fragment>
) {
    /**
     * Found by type rather than position, so the order of fragments decides only the tab order.
     */
    val trimmer: TrimmerFragment?
        get() = fragments.firstOrNull { it is TrimmerFragment } as? TrimmerFragment

    val cover: ThumbyFragment?
        get() = fragments.firstOrNull { it is ThumbyFragment } as? ThumbyFragment

    /** The last trim, and the trim window it was made for. */
    private var lastTrim: TrimmedVideoEvent? = null

    fun setupViews() {
        val context = binding.root.context
        // Only the visible page reaches RESUMED. Titles come from fragment type, so any page that
        // is not the trimmer is titled Cover.
        binding.viewPager.adapter = object : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence =
                context.getString(if (fragments[position] is TrimmerFragment) R.string.trim else R.string.cover)
        }
        binding.viewPagerTabLayout.setupWithViewPager(binding.viewPager)
    }

    /** Trims the video again when the trim window moved since the last trim, then runs [runWhenDone]. */
    fun trimIfNeeded(runWhenDone: () -> Unit) {
        val trimmerView = trimmer?.trimmerView
        // Skips trimming when there is no trimmer view, or when a previous trim has the same thumb
        // positions as the trimmer now; runWhenDone still runs.
        if (trimmerView == null || (lastTrim != null && lastTrim?.thumbPositions == trimmer?.thumbPositions)) {
            runWhenDone()
            return
        }
        // The new trim is stored before runWhenDone, so a second call with unmoved thumbs goes
        // straight through.
        trimmerView.onSaveClicked(runWhenDone = { event ->
            lastTrim = event
            runWhenDone()
        })
    }

    /** Shows the last trim in the cover picker, then hands it to [runWhenDone]. */
    fun setupThumbyIfNeeded(runWhenDone: (TrimmedVideoEvent) -> Unit) {
        // Prefers this pager's last trim over the controller's; with neither, it returns without
        // calling runWhenDone.
        val trim = lastTrim ?: controller.trimmedVideoEvent ?: return
        val coverFragment = cover
        if (coverFragment == null) {
            runWhenDone(trim)
            return
        }
        // The cover video starts at position 0, and the trim is handed on only inside
        // showVideoUri's callback.
        coverFragment.showVideoUri(trim.uri, 0f) { runWhenDone(trim) }
    }

    /** After a new trim ([positions] is its window) the cover picker shows the new video from its start. */
    fun moveCoverToNewTrimPosition(positions: Pair<Float, Float>) {
        val trim = controller.trimmedVideoEvent ?: return
        // Adopting the controller's trim when its window equals positions lets the next
        // trimIfNeeded skip trimming.
        if (trim.thumbPositions == positions) lastTrim = trim
        cover?.showVideoUri(trim.uri, 0f) { }
    }

    /** Stops the trimmer's player and empties the pager. */
    fun cleanup() {
        trimmer?.trimmerView?.destroy()
        binding.viewPager.adapter = null
        // Clearing the trim makes the next trimIfNeeded trim again.
        lastTrim = null
    }

    companion object {
        /**
         * Tells the creator the picked media cannot be used; [runOnOk] picks another, [runOnCancel]
         * gives up.
         */
        fun invalidImageOrVideoDialog(context: Context, runOnOk: () -> Unit, runOnCancel: () -> Unit = {}) {
            YesNoMaybeDialog(
                context = context,
                runOnLeft = runOnCancel,
                runOnRight = runOnOk,
                title = context.getString(R.string.please_choose_another_video),
                message = context.getString(R.string.this_video_could_not_be_used),
                leftButtonText = context.getString(R.string.cancel),
                rightButtonText = context.getString(R.string.ok),
                highlightButton = HighlightButton.RIGHT
            )
        }
    }
}
