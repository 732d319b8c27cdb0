/*
 * Names the tapped part; its lowercased name becomes the logged tap source.
 */
package com.cyrorio.liketoknowit.compose.profile

/** The part of a profile row that was tapped. */
enum class ProfileClickedSource {
    AVATAR_CLICKED,
    DISPLAY_NAME_CLICKED,
}
