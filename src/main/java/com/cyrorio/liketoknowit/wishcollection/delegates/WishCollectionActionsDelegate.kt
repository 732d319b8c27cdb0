/*
 * Rows and the header trigger these; implementers supply the lambda and four methods, while the
 * paging fetch defaults to doing nothing and the create action runs the lambda.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

/**
 * Actions of the lists ("wish collections") screen that its rows and header trigger.
 */
interface WishCollectionActionsDelegate {

    /** Opens the sheet that creates a new list. */
    val callCreateNewList: () -> Unit

    fun createNewCollectionOrList() {
        callCreateNewList()
    }

    /** Loads the page of lists after [cursor]; an empty cursor loads the first page. */
    fun fetchAllWishCollections(cursor: String = "") {}

    fun callCreateNewWishCollection()

    fun openWishCollectionView(wishCollectionId: String)

    fun showOptionsMenuDialog()

    fun disableSharing()
}
