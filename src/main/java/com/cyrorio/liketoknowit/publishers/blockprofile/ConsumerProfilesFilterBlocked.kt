/*
 * Filters consumerProfiles in place. The key is the resolved LTK profile ID, falling back to
 * userId, then to an empty string.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import models.brands.response.profiles.ConsumerProfile
import models.brands.response.profiles.ConsumerProfiles

/** Filters the ConsumerProfiles by profile ID */
fun ConsumerProfiles.filterBlocked(): ConsumerProfiles {
    // A null list stays null, and the receiver itself is returned.
    consumerProfiles = consumerProfiles?.toMutableList()?.apply {
        ProfileBlocker.blockerFilter(this) {
            it.consumerBlockerId()
        }
    }
    return this
}

fun ConsumerProfile.consumerBlockerId(): String = resolvedLtkProfileId() ?: this.userId.orEmpty()
