/*
 * Three tab-switch outcomes: refetch, restore silently, or restore then refetch.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

internal enum class TabSwitchAction {
    FULL_REFETCH,
    SILENT_RESTORE,
    RESTORE_AND_BACKGROUND_REFETCH
}
