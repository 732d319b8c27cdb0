/*
 * Exposes the DefaultTrackSelector a player was built with, so callers can read or adjust its
 * track selection.
 */
package com.cyrorio.liketoknowit.video.k1.core

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/** A player that exposes the track selector it was built with. */
interface DefaultTrackSelectorHolder {
    val trackSelector: DefaultTrackSelector
}
