/*
 * Shows the dialogs for acting on a publisher. showDialog hides the current product card, puts the
 * inflated menu layout into an AlertDialog and hands the binding to BlockAndReportViewModel with a
 * callback that dismisses that dialog. showBlockDialog builds the localized text around the
 * publisher's display name and, once confirmed, records the block, unfollows if needed, logs the
 * event and resets the home activity.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.Theme
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.databinding.BlockPublisherMenuLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.scheduling.layoutInflater
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher

object BlockAndReportDialog {

    private const val eventSource = "block-and-report-dialog"

    /**
     * ScreenNavigation.productCardXState must currently hold a ProductCardXVM, or the cast on the
     * first line throws ClassCastException before any dialog is built.
     */
    fun showDialog(
        context: Context,
        publisher: Publisher,
        ltk: Ltk,
        reportTarget: ReportTarget,
        isShowViewProfileInMenu: Boolean,
        followPublisherDelegate: FollowPublisherDelegate?
    ) {
        (ScreenNavigation.productCardXState.value as ProductCardXVM).hideProductCard()
        val layout = BlockPublisherMenuLayoutBinding.inflate(context.layoutInflater)
        val builder = AlertDialog.Builder(context)
        builder.setView(layout.root)

        // The dialog is created before the view model so that the dismiss callback passed to it
        // can close this dialog. Nothing here keeps a reference to the view model.
        val alert: AlertDialog = builder.create()
        BlockAndReportViewModel(
            layout,
            publisher,
            ltk,
            reportTarget,
            isShowViewProfileInMenu,
            followPublisherDelegate = followPublisherDelegate
        ) {
            alert.dismiss()
        }
        alert.setCancelable(true)
        alert.show()
    }

    fun showBlockDialog(
        context: Context,
        publisher: Publisher,
        followPublisherDelegate: FollowPublisherDelegate?
    ) {
        // A null displayName falls back to the this_creator string. That name then fills both
        // placeholders of the body text and the one in the question.
        val name = publisher.profile.displayName
            ?: context.getString(R.string.this_creator)

        val blockBody = context.getString(
            R.string.you_will_no_longer_be_able_X_X,
            name,
            name
        )

        val question = context.getString(
            R.string.are_you_sure_you_want_to_block_X,
            name
        )

        val positiveBtnTxt = context.getString(R.string.block)
        val negativeBtnTxt = context.getString(R.string.cancel)
        // The right-hand Block button is highlighted. Its runOnRight action first records the id
        // with ProfileBlocker, unfollows only when the follower flow reports following, and then
        // logs the block and resets the home activity. Cancel, on the left, is given no action
        // here.
        YesNoMaybeDialog(
            context,
            runOnRight = {
                ProfileBlocker.addBlocked(publisher.profile.id)
                if (publisher.profile.followerFlow.isFollowing.value) {
                    publisher.profile.unfollow()
                }

                EventTrackingManager.profileBlocked(publisher.profile)
                Theme.resetHomeActivity()
            },
            title = question,
            message = blockBody,
            leftButtonText = negativeBtnTxt,
            rightButtonText = positiveBtnTxt,
            highlightButton = HighlightButton.RIGHT
        )
    }

    fun follow(publisher: Publisher, followPublisherDelegate: FollowPublisherDelegate?) {
        publisher.profile.follow()
    }

    fun unfollow(publisher: Publisher, followPublisherDelegate: FollowPublisherDelegate?) {
        publisher.profile.unfollow()
    }

    /**
     * Builds a FollowButtonVM for the profile id, wrapping the publisher in Compose state and
     * reporting eventSource as the follow event source.
     */
    private fun setFollowState(
        publisher: Publisher,
        followPublisherDelegate: FollowPublisherDelegate?,
    ): FollowButtonVM {
        return FollowButtonVM.create(
            publisher.profile.id,
            followPublisherLEGACYDelegate = followPublisherDelegate,
            publisher = mutableStateOf(publisher),
            followEventSource = { eventSource },

            )
    }

}
