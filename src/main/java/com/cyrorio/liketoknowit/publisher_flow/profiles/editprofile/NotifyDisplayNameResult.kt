/*
 * Forwards the taken-by-another flag to the caller's completion callback.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

fun EditProfileFragment.notifyDisplayNameResult(
    runWhenDone: (isTaken: Boolean) -> kotlin.Unit,
    takenByAnother: Boolean
) = runWhenDone(takenByAnother)
