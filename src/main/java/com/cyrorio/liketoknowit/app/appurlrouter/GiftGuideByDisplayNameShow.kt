/*
 * Opens the gift guide content page from a publisher display name. It passes the gift guide id as
 * the collection id, along with the product id.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

suspend fun AppUrlRouter.giftGuideByDisplayNameShow(
    owner: LifecycleOwner,
    displayName: String,
    giftGuideId: String,
    productId: String
) {
    ScreenNavigation.showGiftGuideContentPageFromDisplayName(
        owner = owner,
        displayName = displayName,
        collectionId = giftGuideId,
        productId = productId
    )
}
