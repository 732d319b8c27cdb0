/*
 * Sets the given visibility flag back to true so the activities show again.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

private suspend fun showActivitiesAgain(isVisible: MutableState<Boolean>) {
    isVisible.value = true
}
