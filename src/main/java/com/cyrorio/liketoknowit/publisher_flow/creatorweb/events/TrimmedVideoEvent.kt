/*
 * Immutable trim result plus one mutable flag that starts false and is set after construction.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

import android.net.Uri

/**
 * A video trimmed by the trimmer: the trimmed file and the trim window (start and end thumb
 * positions). [thumbsHaveChanged] is set when the window differs from the previous trim.
 */
class TrimmedVideoEvent(
    val uri: Uri,
    val thumbPositions: Pair<Float, Float>?
) {
    var thumbsHaveChanged: Boolean = false
}
