/*
 * Compose state for a publisher page: a snapshot list of hero-image items and the publisher being
 * shown.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

class PublisherPageVM : IBaseVM {
    /**
     * Snapshot state list, so Compose readers recompose when items change.
     */
    val items: SnapshotStateList<LtkHeroImageVM> = mutableStateListOf()
    var publisher = Publisher(ProfileLegacy())
}
