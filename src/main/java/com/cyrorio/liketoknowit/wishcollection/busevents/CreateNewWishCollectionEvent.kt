package com.cyrorio.liketoknowit.wishcollection.busevents

/**
 * Bus event: open the "new list" screen, to save [productId] ([productUrl]) into the new list,
 * or, with [isOnlyCreate], just to create one. [takenWishCollectionIds] are lists that already
 * hold the product; [createNewClicked] whether the user tapped "create new".
 */
class CreateNewWishCollectionEvent(
    val productId: String,
    val productUrl: String,
    val takenWishCollectionIds: List<String>,
    val createNewClicked: Long,
    val isOnlyCreate: Boolean,
)
