package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import common.extensions.KotlinExtensions as CommonKotlinExtensions

/**
 * True when any of the favourite's folder ids matches the folder id once both are compared by
 * unstrippedLegacyId.
 */
private fun Favorite.folderMembershipMatches(folder: Folder): Boolean = folderIds.any {
    with(KotlinExtensions) {
        // Both extension scopes are opened so unstrippedLegacyId and eq can resolve from the two
        // extension objects.
        with(CommonKotlinExtensions) {
            it.unstrippedLegacyId.eq(folder.id.unstrippedLegacyId)
        }
    }
}
