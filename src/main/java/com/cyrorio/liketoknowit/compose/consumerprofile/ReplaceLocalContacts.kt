/*
 * Replaces the view model's local device contacts with the given list; an empty list leaves it
 * empty.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.consumerprofile.contacts.DeviceContactReader

internal fun replaceLocalContacts(
    vm: ConsumerFriendsScreenVM,
    locals: List<DeviceContactReader.LocalContact>,
) {
    vm.localContacts.clear()
    vm.localContacts.addAll(locals)
}
