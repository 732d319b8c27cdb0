/*
 * Finishes a username save by clearing the busy flag and, on success, making the trimmed name both
 * the loaded and draft value before reporting.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.account.ConsumerUsernameStore

/** Applies a successful or failed username save and notifies [onDone]. */
internal fun ConsumerEditProfileVM.onSaveUsernameDone(
    saved: Boolean,
    trimmed: String,
    onDone: (SaveUsernameOutcome) -> Unit,
) {
    saveInProgress.value = false
    if (saved) {
        loadedUsername = trimmed
        usernameDraft.value = trimmed
        usernameRejectedInvalidInput.value = false
        refreshTabShell(updatedDisplayName = trimmed)
        // With a null or blank user id the store is not marked, but the outcome is still Saved.
        userId.value?.takeIf { it.isNotBlank() }?.let { id ->
            ConsumerUsernameStore.markHasSavedUsername(id)
        }
    }
    onDone(if (saved) SaveUsernameOutcome.Saved else SaveUsernameOutcome.Failed)
}
