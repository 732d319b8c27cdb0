/*
 * Runs each of three lists through ProfileBlocker.blockerFilter, keyed by its profile id, and
 * returns the same instance.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import models.MatchMakingSideLoad

/**
 * Removes the profile recommendations, LTKs and profiles of blocked profiles.
 */
internal fun MatchMakingSideLoad.filterBlocked () : MatchMakingSideLoad {

    // Works on a mutable copy that then replaces the field; a null list stays null.
    ltkProfileRecommendations = ltkProfileRecommendations?.toMutableList()?.apply {
        blockerFilter( this ) {
            it.profileId
        }
    }

    ltks = ltks?.toMutableList()?.apply {
        blockerFilter( this ) {
            it.publisherId
        }
    }

    profiles = profiles?.toMutableList()?.apply {
        blockerFilter( this ) {
            it.id
        }
    }

    return this
}
