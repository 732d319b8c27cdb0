/*
 * Outcome of a save: success, or failure carrying a message string resource.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.annotation.StringRes

sealed class SaveResult {
    data object Success : SaveResult()
    data class Error(@param:StringRes val messageResId: Int) : SaveResult()
}
