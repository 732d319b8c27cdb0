package com.cyrorio.liketoknowit.compose.publishers.editprofile

/** Clears the loading flag. */
internal fun EditProfileScreenVM.finishLoadProfile() {
    // Used when loading ends without a profile to apply.
    isLoading = false
}
