/*
 * Sets up two profile view models for a gift guide header. profileVM becomes the visible row, with
 * an avatar, a horizontal name-with-follow button whose unfollow is disabled, and a tap that opens
 * the publisher's profile shop. shareButtonProfileVM comes from profileVM.deepCopy() and is
 * reduced to a single share button whose click runs shareGiftGuide. Sharing builds a StaticHashTag
 * from the guide's collection id and the publisher's avatar, then passes it to ShareHashtagTask.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.viewmodels

import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.utilities.ShareHashtagTask

import java.util.UUID

import models.GiftGuide
import models.StaticHashTag

import org.koin.core.component.KoinComponent

/**
 * The defaults chain: profileVM reads giftGuide, so a guide without a profileId yields a ProfileVM
 * built on a fresh random UUID string.
 */
class GiftGuideContentPageHeaderVM(
    var giftGuide: GiftGuide = GiftGuide("loading"),
    var profileVM: ProfileVM = ProfileVM(giftGuide.profileId ?: UUID.randomUUID().toString())
) : KoinComponent {
    /**
     * Does nothing unless the latest activity is a BaseActivity.
     */
    private val shareGiftGuide: () -> Unit = {
        val activity = RsApplication.appBase.latestActivity as? BaseActivity
        activity?.let {
            // Uses the original profileVM's publisher, not the copy's, and reads it at click time.
            ShareHashtagTask(
                it,
               this.profileVM.followButtonVM.publisher.value,
                createGiftGuideHashtag(),
                true,
                this.giftGuide.title.toString()
            ).execute()
        }
    }

    /**
     * Created before the init block runs, so the changes made to profileVM below happen after the
     * copy is taken.
     */
    var shareButtonProfileVM = profileVM.deepCopy()

    init {
        shareButtonProfileVM.followButtonVM.isFollowButtonVisible.value = false
        shareButtonProfileVM.followButtonVM.isShareButtonVisible.value = true
        shareButtonProfileVM.followButtonVM.isMenuButtonVisible.value = false
        shareButtonProfileVM.isTitleVisible.value = false
        shareButtonProfileVM.isAvatarVisible.value = false
        shareButtonProfileVM.isClickable.value = false
        shareButtonProfileVM.followButtonVM.shareButtonClick = shareGiftGuide

        profileVM.followButtonVM.followButtonType = "HORIZONTAL_NAME_WITH_FOLLOW"
        profileVM.followButtonVM.isFollowButtonVisible.value = true
        profileVM.followButtonVM.isShareButtonVisible.value = false
        profileVM.followButtonVM.isMenuButtonVisible.value = false
        profileVM.followButtonVM.horizontalNameWithFollowButtonVM.buttonDiameter = 20.dp
        profileVM.followButtonVM.canUnFollow = false
        profileVM.isTitleVisible.value = false
        profileVM.isAvatarVisible.value = true
        profileVM.isClickable.value = true
        profileVM.height
        profileVM.avatarDiameter = 64.dp
        // Reads the publisher on each tap, so it follows later changes to
        // followButtonVM.publisher.
        profileVM.onClick = { ScreenNavigation.showProfileShop(profileVM.followButtonVM.publisher.value) }
    }

    private fun createGiftGuideHashtag(): StaticHashTag {
        return StaticHashTag(
            hashTagType = "productsets",
            actionUrl = "https://www.shop.example/",
            avatarUrl = profileVM.followButtonVM.publisher.value.profile.avatarUrl,
            collectionId = giftGuide.collectionId.toString()
        ).apply {
            tag = "giftguide"
        }
    }
}
