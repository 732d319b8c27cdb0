/*
 * Enumerates the edit-profile pages; one value at a time, held in the view model's step, decides
 * which page shows, with Hub listing the rows.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

/** The pages of the edit-profile screen; [ConsumerEditProfileVM.step] holds the one showing. */
enum class ConsumerEditProfileStep {
    /** The rows: avatar, username, name, phone. */
    Hub,
    EditUsername,
    EditFullName,
    EditPhone,
    /** Enter the code sent to the phone being verified. */
    VerifyPhone,
    /** Confirm the picked avatar before it is uploaded. */
    CropAvatar,
}
