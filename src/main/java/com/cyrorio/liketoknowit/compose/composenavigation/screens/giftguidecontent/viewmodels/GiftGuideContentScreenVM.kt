/*
 * Holds the ids for one gift guide content page and owns the page model built from them, with gift
 * guide taps sent to navigation. loadData pushes the current ids and refresh flag into that model
 * before it loads.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.viewmodels

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.viewmodels.GiftGuideContentPageVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import models.GiftGuide

class GiftGuideContentScreenVM(
    val owner: LifecycleOwner?,
    var rsAccountId : String = "",
    var collectionId : String = "",
    var forceRefresh : Boolean = false,
    var profileId : String = "",
    var productId : String = ""
){

    companion object {
        const val trackingName = "GiftGuideContentScreen"
        /**
         * The page path is built from the name, so it reads "/page/GiftGuideContentScreen".
         */
        val trackingInfo: TrackingInfo =
            TrackingInfo("/page/${trackingName}", trackingName, trackingName, trackingName)
    }

    /**
     * The product list is ignored; the tapped guide's account, collection and profile ids are
     * turned into strings and used to open another content page.
     */
    val onGiftGuideClick : (GiftGuide, List<LtkWithProduct>) -> Unit = { giftGuide, products ->
        //navigate to content page
        ScreenNavigation.showGiftGuideContentPage(owner,
            giftGuide.profile.rsAccountId.toString(),
            giftGuide.collectionId.toString(),
            giftGuide.profileId.toString())
    }

    /**
     * Must stay below onGiftGuideClick, because property initializers run in declaration order and
     * the callback would not be set yet.
     */
    var giftGuideContentPageVM : GiftGuideContentPageVM = GiftGuideContentPageVM(owner,rsAccountId,collectionId,profileId,forceRefresh,productId,onGiftGuideClick = onGiftGuideClick)

    /**
     * Values come from the passed state, which may be a different instance, not from this object's
     * own fields.
     */
    suspend fun loadData(state: GiftGuideContentScreenVM) {
        giftGuideContentPageVM.rsAccountId = state.rsAccountId
        giftGuideContentPageVM.collectionId = state.collectionId
        giftGuideContentPageVM.profileId = state.profileId
        giftGuideContentPageVM.productId = state.productId
        giftGuideContentPageVM.forceRefresh = state.forceRefresh
        giftGuideContentPageVM.loadData()
    }

}
