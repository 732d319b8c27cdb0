package com.cyrorio.liketoknowit.compose.consumerprofile

/** Invokes caller and updates loaded full name + tab chrome when [ok]. */
internal fun ConsumerEditProfileVM.onSaveFullNameDone(
    ok: Boolean,
    trimmed: String,
    onDone: (Boolean) -> Unit,
) {
    // The flag is cleared before the callback runs, so the caller sees the save as finished even
    // on failure.
    saveInProgress.value = false
    if (ok) {
        loadedFullName = trimmed
        fullNameDraft.value = trimmed
        refreshTabShell(updatedName = trimmed)
    }
    // Runs on both paths; the stored name and tab chrome change only when the save succeeded.
    onDone(ok)
}
