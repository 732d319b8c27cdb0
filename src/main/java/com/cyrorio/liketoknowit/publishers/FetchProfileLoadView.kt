/*
 * Delegates to the fragment's loadProfileView as an internal extension.
 */
package com.cyrorio.liketoknowit.publishers

internal fun PublisherViewerFragment.fetchProfileLoadView(){
    loadProfileView()
 }
