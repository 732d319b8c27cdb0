/*
 * Wraps a GiftGuideCategoryVM created with this screen object and forwards loading to it, passing
 * along the caller's lifecycle owner.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecategory.viewmodels

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.giftguide.category.viewmodels.GiftGuideCategoryVM

class GiftGuideCategoryScreenVM(
    var forceRefresh: Boolean = false
) {

    val giftGuideCategoryVM: GiftGuideCategoryVM = GiftGuideCategoryVM()

    fun loadData(
        owner: LifecycleOwner
    ) {
        giftGuideCategoryVM.loadData(owner)
    }

}
