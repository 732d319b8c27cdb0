/*
 * Turns a presentation service banners page into a BaseBannerVM. The banner page type chooses
 * which page is fetched, and the fetch also passes the comma-joined feature flags, the locale and
 * the network-cache flag. The first module whose options are an image banner supplies the text,
 * image and click; if there is none, the result is null.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels

import com.cyrorio.liketoknowit.compose.banner.BannerContent
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.presentationservice.presentationserviceactions.PresentationServiceActions
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import models.presentationservice.BannerPageType
import models.presentationservice.PRESENTATION_SERVICE_PAGE_MODULE_BANNERS_VERSION
import models.presentationservice.PRESENTATION_SERVICE_PAGE_MODULE_LEGACY_BANNERS
import models.presentationservice.PRESENTATION_SERVICE_PAGE_MODULE_LTK_PAGE_BANNERS
import models.presentationservice.PRESENTATION_SERVICE_PAGE_MODULE_PROFILE_PAGE_BANNERS
import models.presentationservice.PresentationServicePage
import models.presentationservice.optiontypes.PresentationServiceOptionsImageBanner

/**
 * The first image banner that the presentation service's sales banners page of
 * [bannerPageType] holds (the feed's, a profile's or a post's), with the click of its first
 * action; null when the page has none or cannot be fetched.
 */
suspend fun BannerContent.checkForBanner(bannerPageType: BannerPageType): BaseBannerVM? {
    // The when is exhaustive with no else, so a new BannerPageType value fails to compile here
    // until it is mapped to a page.
    val page = when (bannerPageType) {
        BannerPageType.FOLLOW -> PRESENTATION_SERVICE_PAGE_MODULE_LEGACY_BANNERS
        BannerPageType.PROFILE -> PRESENTATION_SERVICE_PAGE_MODULE_PROFILE_PAGE_BANNERS
        BannerPageType.LTK -> PRESENTATION_SERVICE_PAGE_MODULE_LTK_PAGE_BANNERS
    }
    // A response without modules becomes an empty list, which makes the lookup below find nothing
    // and return null.
    val modules = PresentationServicePage().fetch(
        page = page,
        version = PRESENTATION_SERVICE_PAGE_MODULE_BANNERS_VERSION,
        featureFlagsString = IsFeatureFlag.returnDelimiterFeatureFlags(","),
        locale = IsFeatureFlag.returnLocaleFromFeatureFlag(),
        useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
    ).modules.orEmpty()
    // Modules whose options are any other type are skipped, and only the first image banner is
    // used; any later ones are ignored.
    val banner = modules.firstNotNullOfOrNull { it.optionsObject as? PresentationServiceOptionsImageBanner }
        ?: return null
    // Only the first action decides the click; a banner with no actions, or one whose action gives
    // no function, gets a click that does nothing.
    val onClick = banner.actions.firstOrNull()
        ?.let { PresentationServiceActions.returnOnClickFunction(it) } ?: {}
    // A banner with no url gets an empty string instead of null.
    return BaseBannerVM(banner.testDescription, banner.url.orEmpty(), onClick)
}
