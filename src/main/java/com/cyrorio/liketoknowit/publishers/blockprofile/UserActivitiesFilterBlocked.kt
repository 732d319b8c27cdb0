/*
 * Runs ProfileBlocker.blockerFilter over each list of a UserActivitiesVM, keyed by the profile
 * each entry belongs to, and stores the filtered copies back on the same object, which is
 * returned.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

import api.activities.UserActivitiesVM

fun UserActivitiesVM.filterBlocked(): UserActivitiesVM {
    // A null list stays null; otherwise whatever blockerFilter does in place to the mutable copy
    // is what gets stored.
    this.activities = this.activities?.toMutableList()?.also {
        ProfileBlocker.blockerFilter(it) { row -> row.profileId }
    }
    this.posts = this.posts?.toMutableList()?.also {
        ProfileBlocker.blockerFilter(it) { post -> post.profileId }
    }
    this.mentions = this.mentions?.toMutableList()?.also {
        ProfileBlocker.blockerFilter(it) { mention -> mention.profileId }
    }
    this.profiles = this.profiles?.toMutableList()?.also {
        ProfileBlocker.blockerFilter(it) { profile -> profile.id }
    }
    return this
}

/** [filterBlocked] in the function form the feed fetchers call. */
@JvmName("filterBlockedResponse")
fun filterBlocked(response: UserActivitiesVM): UserActivitiesVM = response.filterBlocked()
