/*
 * Event carrying one integer, showToastMessage, which is zero unless set.
 */
package com.cyrorio.liketoknowit.wishcollection.busevents

class ShowWishCollectionsViewerEvent {
    var showToastMessage: Int = 0

}
