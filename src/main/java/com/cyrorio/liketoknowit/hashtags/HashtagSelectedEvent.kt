package com.cyrorio.liketoknowit.hashtags

import models.StaticHashTag

/**
 * Bus event: show the LTKs of [hashtag] (null: of the current hashtag screen) under [title];
 * [stayInPlace] keeps the current screen instead of opening the hashtag screen, [isFromLink]
 * when a link in a text was tapped.
 */
class HashtagSelectedEvent(
    val hashtag: StaticHashTag? = null,
    val title: String? = null,
    val stayInPlace: Boolean = false,
    val isFromLink: Boolean = false,
) : java.io.Serializable
