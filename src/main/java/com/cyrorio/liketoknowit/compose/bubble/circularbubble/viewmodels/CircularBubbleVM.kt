/*
 * Holds the mutable display and feed fields of a circular bubble, fills them from a presentation
 * options object, and turns them into a StaticHashTag. fromPresentationObject overwrites the
 * fields from a PresentationServiceOptionsCircularBubble, then lets the base class take the click
 * handler from the object's actions. isValid and toStaticHashtag read whatever the fields hold at
 * call time, so they reflect population only when called after it.
 */
package com.cyrorio.liketoknowit.compose.bubble.circularbubble.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM

import models.StaticHashTag
import models.presentationservice.optiontypes.PresentationServiceOptionsBase
import models.presentationservice.optiontypes.PresentationServiceOptionsCircularBubble

class CircularBubbleVM(
    key: String = "",
    title: String = "",
    subtitle: String = "",
    url: String = "",
    type: Int = 0,
    hashtagFeed: String = "",
    shouldHideOverlay: Boolean = false,
    shouldUseDarkTitle: Boolean = false,
    size: Dp = 130.dp,
    isImageLoaded: MutableState<Boolean> = mutableStateOf(false),
    feedId: String = "",
    feedRank: String = "",
    feedType: String = "",
    index: Int = 0,
    testTag: String,
    testDescription: String,
    onClick: () -> Unit,
) : BaseBubbleVM(testTag, testDescription, index, onClick) {
    var key: String = key
    var title: String = title
    var subtitle: String = subtitle
    var url: String = url
    var type: Int = type
    var hashtagFeed: String = hashtagFeed
    var shouldHideOverlay = shouldHideOverlay
    var shouldUseDarkTitle = shouldUseDarkTitle
    var size = size
    /**
     * Compose MutableState, so composables reading its value recompose when it changes;
     * fromPresentationObject leaves it and size as they were.
     */
    var isImageLoaded: MutableState<Boolean> = isImageLoaded
    var feedId = feedId
    var feedRank = feedRank
    var feedType = feedType
    override var index: Int = index

    override fun fromPresentationObject(passObject: PresentationServiceOptionsBase) {
        // Throws ClassCastException if passObject is any other subtype of
        // PresentationServiceOptionsBase.
        val passObjectCast = passObject as PresentationServiceOptionsCircularBubble
        this.key = passObjectCast.key
        this.title = passObjectCast.title
        this.subtitle = passObjectCast.subtitle
        this.type = passObjectCast.type
        // The options' hashtag lands in hashtagFeed, which toStaticHashtag later copies into
        // StaticHashTag.hashTag.
        this.hashtagFeed = passObjectCast.hashtag
        this.url = passObjectCast.url
        this.feedId = passObjectCast.feedId
        this.feedRank = passObjectCast.feedRank
        this.feedType = passObjectCast.feedType
        this.shouldHideOverlay = passObjectCast.shouldHideOverlay
        this.shouldUseDarkTitle = passObjectCast.shouldUseDarkTitle
        this.testTag = passObjectCast.testTag
        this.testDescription = passObjectCast.testDescription
        // Runs last; when the object has no actions, the onClick given to the constructor stays in
        // place.
        this.assignSingleClick(passObject)
    }

    fun isValid(): Boolean {
        // A bubble with only a subtitle, or with key, title and url all whitespace, counts as
        // invalid.
        return (this.key.isNotBlank() || this.title.isNotBlank() || this.url.isNotBlank())
    }

    fun toStaticHashtag(): StaticHashTag {
        // hashTagIndex is fixed at 0, type is widened to Long, both dates are constants, and
        // feedRank is passed as rank.
        return StaticHashTag(
            key = this.key,
            title = this.title,
            subtitle = this.subtitle,
            hashTagIndex = 0,
            type = this.type.toLong(),
            startDate = "1990-01-01",
            endDate = "2199-12-12",
            url = this.url,
            shouldHideOverlay = this.shouldHideOverlay,
            shouldUseDarkTitle = this.shouldUseDarkTitle,
            feedType = this.feedType,
            feedId = this.feedId,
            rank = this.feedRank
        ).apply {
            // Set inside apply rather than passed to the constructor.
            this.hashTag = hashtagFeed
        }
    }
}
