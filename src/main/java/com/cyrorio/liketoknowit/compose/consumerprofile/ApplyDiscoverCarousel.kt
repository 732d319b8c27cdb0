/*
 * Publishes enriched discover creators and following avatar URLs into the view model's two
 * discover-sheet state holders.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts

internal fun ConsumerProfileTabVM.applyDiscoverCarousel(
    enriched: List<CreatorWithPosts>,
    avatars: List<String>,
) {
    discoverSheetCreatorsWithPosts.value = enriched
    discoverSheetFollowingAvatarUrls.value = avatars
}
