package com.cyrorio.liketoknowit.compose.consumerprofile

/** The page the consumer edit-profile flow shows (ConsumerEditProfileVM.step). */
enum class ConsumerEditProfileStep {
    Hub,
    CropAvatar,
    VerifyPhone
}
