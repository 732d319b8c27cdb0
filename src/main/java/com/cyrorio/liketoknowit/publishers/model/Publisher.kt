package com.cyrorio.liketoknowit.publishers.model

import com.cyrorio.liketoknowit.publishers.RecommendedProfileLegacy
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import java.io.Serializable

/**
 * A creator as the screens pass it around: the profile, the signed-in user's follow of it (null
 * when not followed) and, in recommendation lists, why it is recommended.
 */
class Publisher(@JvmField var profile: ProfileLegacy = ProfileLegacy()) : Serializable {

    @JvmField
    var follower: Follower? = null

    var recommendedProfile: RecommendedProfileLegacy? = null

    var featuredPostId: String? = null

    var introVideoUrl: String? = null

    companion object {
        private const val serialVersionUID = 1L
    }
}
