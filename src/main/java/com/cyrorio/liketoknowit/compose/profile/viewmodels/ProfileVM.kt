/*
 * Holds a profile row's state and builds what its taps hand on and log. Visibility and
 * clickability are Compose states, while sizes, margins and the wish or post context are plain
 * fields. The publisher lives in followButtonVM's state, and both the avatar and the click values
 * read it from there. The header constructor reads its MutableState arguments once, so later
 * changes to them don't reach the row. deepCopy gives the copy new states, a copied follow button
 * VM and its own profileDetailOpen state, while wish, postV3 and onClick stay shared with the
 * original.
 */
package com.cyrorio.liketoknowit.compose.profile.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileClickedSource
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import models.PostV3
import models.flows.followinglistflow.FollowingFollowerType
import java.util.UUID

/**
 * What a tap on a profile row hands to [ProfileVM.onClick]: the publisher shown and the part that
 * was tapped.
 */
data class ProfileClickValues(
    val publisher: Publisher,
    val source: ProfileClickedSource,
)

/**
 * State of a profile row: avatar, display name and the follow, share and menu buttons of
 * [followButtonVM], which also holds the publisher shown. [id] identifies the profile row.
 */
class ProfileVM(
    val id: String = UUID.randomUUID().toString(),
    var isAvatarVisible: MutableState<Boolean> = mutableStateOf(true),
    var isTitleVisible: MutableState<Boolean> = mutableStateOf(true),
    var isClickable: MutableState<Boolean> = mutableStateOf(true),
    var followButtonVM: FollowButtonVM = FollowButtonVM.create(id),
    var alternateTitle: String? = null,
    var alogliaPosition: Int = 0,
    var titleFontSize: TextUnit = defaultTextSize,
    var isTitleBold: Boolean = true,
    var height: Dp = 48.dp,
    var marginStart: Dp = 16.dp,
    var marginEnd: Dp = 16.dp,
    var avatarDiameter: Dp = 32.dp,
    var isPostDisplay: Boolean = false,
    var wish: Wish? = null,
    var postV3: PostV3? = null,
    var followerType: FollowingFollowerType = FollowingFollowerType.CREATOR,
    var onClick: (ProfileClickValues) -> Unit = {},
) {
    /**
     * A profile header row of [profileId]: an avatar of [profileImageSize], a bold title when it
     * [isProfileHeader], and the end margin only with [hasRightContentSpacing].
     */
    constructor(
        profileId: String,
        hasRightContentSpacing: MutableState<Boolean>,
        isProfileHeader: MutableState<Boolean>,
        profileImageSize: Dp,
        followButtonVM: FollowButtonVM,
    ) : this(
        id = profileId,
        followButtonVM = followButtonVM,
        isTitleBold = isProfileHeader.value,
        marginEnd = if (hasRightContentSpacing.value) 16.dp else 0.dp,
        avatarDiameter = profileImageSize,
    )

    /** Whether the profile detail is open; ProfileComposable swaps in its own remembered state. */
    var profileDetailOpen: MutableState<Boolean> = mutableStateOf(false)

    /**
     * A copy with its own visibility states and its own follow button VM, so changing the copy
     * leaves this one as it is.
     */
    fun deepCopy(): ProfileVM = ProfileVM(
        id = id,
        isAvatarVisible = mutableStateOf(isAvatarVisible.value),
        isTitleVisible = mutableStateOf(isTitleVisible.value),
        isClickable = mutableStateOf(isClickable.value),
        followButtonVM = followButtonVM.copy(),
        alternateTitle = alternateTitle,
        alogliaPosition = alogliaPosition,
        titleFontSize = titleFontSize,
        isTitleBold = isTitleBold,
        height = height,
        marginStart = marginStart,
        marginEnd = marginEnd,
        avatarDiameter = avatarDiameter,
        isPostDisplay = isPostDisplay,
        wish = wish,
        postV3 = postV3,
        followerType = followerType,
        onClick = onClick,
    ).also { it.profileDetailOpen = mutableStateOf(profileDetailOpen.value) }

    companion object {
        /**
         * Reads the publisher at call time, so a tap reports whatever publisher the follow button
         * state holds at that moment.
         */
        fun getProfileClickValues(state: ProfileVM, source: ProfileClickedSource): ProfileClickValues =
            ProfileClickValues(publisher = state.followButtonVM.publisher.value, source = source)

        /** Logs the tap on a publisher's profile, the tapped part as its source. */
        fun profileClickEvent(publisher: Publisher, wish: Wish, source: ProfileClickedSource) {
            // The type is "product" when the wish has a product, else "profile". The source is the
            // enum's lowercased name, so DISPLAY_NAME_CLICKED logs "display_name_clicked".
            // Collections are logged as none with a count of 0, and search term, search type and
            // referrer override are null.
            EventTrackingManager.selectPublisher(
                publisher = publisher,
                hasCollections = false,
                numberOfColetions = 0,
                type = if (wish.product != null) "product" else "profile",
                source = source.name.lowercase(),
                searchTerm = null,
                searchType = null,
                referrerOverride = null,
            )
        }

        /**
         * Each call gives a fresh random id with a fixed display name.
         */
        fun createTestPublisher(): Publisher =
            Publisher(profile = ProfileLegacy(id = UUID.randomUUID().toString(), displayName = "Test Publisher"))
    }
}
