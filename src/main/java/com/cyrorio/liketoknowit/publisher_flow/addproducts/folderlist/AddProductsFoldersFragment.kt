package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import common.extensions.KotlinExtensions.getUnstrippedLegacyId

/**
 * Both ids go through getUnstrippedLegacyId before comparing. Returns false when folderIds is
 * empty.
 */
private fun Favorite.containsFolder(folder: Folder): Boolean {
    return folderIds.any {
        it.getUnstrippedLegacyId().eq(
            folder.id.getUnstrippedLegacyId()
        )
    }
}
