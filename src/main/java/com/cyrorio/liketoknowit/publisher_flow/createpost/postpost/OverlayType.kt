/*
 * Picked per share; NONE leaves the shared image unmarked.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

/**
 * Badge drawn on a shared post image: dark, light, or none.
 */
enum class OverlayType {
    DARK,
    LIGHT,
    NONE
}
