/*
 * Gathers the Koin modules of the app's features into the single list rsKoinModules, so the whole
 * dependency graph can be handed to Koin in one call. Most entries come from feature packages
 * imported above. sharedPrefsModule, notificationModule, utilityModule and userModule have no
 * import, so they are declared in this same di package. The list only holds module objects and
 * builds no instances itself.
 */
package com.cyrorio.liketoknowit.app.di

import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import com.cyrorio.liketoknowit.account.auth0.di.auth0Module
import com.cyrorio.liketoknowit.account.di.accountModule
import com.cyrorio.liketoknowit.agesignals.di.ageSignalsModule
import com.cyrorio.liketoknowit.collections.di.collectionsModule
import com.cyrorio.liketoknowit.compose.activity.viewmodels.activityModule
import com.cyrorio.liketoknowit.compose.cart.cartsModule
import com.cyrorio.liketoknowit.compose.deals.dealsModule
import com.cyrorio.liketoknowit.compose.genchat.consumer.di.genChatModule
import com.cyrorio.liketoknowit.compose.navigation.di.navigationModule
import com.cyrorio.liketoknowit.compose.splash.splashModule
import com.cyrorio.liketoknowit.compose.video.di.videoAudioModule
import com.cyrorio.liketoknowit.deeplinktracker.di.deeplinkTrackerModule
import com.cyrorio.liketoknowit.discover.di.discoverModule
import com.cyrorio.liketoknowit.favoritestab.di.favoritesModule
import com.cyrorio.liketoknowit.featureflag.di.featureFlagModule
import com.cyrorio.liketoknowit.feed.di.feedModules
import com.cyrorio.liketoknowit.hashtags.di.hashtagModule
import com.cyrorio.liketoknowit.inappupdate.di.inAppUpdateModule
import com.cyrorio.liketoknowit.influencercarousel.di.influencerCarouselModule
import com.cyrorio.liketoknowit.likes.di.likesModule
import com.cyrorio.liketoknowit.ltkviewer.di.ltkViewerModule
import com.cyrorio.liketoknowit.ltkviewer.followmore.di.followMoreModule
import com.cyrorio.liketoknowit.productcard.di.productCardModule
import com.cyrorio.liketoknowit.producttracking.di.productTrackingModule
import com.cyrorio.liketoknowit.publisher_flow.di.publisherFlowModule
import com.cyrorio.liketoknowit.publisher_flow.performance.di.performanceModule
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.di.postsInProcessModule
import com.cyrorio.liketoknowit.publishers.di.publishersModule
import com.cyrorio.liketoknowit.publishers.followers.di.followersModule
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.di.recentlyShoppedCarousel
import com.cyrorio.liketoknowit.search.di.searchModule
import com.cyrorio.liketoknowit.search.globalsearch.di.globalSearchModule
import com.cyrorio.liketoknowit.search.searchinfluencers.di.searchPublishersModule
import com.cyrorio.liketoknowit.search.searchproducts.di.searchProductsModule
import com.cyrorio.liketoknowit.settings.di.settingsModule
import com.cyrorio.liketoknowit.video.di.videoModule
import com.cyrorio.liketoknowit.wishcollection.di.wishCollectionModule
import repo.di.repoModule

/**
 * A module is part of this graph only if it is listed here, so a new feature's module has to be
 * appended to this list before its definitions can be resolved. When two listed modules declare
 * the same type under the same qualifier, Koin either keeps the later definition or fails at
 * startup, depending on its override setting. In that case the position of each entry decides
 * which definition wins, so order matters only for such duplicates. Modules that declare distinct
 * types and qualifiers can be listed in any order.
 */
val rsKoinModules = listOf(
    sharedPrefsModule,
    utilityModule,
    auth0Module,
    userModule,
    discoverModule,
    recentlyShoppedCarousel,
    featureFlagModule,
    hashtagModule,
    likesModule,
    publishersModule,
    searchModule,
    productCardModule,
    productTrackingModule,
    publisherFlowModule,
    settingsModule,
    wishCollectionModule,
    feedModules,
    videoModule,
    postsInProcessModule,
    globalSearchModule,
    followersModule,
    searchProductsModule,
    searchPublishersModule,
    influencerCarouselModule,
    favoritesModule,
    followMoreModule,
    performanceModule,
    ltkViewerModule,
    collectionsModule,
    accountModule,
    deeplinkTrackerModule,
    applicationStorageModule,
    apiModule,
    repoModule,
    dealsModule,
    inAppUpdateModule,
    cartsModule,
    splashModule,
    notificationModule,
    videoAudioModule,
    activityModule,
    navigationModule,
    genChatModule,
    ageSignalsModule
)
