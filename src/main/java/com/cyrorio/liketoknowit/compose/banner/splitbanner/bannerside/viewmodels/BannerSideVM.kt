/*
 * Describes one side of a split banner. BannerSideState is the data, and BannerSideVM adds the
 * button flag, the side, and the image test that chooses between image and text rendering.
 */
package com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside.viewmodels

/**
 * One half of a split banner: what it shows ([bannerState]), whether a text side carries a
 * button ([hasButton]) and on which side of the banner it sits. A side with an image url or a
 * drawable resource shows the image; otherwise it shows its text.
 */
class BannerSideVM(
    val bannerState: BannerSideState,
    val hasButton: Boolean = false,
    private val left: Boolean = true,
) {
    /**
     * Only -1 means no resource. For example, url "" with resource 0 still counts as an image.
     */
    fun isImage(): Boolean = bannerState.url.isNotBlank() || bannerState.resource != -1

    /**
     * The side is set once, in the constructor, and read only through this getter.
     */
    fun isLeft(): Boolean = left
}

/**
 * The content of a banner side: an image ([url], or the drawable [resource] when the url is
 * blank, -1 for none), a [text] and the [secondaryText] of its button. [testTag] and
 * [testDescription] name its parts for tests and tracking.
 */
data class BannerSideState(
    val url: String = "",
    val resource: Int = -1,
    val text: String = "",
    val secondaryText: String = "",
    val testTag: String = "",
    val testDescription: String = "",
)
