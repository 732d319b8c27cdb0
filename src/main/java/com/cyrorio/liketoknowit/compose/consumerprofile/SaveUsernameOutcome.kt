/*
 * Keeps a taken username apart from any other failed save, so callers can react to each
 * differently.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

/** How saving a new username ended ([ConsumerEditProfileVM.saveUsername]). */
enum class SaveUsernameOutcome {
    Saved,
    /** Someone else has the username already. */
    UsernameTaken,
    /**
     * Any failure other than a taken username.
     */
    Failed,
}
