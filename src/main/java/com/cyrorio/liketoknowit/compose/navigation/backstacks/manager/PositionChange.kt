/*
 * The four events BackstackChangeListener passes to a nav key's onPositionChange.
 */
package com.cyrorio.liketoknowit.compose.navigation.backstacks.manager

enum class PositionChange {
    REMOVED,
    FIRST_VISIBILITY,
    VISIBLE_AGAIN,
    HIDDEN
}
