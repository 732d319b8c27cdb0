/*
 * Loads one user's consumer profile and applies it to the shell on the main scope, after first
 * setting a default share URL.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import api.brands.Brands

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.brands.request.UserIdsRequest

import timber.log.Timber

internal suspend fun ConsumerProfileTabVM.fetchConsumerProfileShellNamesIfNeeded(uid: String) {
    // Set the invite URL right away, before the profile request completes.
    CoroutineScope.mainScope.launch { applyShellShareUrl(uid) }
    try {
        val cr =
            Brands.fetchConsumerProfiles(UserIdsRequest(userIds = listOf(uid)), useCacheFeatureFlag = false)
        val payload = cr.data
        // An empty or missing profile list yields null, which applyProfileToShell ignores.
        val consumer = payload?.consumerProfiles?.firstOrNull()
        CoroutineScope.mainScope.launch { applyProfileToShell(consumer, uid) }
    } catch (e: Exception) {
        Timber.e(e, "ConsumerProfileTabVM fetchConsumerProfileShellNamesIfNeeded")
    }
}
