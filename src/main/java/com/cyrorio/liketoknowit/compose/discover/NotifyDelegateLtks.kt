package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.compose.lazystaggered.distinctByLtkId

/**
 * Rebuild the LTK list from the fetched hero image states, deduplicated by LTK id,
 * and refresh the discover product carousel.
 */
internal fun DiscoverDataVM.notifyDelegateLtks() {
    // The list is cleared and refilled rather than reassigned, so holders of this list see the new
    // contents.
    ltksWithPublisher.clear()
    ltksWithPublisher.addAll(
        distinctByLtkId(
            fetchPosts.ltkHeroImageStates.map { ltkHeroState ->
                ltkHeroState.ltkHeroImageState.value.ltkWithPublisher.value
            },
        ),
    )
    // The carousel is built from the deduplicated list after refilling, so it never sees stale
    // LTKs.
    val carousel = DiscoverDataVM.buildV2DiscoverProductsCarousel(ltksWithPublisher)
    v2DiscoverProductsYouMightLike.value = carousel
    fetchProductDetailsForCarousel(carousel)
    doneFetching()
}
