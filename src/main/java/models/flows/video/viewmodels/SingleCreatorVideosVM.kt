/*
 * Open view model whose suspending fetch and avatar-preload methods do nothing until a subclass
 * overrides them.
 */
package models.flows.video.viewmodels

import common.api.Api
import models.Profile

open class SingleCreatorVideosVM {
    open suspend fun fetchItems(profile: Profile, api: Api, useNetworkCache: Boolean, limit: Int) {
    }

    /**
     * Returns a new base instance unless a subclass overrides it.
     */
    open fun copy(): SingleCreatorVideosVM {
        return SingleCreatorVideosVM()
    }

    open suspend fun preloadAvatarData(api: Api, useNetworkCache: Boolean) {
    }

    open suspend fun preloadAvatarData(api: Api) {
    }
}
