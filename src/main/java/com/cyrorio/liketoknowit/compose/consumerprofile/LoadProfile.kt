/*
 * Loads one user's consumer profile into the edit-profile view model. The profile fetch and the
 * persisted-phone lookup run in the caller's coroutine, while every state write is posted to the
 * main scope. A missing profile or any exception only clears the loading flag.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import api.brands.Brands

import com.cyrorio.liketoknowit.account.ConsumerUsernameStore

import kotlinx.coroutines.launch

import models.brands.request.UserIdsRequest

import timber.log.Timber

internal suspend fun ConsumerEditProfileVM.loadProfile(uid: String) {
    try {
        val response = Brands.fetchConsumerProfiles(UserIdsRequest(listOf(uid)), false)
        // Only the first profile is used; a null or empty list leaves cp null.
        val cp = response.data?.consumerProfiles?.getOrNull(0)
        val persistedPhoneNational = fetchPersistedUsNationalPhone()
        common.CoroutineScope.mainScope.launch {
            loading.value = false
            if (cp != null) {
                // Blank names become empty strings, while a blank avatar becomes null.
                val name = cp.displayName?.takeIf { it.isNotBlank() }.orEmpty()
                val fullName = cp.name?.takeIf { it.isNotBlank() }.orEmpty()
                val avatar = cp.avatarUrl?.takeIf { it.isNotBlank() }
                loadedUsername = name
                loadedFullName = fullName
                usernameDraft.value = name
                usernameRejectedInvalidInput.value = false
                fullNameDraft.value = fullName
                avatarUrl.value = avatar
                if (name.isNotBlank()) {
                    ConsumerUsernameStore.markHasSavedUsername(uid)
                }
                // Runs after the drafts are set, with the same normalized values, so a blank
                // avatarUrl reaches it as null.
                refreshTabShellFromAuthoritativeLoad(name, fullName, avatar)
                // Only fill the phone from the persisted value while the field is still empty,
                // so anything typed during the load is kept.
                if (phoneNationalDraft.value.isNullOrBlank()) {
                    val resolvedPhoneNational = persistedPhoneNational?.takeIf { it.isNotBlank() }
                    if (resolvedPhoneNational != null) {
                        phoneNationalDraft.value = resolvedPhoneNational
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Only failures from the fetch and the phone lookup reach here; the launched block runs
        // outside this try.
        Timber.e(e, "ConsumerEditProfileVM load")
        common.CoroutineScope.mainScope.launch { loading.value = false }
    }
}
