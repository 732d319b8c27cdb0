/*
 * Replaces the view model's contact matches with the given list, without calling markSynced.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import api.contacts.MatchedContact

internal fun replaceContactMatches(
    vm: ConsumerFriendsScreenVM,
    matches: List<MatchedContact>,
) {
    vm.contactMatches.clear()
    vm.contactMatches.addAll(matches)
}
