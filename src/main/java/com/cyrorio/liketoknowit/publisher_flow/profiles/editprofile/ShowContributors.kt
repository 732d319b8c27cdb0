/*
 * Delegates straight to the fragment's showContributors with no extra logic.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

fun EditProfileFragment.showContributorsOf() {
    showContributors()
}
