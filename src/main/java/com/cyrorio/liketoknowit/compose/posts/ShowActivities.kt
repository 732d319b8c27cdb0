/*
 * Sets the given visibility flag to true so the activities are shown.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

private suspend fun showActivities(isVisible: MutableState<Boolean>) {
    isVisible.value = true
}
