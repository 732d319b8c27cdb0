package com.cyrorio.liketoknowit.compose.consumerprofile

/** How ConsumerEditProfileVM.saveUsername ended, handed to its onDone callback. */
enum class SaveUsernameOutcome {
    Saved,
    UsernameTaken,
    Failed
}
