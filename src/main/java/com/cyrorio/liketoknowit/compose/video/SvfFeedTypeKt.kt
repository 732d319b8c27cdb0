@file:JvmName("SvfFeedTypeKt")

package com.cyrorio.liketoknowit.compose.video

/**
 * Returns true if this [SvfFeedType] uses the list-mode layout.
 */
internal fun SvfFeedType.isListMode(): Boolean = this == SvfFeedType.LIST || this == SvfFeedType.SINGLE

/**
 * Returns true if this [SvfFeedType] uses a full-screen video layout.
 */
internal fun SvfFeedType.isFullScreen(): Boolean = this == SvfFeedType.HVF || this == SvfFeedType.VVF
