/*
 * Holds the UI state for one publisher's follow button and its optional menu and share buttons.
 * Instances come only from create, which registers each one in VMCache under FOLLOWS. The
 * companion helpers read a ProfileVM's followButtonVM to size and color the button.
 * followPublisher and unfollowPublisher hand the publisher to the delegate. On success they update
 * the follower profileId on every cached FOLLOWS entry that the filter matches by profile id; on
 * failure they reset only the caller's own publisher. The publisher setter moves a non-blank
 * followerFlow onto any replacing publisher state.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleCoroutineScope

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.caches.VMCache
import com.cyrorio.liketoknowit.caches.enums.VMCacheType
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.FollowButtonStates
import com.cyrorio.liketoknowit.compose.theme.FollowButtonToolbarStates
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta.FollowersStatistics
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import java.util.UUID

import kotlinx.coroutines.CoroutineScope

import models.PostV3

import org.koin.core.component.KoinComponent

/**
 * The constructor is private, so callers must go through create, which also adds the instance to
 * VMCache. The visibility flags and _publisher are MutableState holders, so Compose readers
 * recompose when their values change. Code outside the class should go through publisher rather
 * than _publisher, because only that setter carries over the follower flow.
 */
class FollowButtonVM private constructor(
    val cacheKey: String = UUID.randomUUID().toString(),
    var isFollowButtonVisible: MutableState<Boolean> = mutableStateOf(true),
    var isMenuButtonVisible: MutableState<Boolean> = mutableStateOf(true),
    var isShareButtonVisible: MutableState<Boolean> = mutableStateOf(false),
    var _publisher: MutableState<Publisher> = mutableStateOf(
        Publisher(
            profile = ProfileLegacy(id = "",)
        )
    ),
    var modifier: Modifier = followButtonDefaultModifier,
    var stats: FollowersStatistics = FollowersStatistics(),
    var followPublisherLEGACYDelegate: FollowPublisherDelegate? = null,
    var showUnfollowConfirmation: Boolean = true,
    var shareButtonClick: (() -> Unit) = {},
    var showToolbarColorTreatment: Boolean = false,
    var useBlueFollowTreatment: Boolean = false,
    var reportLtk: Ltk = Ltk(),
    var reportTarget: ReportTarget = ReportTarget.PROFILE,
    var isShowViewProfileInMenu: Boolean = true,
    var followEventSource: () -> String = {""},
    var avatarWithFollowButtonVM: AvatarWithFollowButtonVM = AvatarWithFollowButtonVM(),
    var horizontalNameWithFollowButtonVM: HorizontalNameWithFollowButtonVM = HorizontalNameWithFollowButtonVM(),
    var followButtonType: String = "TEXT_FOLLOW_BUTTON",
    var canUnFollow: Boolean = true, // To disable Unfollow for some flow pass this false
    var showSubscribeButton: Boolean = true,
    var justDoLocalOnClick: Boolean = false,
    var postV3: PostV3? = null,
    var onClick: (() -> Unit)? = null,
) : IBaseVM, KoinComponent {

    // Builds a new instance through create using this one's values. The MutableState objects and
    // lambdas are passed as the same references, so changing a visibility flag or the publisher
    // value in one instance is seen by the other. The copy also keeps the same cacheKey. Arguments
    // up to _publisher are positional and follow create's parameter order, in which the delegate
    // comes before the publisher.
    fun copy(): FollowButtonVM {
        val copy = create(
            cacheKey,
            isFollowButtonVisible,
            isMenuButtonVisible,
            isShareButtonVisible,
            followPublisherLEGACYDelegate,
            _publisher,
            stats = stats,
            showUnfollowConfirmation = showUnfollowConfirmation,
            shareButtonClick = shareButtonClick,
            showToolbarColorTreatment = showToolbarColorTreatment,
            useBlueFollowTreatment = useBlueFollowTreatment,
            reportLtk = reportLtk,
            reportTarget = reportTarget,
            isShowViewProfileInMenu = isShowViewProfileInMenu,
            followEventSource = followEventSource,
            avatarWithFollowButtonVM = avatarWithFollowButtonVM,
            horizontalNameWithFollowButtonVM = horizontalNameWithFollowButtonVM,
            followButtonType = followButtonType,
            canUnFollow = canUnFollow,
            postV3 = this.postV3,
            onClick = this.onClick
        )
        VMCache.add(copy, VMCacheType.FOLLOWS)
        return copy
    }

    companion object {
        val menuButtonWidth = 36.dp
        val shareButtonWidth = 42.dp
        val shareButtonSide = 30.dp
        val followButtonHeight = 28.dp
        val followButtonWidth = 100.dp
        /**
         * Default size is 100dp by 28dp, with 4dp of start padding and no padding on the top, end
         * or bottom.
         */
        val followButtonDefaultModifier: Modifier = Modifier
            .width(followButtonWidth)
            .height(followButtonHeight)
            .padding(4.dp, 0.dp, 0.dp, 0.dp)

        /**
         * Returns the string resource for the label: following when the user is following, follow
         * otherwise.
         */
        fun defaultFollowingButtonResource(isFollowing: Boolean): Int {
            return if (isFollowing) R.string.following else R.string.follow
        }

        /**
         * Adds up the widths of the visible pieces only. The share button counts as
         * shareButtonSide (30dp), not shareButtonWidth. With the defaults (follow and menu shown,
         * share hidden) the result is 100 + 0 + 36 = 136dp. With all three shown it is 100 + 30 +
         * 36 = 166dp.
         */
        fun width(state: ProfileVM): Dp {
            val followButtonVM = state.followButtonVM
            val followButtonWidth: Dp =
                if (followButtonVM.isFollowButtonVisible.value) followButtonWidth else 0.dp
            val shareButtonWidth: Dp =
                if (followButtonVM.isShareButtonVisible.value) shareButtonSide else 0.dp
            val menuButtonWidth: Dp =
                if (followButtonVM.isMenuButtonVisible.value) menuButtonWidth else 0.dp
            return followButtonWidth + shareButtonWidth + menuButtonWidth
        }

        /**
         * The branches are checked in order: blue treatment, then toolbar treatment, then the
         * default states. If both flags are set, the blue colors win. The isFollowing flag then
         * picks the active or the inactive shade.
         */
        fun bgColor(isFollowing: Boolean, state: ProfileVM): Color {
            return when {
                state.followButtonVM.useBlueFollowTreatment -> {
                    if (isFollowing) RunwayColors.shopper.skyBlue100 else RunwayColors.shopper.skyBlue500
                }

                state.followButtonVM.showToolbarColorTreatment -> {
                    if (isFollowing) FollowButtonToolbarStates.active else FollowButtonToolbarStates.inactive
                }

                else -> {
                    if (isFollowing) FollowButtonStates.active else FollowButtonStates.inactive
                }
            }
        }

        /**
         * Uses the same precedence as bgColor, so the content and background colors always come
         * from the same treatment. In the blue treatment the text is white when the user is not
         * following, and skyBlue500 when following.
         */
        fun contentColor(isFollowing: Boolean, state: ProfileVM): Color {
            return when {
                state.followButtonVM.useBlueFollowTreatment -> {
                    if (isFollowing) RunwayColors.shopper.skyBlue500 else Color.White
                }

                state.followButtonVM.showToolbarColorTreatment -> {
                    if (isFollowing) FollowButtonToolbarStates.contentActive else FollowButtonToolbarStates.contentInactive
                }

                else -> {
                    if (isFollowing) FollowButtonStates.contentActive else FollowButtonStates.contentInactive
                }
            }
        }

        /**
         * Does nothing if no delegate is set. The event source lambda is called at this point, so
         * it reports whatever value it returns at the time of the call. The result comes back
         * through the callback below.
         */
        fun followPublisher(state: FollowButtonVM, coroutineScope: CoroutineScope) {
            state.followPublisherLEGACYDelegate?.followPublisher(
                state.publisher.value,
                state.followEventSource(),
                coroutineScope
            ) { isFollowSuccess ->
                if (!isFollowSuccess) {
                    // A failed follow clears the follower profileId on the caller's publisher
                    // only. Other cached instances are left unchanged.
                    state.publisher.value.follower?.profileId = null
                } else {
                    // A successful follow finds cached FOLLOWS entries whose publisher profile id
                    // equals this one, and sets each entry's follower profileId to that profile
                    // id. Every button shown for the same profile then reads as followed. Entries
                    // whose item cannot be cast to FollowButtonVM are skipped by the safe casts.
                    VMCache.get() {
                        val vm = (it.item.get() as? FollowButtonVM)
                        it.type == VMCacheType.FOLLOWS &&
                                (vm?.publisher?.value?.profile?.id).eq(
                                    state.publisher.value.profile.id
                                )
                    }.forEach {
                        (it as? FollowButtonVM)?.publisher?.value?.follower?.profileId =
                            state.publisher.value.profile.id
                    }
                }
            }
        }

        /**
         * Works the same way as followPublisher, but always passes an empty string as the event
         * source.
         */
        fun unfollowPublisher(state: FollowButtonVM, coroutineScope: CoroutineScope) {
            state.followPublisherLEGACYDelegate?.unfollowPublisher(
                state.publisher.value, "", coroutineScope
            ) { isUnfollowSuccess ->
                if (!isUnfollowSuccess) {
                    // A failed unfollow puts the follower profileId back to the publisher's
                    // profile id on the caller's instance only.
                    state.publisher.value.follower?.profileId = state.publisher.value.profile.id
                } else {
                    // A successful unfollow clears the follower profileId on every matching cached
                    // FOLLOWS entry, so all buttons for that profile show as not followed.
                    VMCache.get() {
                        val vm = (it.item.get() as? FollowButtonVM)
                        it.type == VMCacheType.FOLLOWS &&
                                (vm?.publisher?.value?.profile?.id).eq(
                                    state.publisher.value.profile.id
                                )
                    }.forEach {
                        (it as? FollowButtonVM)?.publisher?.value?.follower?.profileId = null
                    }
                }
            }
        }

        /**
         * This is the only way to build an instance. Only cacheKey is required; every other
         * argument has a default that matches the constructor's defaults. The parameter order
         * differs from the constructor's, so positional callers must follow this list.
         */
        fun create(

            cacheKey: String,
            isFollowButtonVisible: MutableState<Boolean> = mutableStateOf(true),
            isMenuButtonVisible: MutableState<Boolean> = mutableStateOf(true),
            isShareButtonVisible: MutableState<Boolean> = mutableStateOf(false),
            followPublisherLEGACYDelegate: FollowPublisherDelegate? = null,
            publisher: MutableState<Publisher> = mutableStateOf(
                Publisher(
                    profile = ProfileLegacy(id = "" )
                )
            ),
            modifier: Modifier = followButtonDefaultModifier,
            stats: FollowersStatistics = FollowersStatistics(),
            showUnfollowConfirmation: Boolean = true,
            shareButtonClick: () -> Unit = {},
            showToolbarColorTreatment: Boolean = false,
            useBlueFollowTreatment: Boolean = false,
            reportLtk: Ltk = Ltk(),
            reportTarget: ReportTarget = ReportTarget.PROFILE,
            isShowViewProfileInMenu: Boolean = true,
            followEventSource: () -> String = {""},
            avatarWithFollowButtonVM: AvatarWithFollowButtonVM = AvatarWithFollowButtonVM(),
            horizontalNameWithFollowButtonVM: HorizontalNameWithFollowButtonVM = HorizontalNameWithFollowButtonVM(),
            followButtonType: String = "TEXT_FOLLOW_BUTTON",
            canUnFollow: Boolean = true, // To disable Unfollow for some flow pass this false
            showSubscribeButton: Boolean = true,
            justDoLocalOnClick: Boolean = false,
            postV3: PostV3? = null,
            onClick: (() -> Unit)? = null
        ): FollowButtonVM {
            // The constructor's arguments are positional, so this order must match the
            // constructor's declaration exactly. Note that publisher goes into the _publisher
            // slot, before modifier.
            val vm = FollowButtonVM(
                cacheKey,
                isFollowButtonVisible,
                isMenuButtonVisible,
                isShareButtonVisible,
                publisher,
                modifier,
                stats,
                followPublisherLEGACYDelegate,
                showUnfollowConfirmation,
                shareButtonClick,
                showToolbarColorTreatment,
                useBlueFollowTreatment,
                reportLtk,
                reportTarget,
                isShowViewProfileInMenu,
                followEventSource,
                avatarWithFollowButtonVM,
                horizontalNameWithFollowButtonVM,
                followButtonType,
                canUnFollow,
                showSubscribeButton,
                justDoLocalOnClick,
                postV3,
                onClick
            )
            // Registering here is what lets followPublisher and unfollowPublisher find this
            // instance later through VMCache.
            VMCache.add(vm, VMCacheType.FOLLOWS)
            return vm
        }

        /**
         * Builds a cached instance with a fresh random key, the test publisher from ProfileVM, and
         * a fixed "followSource" event source.
         */
        fun createTestFollowButtonVM(
        ): FollowButtonVM {
            val cacheKey = UUID.randomUUID().toString()
            val vm = create(
                cacheKey = cacheKey,
                publisher = mutableStateOf(ProfileVM.createTestPublisher()),
                stats = FollowersStatistics(432, ""),
                reportLtk = Ltk(), // TODO: Is there  a better way to handle this atm?
                reportTarget = ReportTarget.PROFILE,
                followEventSource = { "followSource" }
            )
            return vm
        }
    }

    // Reads return the backing state holder itself. Assigning replaces that holder, not just its
    // value.
    var publisher: MutableState<Publisher>
        get() {
            return _publisher
        }
        set(value) {
            // Carry the existing follower flow over to the new publisher
                val existingFollowerFlow = if (_publisher.value.profile.followerFlow.profileId.isNotBlank()) _publisher.value.profile.followerFlow else null
            // The old follower flow must be captured before _publisher is overwritten. Once the
            // field is swapped, the old flow can no longer be reached.
            _publisher = value
            // A blank profileId on the old flow means nothing is carried over, and the new
            // publisher keeps its own flow.
            if (existingFollowerFlow != null) {
                // The old flow object is moved onto the new profile and then re-pointed at the new
                // profile's id. Anyone holding the flow keeps the same instance while it follows
                // the new publisher.
                value.value.profile.followerFlow = existingFollowerFlow
                existingFollowerFlow.updateProfileId(value = _publisher.value.profile.id)
            }
        }

    // This must be assigned before it is first read; reading an unset lateinit property throws
    // UninitializedPropertyAccessException.
    lateinit var lifecycleScope: LifecycleCoroutineScope
    // Starts false, and is created per instance rather than passed to the constructor, so copy and
    // create always begin with the dialog hidden.
    val showUnfollowAlertDialog = mutableStateOf(false)
}
