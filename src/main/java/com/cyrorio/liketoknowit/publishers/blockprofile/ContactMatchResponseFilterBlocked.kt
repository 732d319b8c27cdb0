package com.cyrorio.liketoknowit.publishers.blockprofile

import api.contacts.ContactMatchResponse

/** Returns the ContactMatchResponse.matches field, eliminating blocked publisher matches */
fun ContactMatchResponse.filterBlocked(): ContactMatchResponse =
    copy(
        matches = matches.toMutableList().apply {
            ProfileBlocker.blockerFilter(this) {
                // Falls back to userId when a match has no profileId.
                it.profileId ?: it.userId
            }
        }
    )
