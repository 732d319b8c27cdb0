package com.cyrorio.liketoknowit.influencercarousel.di

import org.koin.dsl.module

/**
 * Creator carousel of the following feed. The carousel's state is built by the screens that show
 * it, so nothing is bound here yet; the country list's RecommendedProfilesViewModel would be, but
 * no screen opens that list and the app has no country recommendations endpoint (see notes).
 */
val influencerCarouselModule = module {
}
