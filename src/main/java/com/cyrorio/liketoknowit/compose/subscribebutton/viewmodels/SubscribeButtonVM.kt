/*
 * Turns a subscribe-button click into shared modal state: the profile's id, display name and
 * avatar go to SubscribedListFlow, then the modal is flagged open.
 */
package com.cyrorio.liketoknowit.compose.subscribebutton.viewmodels

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

import models.Profile
import models.flows.subscripedlistflow.SubscribedListFlow

data class SubscribeButtonVM(
    val profile: ProfileLegacy
) {
    fun subscribeButtonClick() {
        SubscribedListFlow.updateModalProfile(Profile(id = profile.id, displayName = profile.displayName, avatarUrl = profile.avatarUrl ))
        SubscribedListFlow.updateIsModalOpen(true)
    }

}
