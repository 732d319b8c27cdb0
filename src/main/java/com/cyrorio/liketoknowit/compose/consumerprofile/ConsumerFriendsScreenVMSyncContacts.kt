/*
 * Syncs device contacts: reads them, uploads them in chunks, fetches matches, then refreshes
 * following and followers, posting each UI state change to the main scope.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import api.contacts.ContactSyncRequest
import com.cyrorio.liketoknowit.compose.consumerprofile.contacts.DeviceContactReader
import common.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal suspend fun ConsumerFriendsScreenVM.syncContactsJob(context: Context) {
    // launch returns at once, so reading contacts does not wait for this update.
    CoroutineScope.mainScope.launch { startSyncProgress(this@syncContactsJob) }
    try {
        val contacts = DeviceContactReader.readContacts(context.contentResolver)
        CoroutineScope.mainScope.launch { replaceLocalContacts(this@syncContactsJob, contacts) }
        for (chunk in DeviceContactReader.chunkedPayloads(contacts)) {
            // A failed chunk is logged and the remaining chunks are still sent.
            try {
                api.contactSyncApi.sendContacts(ContactSyncRequest(upserts = chunk))
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM sendContacts chunk")
            }
        }
        // Reached only if reading contacts succeeded; failed chunks do not prevent it.
        val matches = fetchAllMatches()
        CoroutineScope.mainScope.launch { completeSync(this@syncContactsJob, matches, context) }
    } catch (e: Exception) {
        Timber.e(e, "ConsumerFriendsScreenVM syncContacts")
    } finally {
        // Posted on success or failure, so started progress is always ended.
        CoroutineScope.mainScope.launch { endSyncProgress(this@syncContactsJob) }
    }
    // Also runs after a sync exception, because the catch above logs it and does not rethrow.
    refreshFollowingAndFollowers()
}
