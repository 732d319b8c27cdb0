/*
 * Builds the block-and-report menu for one publisher on top of a view binding. On construction it
 * first fills each label from the display name and sets which buttons are visible, then attaches
 * click handlers. Visibility is decided from ProfileBlocker and the profile's follow state as they
 * are at construction time. Each handler opens the profile, follows, or opens a block or report
 * dialog, and then calls dismiss.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import android.view.View
import android.widget.TextView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.BlockPublisherMenuLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus

class BlockAndReportViewModel(val binding: BlockPublisherMenuLayoutBinding,
                              val publisher: Publisher,
                              val ltk: Ltk,
                              val reportTarget: ReportTarget,
                              val isShowViewProfileInMenu: Boolean,
                              val followPublisherDelegate: FollowPublisherDelegate?,
                              val dismiss: () -> Unit) {
    /**
     * setViews must run before setObservers. Label text and button visibility are set only here,
     * so later changes to block or follow state do not update this menu.
     */
    init {
        setViews()
        setObservers()
    }

    /**
     * When displayName is null, the this_creator string is used instead. Every "View", "Follow"
     * and "Block" label joins its verb and this name with a single space.
     */
    fun getDisplayName(): String =
            publisher.profile.displayName ?: binding.root.context.getString(R.string.this_creator)

    fun getView(): String = binding.root.context.getString(R.string.view) + " " + getDisplayName()
    fun getFollow(): String = binding.root.context.getString(R.string.follow) + " " + getDisplayName()
    fun getBlock(): String = binding.root.context.getString(R.string.block) + " " + getDisplayName()
    /**
     * For ReportTarget.POST the label is the report string, a space, and lc_post. Any other target
     * uses the display name in its place.
     */
    fun getReport(): String =
            binding.root.context.getString(R.string.report) + " " +
                    if (reportTarget == ReportTarget.POST) binding.root.context.getString(R.string.lc_post) else getDisplayName()

    /**
     * Besides returning the flag, this call shows or hides viewPublisherButton.
     */
    fun isViewVisible(): Boolean {
        binding.viewPublisherButton.visibility = if (isShowViewProfileInMenu) View.VISIBLE else View.GONE
        return isShowViewProfileInMenu
    }
    /**
     * A blocked profile always shows the follow button. Otherwise the button shows only while
     * isFollowing currently reads false.
     */
    fun isFollowVisible(): Boolean {
        if (ProfileBlocker.isBlocked(publisher.profile.id)) {
            return true
        }
        return !publisher.profile.followerFlow.isFollowing.value
    }
    fun isBlockVisible(): Boolean = !ProfileBlocker.isBlocked(publisher.profile.id)

    private fun setViews() {
        isViewVisible()
        binding.displayName.text = getView()
        binding.followPublisherButton.findViewById<TextView>(R.id.follow_display_name)?.text = getFollow()
        binding.blockPublisherButton.findViewById<TextView>(R.id.block_display_name)?.text = getBlock()
        binding.reportPostButton.findViewById<TextView>(R.id.report_port_display_name)?.text = getReport()
        // This second isViewVisible call applies viewPublisherButton visibility again and uses the
        // same flag for displayName.
        binding.displayName.visibility = if (isViewVisible()) View.VISIBLE else View.GONE
        binding.followPublisherButton.visibility = if (isFollowVisible()) View.VISIBLE else View.GONE
        binding.blockPublisherButton.visibility = if (isBlockVisible()) View.VISIBLE else View.GONE
    }

    private fun setObservers() {
        // Opening the profile posts a PublisherSelectedEvent on MainBus and then closes the menu.
        binding.displayName.setOnClickListener {
            MainBus.sBus.post((PublisherSelectedEvent(publisher = publisher)))
            dismiss()
        }
        binding.followPublisherButton.setOnClickListener {
            followPublisher()
        }
        binding.blockPublisherButton.setOnClickListener {
            blockPublisher()
        }
        binding.reportPortDisplayName.setOnClickListener {
            reportPost()
        }
    }

    fun followPublisher() {
        publisher.profile.follow()
        dismiss()
    }

    fun blockPublisher() {
        // The dialog is started from binding.root.context before dismiss runs.
        // followPublisherDelegate may be null and is passed through unchanged.
        BlockAndReportDialog.showBlockDialog(binding.root.context, publisher, followPublisherDelegate)
        dismiss()
    }

    fun reportPost() {
        ReportProfileOrPostDialog.showDialog(binding.root.context, publisher, ltk, reportTarget)
        dismiss()
    }
}
