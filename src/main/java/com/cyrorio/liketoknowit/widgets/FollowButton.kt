/*
 * Shows a follow or following toggle for a publisher and handles taps on it. init applies the
 * current style and installs a click handler that first defers to the no-auth sheet, then to a
 * network check. Only then does it follow directly, or, for a publisher already followed, ask for
 * confirmation in a dialog. A follow and a confirmed unfollow both adjust the current user's
 * follower count, call the publisher with the delegate, send a tracking event and restyle the
 * button from publisher.isFollowing(). A flag that is set while the dialog is open keeps repeated
 * taps from opening a second one.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class FollowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Resolved lazily through Koin on first use.
     */
    private val toastFactory: ToastFactory by inject()
    /**
     * True from the moment the unfollow dialog is built until it is dismissed.
     */
    private var isUnfollowPublisherAlertShown = false

    /**
     * onFollow runs only when a follow happens, just before the follow call. Its return value is
     * sent as the origin of the tracking event, and the default sends null.
     */
    fun init(
        publisher: Publisher,
        followPublisherDelegate: FollowPublisherDelegate?,
        doNotChangeButtonStyle: Boolean = false,
        isInToolbar: Boolean = false,
        onFollow: () -> String? = { null }
    ) {
        changeFollowButtonStyle(publisher, doNotChangeButtonStyle, isInToolbar)

        setOnClickListener {
            // When the sheet for signed-out users is shown, the tap does nothing else.
            if (NoAuthBottomSheet.showIfNeeded(this@FollowButton)) return@setOnClickListener

            if (!NetworkUtilities.isOnline()) {
                toastFactory.showNoNetworkConnection()

            } else if (publisher.isFollowing()) {
                // Without a delegate, tapping a followed publisher does nothing, so unfollowing
                // through this button needs one.
                if (followPublisherDelegate != null && !isUnfollowPublisherAlertShown) {
                    AmplitudeTrackingManager.unfollowModalDisplayed()
                    showUnfollowPublisherAlert(
                        publisher,
                        followPublisherDelegate,
                        doNotChangeButtonStyle,
                        isInToolbar
                    )
                }

            } else {
                val origin = onFollow()

                User.getCurrentUser()?.increaseFollowersCount()
                publisher.follow(followPublisherDelegate)
                AmplitudeTrackingManager.publisherFollowed(publisher.profile.id, origin)

                // Restyles after follow(), so the new text and colors depend on the state that
                // call leaves in publisher.
                changeFollowButtonStyle(publisher, doNotChangeButtonStyle, isInToolbar)
            }
        }
    }

    fun changeFollowButtonStyle(
        publisher: Publisher,
        doNotChangeButtonStyle: Boolean,
        isInToolbar: Boolean
    ) {
        // When true, the caller owns the button's look, and neither init nor a follow or unfollow
        // changes it.
        if (doNotChangeButtonStyle) return

        if (publisher.isFollowing()) {
            Timber.d("followButton: isFollowing")
            setText(R.string.following)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isInToolbar) R.color.coral_blue_dark_text else R.color.darker_gray
                )
            )
            // The toolbar variant uses its own text color and background in both states.
            setBackgroundResource(
                if (isInToolbar) R.drawable.following_toolbar_button_background_with_states
                else R.drawable.following_button_background_with_states
            )
        } else {
            Timber.d("followButton: is NOT Following")
            setText(R.string.follow)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundResource(
                if (isInToolbar) R.drawable.follow_toolbar_button_background_with_states
                else R.drawable.follow_button_background_with_states
            )
        }
    }

    private fun showUnfollowPublisherAlert(
        publisher: Publisher,
        followPublisherDelegate: FollowPublisherDelegate,
        doNotChangeButtonStyle: Boolean,
        isInToolbar: Boolean
    ) {
        // The unfollow-start event is sent even when the context check below returns before any
        // dialog is built.
        AmplitudeTrackingManager.unfollowStart(publisher.profile.id)

        if (context == null) {
            return
        }
        isUnfollowPublisherAlertShown = true
        val builder = AlertUtilities.newDialogBuilder(
            context, null,
            context.getString(
                R.string.are_you_sure_you_want_to_unfollow_X,
                publisher.profile.displayName
            )
        )
        builder.setPositiveButton(R.string.unfollow) { dialog, _ ->
            AmplitudeTrackingManager.unfollowConfirm(publisher.profile.id)

            User.getCurrentUser()?.decreaseFollowersCount()
            publisher.unfollow(followPublisherDelegate)

            changeFollowButtonStyle(publisher, doNotChangeButtonStyle, isInToolbar)

            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            AmplitudeTrackingManager.unfollowModalCancel()
            dialog.dismiss()
        }
        val dialog = builder.create()
        // Colors the buttons in the show listener, because an AlertDialog only creates its buttons
        // when it is shown.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setTextColor(ContextCompat.getColor(context, R.color.red))

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.blue))
        }
        // Clears the flag on every dismissal, whichever button closed the dialog, so the next tap
        // can open it again.
        dialog.setOnDismissListener {
            isUnfollowPublisherAlertShown = false
        }

        dialog.show()
    }
}
