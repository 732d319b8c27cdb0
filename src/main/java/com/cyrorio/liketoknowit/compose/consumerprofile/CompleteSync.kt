/*
 * Replaces the view model's contact matches with the given list, then calls markSynced with the
 * context.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import api.contacts.MatchedContact

internal fun completeSync(
    vm: ConsumerFriendsScreenVM,
    matches: List<MatchedContact>,
    context: Context,
) {
    vm.contactMatches.clear()
    vm.contactMatches.addAll(matches)
    vm.markSynced(context)
}
