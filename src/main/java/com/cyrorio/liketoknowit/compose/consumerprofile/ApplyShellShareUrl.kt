package com.cyrorio.liketoknowit.compose.consumerprofile

/** Main thread: apply a default share URL from [uid] (e.g. while loading). */
internal fun ConsumerProfileTabVM.applyShellShareUrl(uid: String) {
    // Replaces only the share URL; every other shell field keeps its current value.
    shellState.value =
        shellState.value.copy(shareUrlOverride = consumerProfileInviteShareUrl(uid))
}
