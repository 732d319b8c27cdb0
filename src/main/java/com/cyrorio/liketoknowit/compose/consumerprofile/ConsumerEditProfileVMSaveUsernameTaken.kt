package com.cyrorio.liketoknowit.compose.consumerprofile

/** Ends the save and reports the username as already taken. */
internal fun ConsumerEditProfileVM.onSaveUsernameTaken(onDone: (SaveUsernameOutcome) -> Unit) {
    // The flag is cleared first so the form is editable again while the taken state is shown.
    saveInProgress.value = false
    onDone(SaveUsernameOutcome.UsernameTaken)
}
