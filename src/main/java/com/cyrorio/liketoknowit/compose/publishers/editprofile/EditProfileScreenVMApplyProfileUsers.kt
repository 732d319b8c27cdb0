package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.publisher_flow.api.response.ProfileUser

/** Stores [users] and rebuilds the contributor list. */
internal fun EditProfileScreenVM.applyProfileUsers(users: List<ProfileUser>) {
    profileUsers = users
    // Must follow the assignment, since the contributor list is built from profileUsers.
    buildContributorsList()
}
