/*
 * Wraps a ProfileVM with search handlers and a click handler for its detail-open flag.
 */
package com.cyrorio.liketoknowit.customcontrols.profiledetail

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType

data class ProfileDetailVM (

    val profileVM: ProfileVM,
) {
    // No-op search handlers
    val onSearchChanged : (String) -> Unit = {  }
    val onEvent : (SearchViewEventType) -> Unit = { }

    /**
     * Each call flips profileVM.profileDetailOpen, so two calls restore its starting value.
     */
    var onProfileClick : () -> Unit = {
        profileVM.profileDetailOpen.value = !profileVM.profileDetailOpen.value
    }
}
