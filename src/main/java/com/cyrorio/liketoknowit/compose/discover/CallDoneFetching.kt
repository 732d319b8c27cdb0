package com.cyrorio.liketoknowit.compose.discover

/** Complete the v2 feed fetch (`doneFetching`). */
internal fun DiscoverDataVM.callDoneFetching() {
    // This only forwards to doneFetching.
    doneFetching()
}
