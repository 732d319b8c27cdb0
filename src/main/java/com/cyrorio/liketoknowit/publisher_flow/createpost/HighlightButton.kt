/*
 * Passed to YesNoMaybeDialog; the media and video notices highlight RIGHT.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

/**
 * Which button of a dialog is highlighted as the default one.
 */
enum class HighlightButton {
    LEFT,
    MIDDLE,
    RIGHT,
    NONE
}
