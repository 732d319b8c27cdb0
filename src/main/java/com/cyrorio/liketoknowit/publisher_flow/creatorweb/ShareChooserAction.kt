/*
 * Opens the fragment's share chooser, treating the draft as an image post when it has no video
 * media id.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel

internal class ShareChooserAction(private val fragment: CreatorWebViewFragment, private val draftData: DraftDataModel) {
    operator fun invoke() {
        // A null id becomes empty, so both null and blank ids choose the image path.
        val mediaId = draftData.draftLtk.videoMediaId ?: ""
        val isImage = mediaId.isBlank()
        fragment.startShareChooser(isImage)
    }
}
